// Stand-in for the Play APK-expansion downloader's client side (not served): the expansion files' URLs
// come from the Play licence server, which always refuses here, so every download ends unlicensed.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    /** Message the service side sends to a client with the new state in arg1. */
    static final int MSG_ON_DOWNLOAD_STATE_CHANGED = 10;

    /** The files are not on the device, so the licence check has to run first. */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService) {
        return new IStub() {
            private final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_ON_DOWNLOAD_STATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            };
            private final Messenger messenger = new Messenger(handler);
            private final Runnable connected = new Runnable() {
                @Override
                public void run() {
                    client.onServiceConnected(new Messenger(new Handler(Looper.getMainLooper())));
                }
            };

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                handler.post(connected);
            }

            @Override
            public void disconnect(Context c) {
                handler.removeCallbacksAndMessages(null);
            }
        };
    }
}
