// Stand-in for the Play APK-expansion downloader library (not served): a service proxy that controls no download.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller {
    public static IDownloaderService CreateProxy(Messenger msg) {
        return new IDownloaderService() {
            @Override
            public void requestContinueDownload() {
            }

            @Override
            public void requestPauseDownload() {
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
            }
        };
    }
}
