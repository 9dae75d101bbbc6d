// Stand-in for the Play APK-expansion downloader's service side (not served): it reports that the
// licence server refused, the only answer that server gives here.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {

    public static IDownloaderService CreateProxy(Messenger serviceMessenger) {
        return new IDownloaderService() {
            private Messenger client;

            @Override
            public void requestPauseDownload() {
            }

            @Override
            public void requestContinueDownload() {
                reportUnlicensed();
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                client = clientMessenger;
                reportUnlicensed();
            }

            private void reportUnlicensed() {
                if (client == null) {
                    return;
                }
                Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ON_DOWNLOAD_STATE_CHANGED,
                        IDownloaderClient.STATE_FAILED_UNLICENSED, 0);
                try {
                    client.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
