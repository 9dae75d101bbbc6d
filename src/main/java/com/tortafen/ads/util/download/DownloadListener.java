package com.tortafen.ads.util.download;

/**
 * Progress of one queued download, called on the queue's worker thread. progressMode is the
 * percentage done.
 */
public interface DownloadListener {
    void onProgress(int downloadId, long maxProgress, long progress, int progressMode);

    void onError(int downloadId, int errorCode, String errorMessage);

    void onComplete(int downloadId);
}
