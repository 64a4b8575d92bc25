package com.syritor.services.chathelper;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import com.syritor.util.AppPref;

import java.util.concurrent.ExecutionException;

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
            try {
                // get() waits here until the task returns. A true result asks the scheduler to
                // retry the job.
                boolean res = new ChatActionTask().execute(action, username, password).get();
                jobFinished(params, res);
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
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
