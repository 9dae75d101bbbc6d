package com.tortafen.sdk.networkInfoCollection;

import android.app.job.JobInfo;
import android.content.Context;

import com.tortafen.sdk.networkInfoCollection.jobservice.CollectionScheduler;
import com.tortafen.sdk.networkInfoCollection.jobservice.JobMapCheckUpdate;
import com.tortafen.sdk.networkInfoCollection.jobservice.JobSchedulerHelper;

/**
 * Entry of the network-quality collector: start() collects while the app runs and schedules the
 * periodic background job (JobMapCheckUpdate), stop() uploads the records; storage and collection errors go to the error
 * callback given there.
 */
public class CollectionManager {

    public interface ErrorCallback {
        void onError(Throwable e);
    }

    /** Id of the periodic background job. */
    public static final int JOB_ID = 8801;
    /** Minutes between runs of the background job (the shortest period JobScheduler allows). */
    public static final int JOB_PERIOD_MINUTES = 15;

    private static CollectionManager instance;

    private final ErrorCallback errorCallback;

    private CollectionManager(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /** Null until start() ran. */
    public static CollectionManager getInstance() {
        return instance;
    }

    public ErrorCallback getErrorCallback() {
        return errorCallback;
    }

    public static CollectionManager start(Context context, ErrorCallback errorCallback) {
        instance = new CollectionManager(errorCallback);
        CollectionScheduler scheduler = new CollectionScheduler(context);
        scheduler.startCollection();
        scheduler.scheduleTestIfNeeded();
        JobSchedulerHelper.getInstance().scheduleJob(context, JobMapCheckUpdate.class, JOB_PERIOD_MINUTES,
                JobInfo.NETWORK_TYPE_CELLULAR, JOB_ID);
        return instance;
    }

    /** Uploads what was collected. */
    public static void stop(Context context) {
        new CollectionScheduler(context).stopCollection();
    }
}
