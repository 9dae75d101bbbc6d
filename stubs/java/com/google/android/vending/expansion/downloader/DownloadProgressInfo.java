// Stand-in for the Play APK-expansion downloader's progress record (not served).
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
}
