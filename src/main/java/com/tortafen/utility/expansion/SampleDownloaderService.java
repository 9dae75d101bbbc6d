package com.tortafen.utility.expansion;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the app store's expansion downloader is started with. The downloader library is a
 * stand-in whose licence check always refuses, so there is nothing to download: the service stops
 * as soon as it is started.
 */
public class SampleDownloaderService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
