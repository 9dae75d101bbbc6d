package com.tortafen.sdk.networkInfoCollection.jobservice;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The singleton is created lazily without synchronization, so getInstance should be called from
 * one thread.
 */
public class JobSchedulerHelper {

    private static JobSchedulerHelper instance;

    public static JobSchedulerHelper getInstance() {
        if (instance == null) instance = new JobSchedulerHelper();
        return instance;
    }

    private JobSchedulerHelper() {}



    public JobScheduler scheduleJob(Context context, Class<?> serviceClass, int periodMinute, int networkType, int jobId) {

        Intent intent = new Intent(context, serviceClass);
        // The service is started directly as well as being scheduled through JobScheduler.
        context.startService(intent);

        // periodMinute is converted to milliseconds with int arithmetic: 15 gives 900000. Values
        // above about 35791 overflow int.
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, serviceClass))
                .setRequiredNetworkType(networkType)
                .setPeriodic(periodMinute * 60 * 1000)
                .setPersisted(true);

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling with a jobId that already exists replaces that job. setPersisted keeps it
        // across reboots, which requires the RECEIVE_BOOT_COMPLETED permission.
        scheduler.schedule(builder.build());

        return scheduler;
    }


    public void cancelJob(Context context, int jobId) {
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(jobId);
    }
}
