/*
 * Drives the database-update flow through one shared instance created by init. queryUpdates loads
 * the update list with RouteLoadTask and relays each outcome to a Callback. download starts a
 * resumable DownloadTask for one DownloadItem, and startUnzip runs FileCopyTask. download keeps
 * its arguments so resume and onDownloadFailed(true) can rebuild the tasks and start again.
 * onUnzipFinished clears the item and asks the callback for the next one; the downloading flag and
 * item field are the state these methods check and reset.
 */
package com.tortafen.utility.download;

import android.app.Activity;

import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FileCopyTask;
import com.tortafen.utility.route2.RouteLoadTask;
import com.tortafen.utility.zip.ZipExtractTask;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class DownloadManager {

    static String TAG = "DownloadManager";
    DownloadTask downloadTask;
    ZipExtractTask zipTask;
    Callback callback;
    Activity activity;
    FileCopyTask copyTask;
    RouteLoadTask routeLoadTask;
    boolean downloading = false;
    DownloadItem item;


    /**
     * What queryUpdates reports (the update list from the server), and onNextItem when the item
     * in hand is done and the next one may start.
     */
    public interface Callback {
        void onStart();

        void onTotalListReceived(ArrayList<DownloadItem> itemList);

        void onListReceived(ArrayList<ArrayList<DownloadItem>> groupList);

        void onNoResponse();

        void onNextItem();

        void onNoNewVersion();

        default void onCancel() {
        }
    }


    /**
     * Set only by init: the first call wins and later calls ignore their arguments, so the
     * instance keeps the first Activity.
     */
    public static DownloadManager instance;

    public static void init(Activity activity, String tempDialogPath, String oldFolderPath, String newFolderPath, DownloadTask.DownloadListener listener, FileCopyTask.TaskCallback taskCallback) {
        if (instance == null) {
            instance = new DownloadManager(activity, tempDialogPath, oldFolderPath, newFolderPath, listener, taskCallback);
        }

    }


    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Builds the tasks at once so cancelDownload and startUnzip find task objects even before any
     * download.
     */
    public DownloadManager(Activity activity, String tempDialogPath, String oldFolderPath, String newFolderPath, DownloadTask.DownloadListener listener, FileCopyTask.TaskCallback taskCallback) {
        this.activity = activity;
        setupTasks(activity, tempDialogPath, oldFolderPath, newFolderPath, listener, taskCallback);
    }

    /**
     * Replaces both tasks with new instances; an AsyncTask can execute only once, so every
     * download or resume needs fresh ones.
     */
    private void setupTasks(Activity activity, String tempDialogPath, String oldFolderPath, String newFolderPath, DownloadTask.DownloadListener listener, FileCopyTask.TaskCallback taskCallback) {
        downloadTask = new DownloadTask(activity, newFolderPath, listener);
        copyTask = new FileCopyTask(activity, tempDialogPath, oldFolderPath, newFolderPath, taskCallback);
    }


    /**
     * The callback is kept for cancelCheck and onUnzipFinished, and its onStart runs synchronously
     * before the load begins.
     */
    public void queryUpdates(int mode, final Callback callback) {
        DebugLog.logDebugIf(true, "DBDownload", TAG + ":queryUpdates()");
        this.callback = callback;
        callback.onStart();
        routeLoadTask = new RouteLoadTask(activity, mode, new RouteLoader.Callback() {
            @Override
            public void onHighwayRoutes(ArrayList<DownloadItem> highwayRoutes) {
                callback.onTotalListReceived(highwayRoutes);
            }

            @Override
            public void onNoHighwayRoutes() {
            }

            @Override
            public void onRoutesLoaded(ArrayList<ArrayList<DownloadItem>> routeGroups) {
                callback.onListReceived(routeGroups);
            }

            @Override
            public void onNoRoutes() {
                callback.onNoNewVersion();
            }

            @Override
            public void onError() {
                callback.onNoResponse();
            }
        });
        routeLoadTask.execute();
    }

    public void download(Activity activity, String tempDialogPath, String oldFolderPath, String newFolderPath, DownloadTask.DownloadListener listener, FileCopyTask.TaskCallback taskCallback, DownloadItem item) {
        DebugLog.logDebugIf(true, "DBDownload", TAG + ":download()");
        this.item = item;
        // Kept so resume can repeat this call with the same arguments.
        this.downloadArgs = new Object[]{activity, tempDialogPath, oldFolderPath, newFolderPath, listener, taskCallback};
        // Runs even when item is null, so such a call still replaces the tasks while starting
        // nothing.
        setupTasks(activity, tempDialogPath, oldFolderPath, newFolderPath, listener, taskCallback);

        if (item != null && item != null) {
            // 1. 開始下載
            downloadTask.setResumeDownloadMode2(true);
            // Each download gets a new cached thread pool, so it does not wait behind other
            // AsyncTasks on the default serial executor.
            downloadTask.executeOnExecutor(Executors.newCachedThreadPool(), item.getUrl());
            downloading = true;

        }
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void deleteZipFile() {
        DebugLog.logDebugIf(true, "DBDownload", TAG + ":deleteZipFile()");
        if (downloadTask != null) {
            // Unlike cancelDownload, this also clears the zip file before cancelling.
            downloadTask.clearZipFile();
            downloadTask.cancel(true);
            downloading = false;
        }
    }


    public void cancelDownload() {
        DebugLog.logDebugIf(true, "DBDownload", TAG + ":cancleDownload()");
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloading = false;
        }

    }

    public void cancelUnzip() {
        DebugLog.logDebugIf(true, "DBDownload", TAG + ":cancleUnzip()");
        if (zipTask != null) {
            zipTask.cancel(true);
        }
        if (copyTask != null) {
            copyTask.cancel(true);
        }

    }


    public void startUnzip() {
        DebugLog.logDebug("DBDownload", "startToSetupUnZipFolder");
        // Uses the copyTask from the latest setupTasks; a second call on the same task throws
        // IllegalStateException, since an AsyncTask executes only once.
        copyTask.executeOnExecutor(Executors.newCachedThreadPool());
    }


    private static boolean flag;

    public void cancelCheck() {
        // callback is assigned only by queryUpdates, so that must run first.
        callback.onCancel();
    }

    private Object[] downloadArgs;

    /** Stops the download; the bytes already fetched stay for resume(). */
    public void pause() {
        cancelDownload();
    }

    /** Downloads the current item again, continuing from the bytes already fetched. */
    public void resume() {
        // Restarts only when an item and saved arguments exist and no download is running. For
        // example, pause sets downloading to false, so a following resume calls download again
        // with the saved arguments and the same item.
        if (item != null && downloadArgs != null && !downloading) {
            download((Activity) downloadArgs[0], (String) downloadArgs[1], (String) downloadArgs[2],
                    (String) downloadArgs[3], (DownloadTask.DownloadListener) downloadArgs[4],
                    (FileCopyTask.TaskCallback) downloadArgs[5], item);
        }
    }

    /** Drops the item in hand with its partial download. */
    public void reset() {
        // Unzip and copy are cancelled first, then the zip is cleared and the download cancelled;
        // with item null, a later resume does nothing.
        cancelUnzip();
        deleteZipFile();
        item = null;
    }

    public void onDownloadFailed(boolean retry) {
        // Cleared first so the resume below passes its downloading check; with retry false the
        // item stays for a manual resume.
        downloading = false;
        if (retry) {
            resume();
        }
    }

    /** The item in hand is unzipped; the next one may start. */
    public void onUnzipFinished() {
        downloading = false;
        // Clearing the item makes a later resume a no-op until download is called with a new item.
        item = null;
        if (callback != null) {
            callback.onNextItem();
        }
    }

    /** No item is left in the queue. */
    public void finishQueue() {
        downloading = false;
        item = null;
    }
}
