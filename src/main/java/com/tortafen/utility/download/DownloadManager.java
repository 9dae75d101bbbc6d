package com.tortafen.utility.download;

import android.app.Activity;

import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FileCopyTask;
import com.tortafen.utility.route2.RouteLoadTask;
import com.tortafen.utility.zip.ZipExtractTask;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton that drives the version check, the download task and the copy task.
 */
public class DownloadManager {

    static String TAG = "DownloadManager";
    DownloadTask downloadTask;
    ZipExtractTask zipTask;
    DownloadCallback callback;
    Activity activity;
    FileCopyTask copyTask;
    RouteLoadTask routeLoadTask;
    boolean downloading = false;
    DownloadItem item;


    public interface DownloadCallback {
        void onStart();

        void onVersionsLoaded(ArrayList<DownloadItem> itemList);

        void onGroupsLoaded(ArrayList<ArrayList<DownloadItem>> groupList);

        void onError();

        void onFinish();

        void onCancel();
    }


    public static DownloadManager instance;

    /**
     * Only the first call constructs the instance. Later calls ignore their arguments, even a
     * different activity.
     */
    public static void init(Activity activity, String tempDialogPath, String oldFolderPath, String newFolderPath, DownloadTask.DownloadListener listener, FileCopyTask.TaskCallback taskCallback) {
        if (instance == null) {
            instance = new DownloadManager(activity, tempDialogPath, oldFolderPath, newFolderPath, listener, taskCallback);
        }

    }


    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * The constructor is public, but only init stores an instance in the static field.
     */
    public DownloadManager(Activity activity, String tempDialogPath, String oldFolderPath, String newFolderPath, DownloadTask.DownloadListener listener, FileCopyTask.TaskCallback taskCallback) {
        this.activity = activity;
        setupTasks(activity, tempDialogPath, oldFolderPath, newFolderPath, listener, taskCallback);
    }

    private void setupTasks(Activity activity, String tempDialogPath, String oldFolderPath, String newFolderPath, DownloadTask.DownloadListener listener, FileCopyTask.TaskCallback taskCallback) {
        downloadTask = new DownloadTask(activity, newFolderPath, listener);
        copyTask = new FileCopyTask(activity, tempDialogPath, oldFolderPath, newFolderPath, taskCallback);
    }


    public void checkVersion(int mode, DownloadCallback callback) {
        DebugLog.logDebugIf(true, "DBDownload", TAG + ":checkVersion()");
        this.callback = callback;
        routeLoadTask = new RouteLoadTask(activity, mode, callback);
        routeLoadTask.execute();
    }

    public void download(Activity activity, String tempDialogPath, String oldFolderPath, String newFolderPath, DownloadTask.DownloadListener listener, FileCopyTask.TaskCallback taskCallback, DownloadItem item) {
        DebugLog.logDebugIf(true, "DBDownload", TAG + ":download()");
        this.item = item;
        // New tasks are built on every call because an AsyncTask can execute only once. The
        // previous download task is not cancelled here.
        setupTasks(activity, tempDialogPath, oldFolderPath, newFolderPath, listener, taskCallback);

        // With a null item, this only rebuilds the tasks and leaves downloading unchanged.
        if (item != null && item != null) {
            // 1. 開始下載
            downloadTask.setResumeDownloadMode2(true);
            // Each download gets its own cached thread pool, so it does not queue behind tasks on
            // the default serial executor.
            downloadTask.executeOnExecutor(Executors.newCachedThreadPool(), item.website);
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
            downloadTask.onDownloadStarted();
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

    }


    public void startUnzip() {
        DebugLog.logDebug("DBDownload", "startToSetupUnZipFolder");
        // Runs the copy task from the latest setupTasks. Running it a second time without
        // rebuilding throws IllegalStateException.
        copyTask.executeOnExecutor(Executors.newCachedThreadPool());
    }


    private static boolean flag;

    public void cancelCheck() {
        // callback is assigned only by checkVersion, so that must run first.
        callback.onCancel();
    }
}
