package com.tortafen.sdk.networkInfoCollection.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.tortafen.sdk.networkInfoCollection.util.NetworkCollector;
import com.tortafen.sdk.networkInfoCollection.util.NetworkUtils;
import com.tortafen.sdk.networkInfoCollection.model.CollectionNetworkInfo;
import com.tortafen.sdk.networkInfoCollection.room.AppDatabase;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Periodic job that collects only while the app is not resumed and the active network is mobile.
 */
public class JobMapCheckUpdate extends JobService {

    JobParameters jobParameters;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public boolean onStartJob(JobParameters params) {

        jobParameters = params;

        String lifecycle = ProcessLifecycleOwner.get().getLifecycle().getCurrentState().name();
        // Only RESUMED counts as foreground, so a visible but STARTED process is treated as
        // background.
        boolean isForeground = lifecycle.equals(Lifecycle.State.RESUMED.name());
        if (!isForeground && NetworkUtils.isMobileConnected(getApplicationContext())) {
            // 註冊定位更新
            NetworkCollector.LocationScheduler.schedule(getApplicationContext());
            // 註冊網路環境更新
            NetworkCollector.RecordCollector.collectRecords(getApplicationContext(), collectObserver, false);
        }

        // Returning true tells the scheduler that work continues after this method returns. The
        // collection observer calls jobFinished from onComplete or onError.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to reschedule a run that was stopped early.
        return false;
    }


    /**
     * Reads jobParameters, which onStartJob sets before starting collection, so jobFinished
     * targets the current run.
     */
    Observer<CollectionNetworkInfo> collectObserver = new Observer<CollectionNetworkInfo>() {
        @Override
        public void onError(Throwable e) {
            jobFinished(jobParameters, false);
        }

        @Override
        public void onNext(CollectionNetworkInfo value) {
            saveRecord(value);
        }

        @Override
        public void onComplete() {
            jobFinished(jobParameters, false);
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        void saveRecord(CollectionNetworkInfo record) {
            // Null records are skipped rather than inserted.
            if (record != null) {
                AppDatabase instance = AppDatabase.getInstance(getApplicationContext());
                instance.getCollectionDao().insert(record);
            }
        }
    };

}
