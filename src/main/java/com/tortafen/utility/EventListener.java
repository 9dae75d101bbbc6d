package com.tortafen.utility;

import android.os.Bundle;

/**
 * Each callback gets the actionId of the operation it reports on. The download client reports
 * onStatusChanged, onAllFinished, onError, onDownloadListUpdated, onAllCanceled and
 * onAlreadyDownloaded; a listener may take these as onFinish, onListUpdated, onIoException and
 * onEmptyList, which they hand on to. onError is message 4, the service's request to close the app
 * after a finished map download; onAlreadyDownloaded, sent just before it, has already ended the
 * screen and restarted the app, so it is no download error and is handed on to nothing.
 */
public interface EventListener {

    public default void onResult(int actionId, Bundle data) {}
    public default void onStatus(int actionId) {}
    public default void onProgress(int actionId, Bundle data) {}
    public default void onStart(int actionId, Bundle data) {}
    public default void onFinish(int actionId, Bundle data) {}
    public default void onFailure(int actionId, Bundle data) {}

    default void onStatusChanged(int actionId, Bundle data) {}

    default void onAllFinished(int actionId, Bundle data) {
        onFinish(actionId, data);
    }

    default void onError(int actionId, Bundle data) {}

    default void onDownloadListUpdated(int actionId, Bundle data) {
        onListUpdated(actionId, data);
    }

    default void onAllCanceled(int actionId) {
        onIoException(actionId);
    }

    default void onAlreadyDownloaded(int actionId, Bundle data) {
        onEmptyList(actionId, data);
    }

    default void onDownloadError(int actionId, Bundle data) {}
    default void onListUpdated(int actionId, Bundle data) {}
    default void onIoException(int actionId) {}
    default void onEmptyList(int actionId, Bundle data) {}
}
