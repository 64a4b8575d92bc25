package com.syritor.services.chathelper;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import com.syritor.util.AppPref;

/**
 * Job that runs the chat action named under "com.action" in its extras, using the stored
 * credentials.
 */
public class MyPresenceJob extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        String action = null;
        PersistableBundle b = params.getExtras();
        if (b != null) {
            action = b.getString("com.action");
            String username = AppPref.getPreferences(this, "user_xampname");
            String password = AppPref.getPreferences(this, "user_xamppassword");
            // The task runs off the main thread and finishes the job when it returns. A true
            // result asks the scheduler to retry the job.
            new ChatActionTask() {
                @Override
                protected void onPostExecute(Boolean res) {
                    jobFinished(params, res);
                }
            }.execute(action, username, password);
        }
        // Returning true keeps the job open until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A stopped job is not rescheduled.
        return false;
    }
}
