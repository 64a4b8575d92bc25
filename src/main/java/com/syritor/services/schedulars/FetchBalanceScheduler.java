/*
 * Schedules the wallet balance fetch job with the system JobScheduler, which is looked up once and
 * cached.
 */
package com.syritor.services.schedulars;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.syritor.BaseApp;

import java.util.concurrent.TimeUnit;

public class FetchBalanceScheduler {
    private static JobScheduler jobScheduler;

    private static JobScheduler getJobScheduler(){
        if(jobScheduler != null){
            return jobScheduler;
        }else{
            jobScheduler = (JobScheduler) BaseApp.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            return jobScheduler;
        }
    }

    public static void scheduleFetch(int id){
        JobInfo.Builder builder = new JobInfo.Builder(id, new ComponentName(BaseApp.getInstance().getPackageName(), FetchBalanceService.class.getName()));
        builder.setPersisted(true);
        // The job needs any network but must run within 15 seconds (15000 ms) even if that is
        // unmet, and persisting keeps it across device restarts. Scheduling an id that is already
        // pending replaces that job.
        builder.setOverrideDeadline(TimeUnit.SECONDS.toMillis(15));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        getJobScheduler().schedule(builder.build());
    }
}
