/*
 * Background service that periodically refreshes ad data while it runs. onCreate first deletes
 * unused ad files through AdsManager, then starts a Timer that fires after initialDelay and every
 * period after that. Each tick checks network connectivity and, when connected, calls refreshAds,
 * which fetches the ad config, then the video config, then the schedule. onDestroy cancels the
 * timer, and START_NOT_STICKY tells the system not to recreate the service after killing its
 * process.
 */
package com.tortafen.ads.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.tortafen.ads.media.AdsManager;
import com.tortafen.ads.util.AdDebugLogger;
import com.tortafen.ads.util.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AdsService extends Service {

    private String TAG               = "AdsService";
    private Timer timer              = null;
    private long initialDelay        = AdDebugLogger.isDebugMode() ? 3000 : 60000; // 1 minute
    private long period              = AdDebugLogger.isDebugMode() ? 5*60*1000 : 5*60*1000; // 5 minutes

    public AdsService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        AdsManager.removeUnusedFiles(this);
        // initialise stuff before schedule
        timer     = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs this on its own background thread, and a tick without a network
                // connection is skipped, not queued for later.
                if (DeviceUtils.isNetworkConnected(AdsService.this)) {
                    refreshAds(AdsService.this);
                }
            }
        }, initialDelay, period);
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    public void refreshAds(Context context) {
        AdsManager.fetchAdConfig(context, true);
        AdsManager.fetchVideoConfig(context);
        AdsManager.refreshSchedule(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
