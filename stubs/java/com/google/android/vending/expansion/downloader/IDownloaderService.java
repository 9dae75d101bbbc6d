// Stand-in for the Play APK-expansion downloader library (not served): the download service's controls.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    void requestContinueDownload();

    void requestPauseDownload();

    void onClientUpdated(Messenger clientMessenger);
}
