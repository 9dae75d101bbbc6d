package com.tortafen.sdk.networkInfoCollection.jobservice;

import android.content.Context;

import com.tortafen.sdk.networkInfoCollection.util.NetworkCollector;
import com.tortafen.sdk.networkInfoCollection.util.NetworkSpeedTester;
import com.tortafen.sdk.networkInfoCollection.util.NetworkUtils;
import com.tortafen.sdk.networkInfoCollection.util.PreferencesHelper;
import com.tortafen.sdk.networkInfoCollection.model.CollectionNetworkInfo;
import com.tortafen.sdk.networkInfoCollection.room.AppDatabase;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Starts, stops and speed-tests collection for one context, storing results through AppDatabase.
 */
public class CollectionScheduler
{
    Context context;

    public CollectionScheduler(Context context) {
        this.context = context;
    }


    /**
     * Subscribes the record collector before scheduling location updates, and passes true where
     * JobMapCheckUpdate passes false.
     */
    public void startCollection() {
        // 註冊網路環境更新
        NetworkCollector.RecordCollector.collectRecords(context, collectObserver, true);
        // 註冊定位更新
        NetworkCollector.LocationScheduler.schedule(context);
    }

    /**
     * Stopping only triggers an upload; it does not dispose collectObserver's subscription.
     */
    public void stopCollection() {
        // 上傳收集的資料
        NetworkCollector.DataUploader.upload(context);
    }


    /**
     * saveSpeed runs only after a successful insert, so a failed test leaves the check eligible to
     * run again on a later call.
     */
    public void scheduleTestIfNeeded() {

        if (!PreferencesHelper.SpeedPreferences.isSpeedSaved(context) && NetworkUtils.isMobileConnected(context)) {
            // Check device network speed while on mobile data, unless it was already saved.
            NetworkCollector.SpeedTester.measureSpeed(
                    context, NetworkSpeedTester.SpeedLevel.Ten_Kb.kbValue,
                    saveObserver);
        }
    }

    SingleObserver<CollectionNetworkInfo> saveObserver = new SingleObserver<CollectionNetworkInfo>() {

        @Override
        public void onSuccess(CollectionNetworkInfo value) {
            saveRecord(value);
        }

        @Override
        public void onError(Throwable e) {
            // Errors are only printed, so the speed flag stays unset.
            e.printStackTrace();
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        // If insert throws, saveSpeed is not reached and the flag stays unset. This observer,
        // unlike collectObserver, has no null check.
        void saveRecord(CollectionNetworkInfo result) {
            AppDatabase instance = AppDatabase.getInstance(context);
            instance.getCollectionDao().insert(result);

            PreferencesHelper.SpeedPreferences.saveSpeed(context);
        }
    };

    Observer<CollectionNetworkInfo> collectObserver = new Observer<CollectionNetworkInfo>() {

        @Override
        public void onNext(CollectionNetworkInfo value) {
            saveRecord(value);
        }

        // Errors are ignored: nothing is saved or reported.
        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        void saveRecord(CollectionNetworkInfo result) {

            // Null results are dropped before the database insert.
            if (result == null) {
                return;
            }

            AppDatabase instance = AppDatabase.getInstance(context);
            instance.getCollectionDao().insert(result);
        }
    };
}
