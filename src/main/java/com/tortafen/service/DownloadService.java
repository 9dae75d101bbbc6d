/*
 * Runs a bound Android service that downloads a client-supplied list of item groups, extracts each
 * downloaded zip and installs the result, reporting progress to a single client over Messengers
 * and through one foreground notification. Integer-coded client messages reach the handler; a
 * start message stores the list, copies it into a pending queue and starts the first group either
 * with a plain DownloadTask or through the expansion downloader library. Download callbacks queue
 * each finished file with its destination, and after the last item of a group the unzip callback
 * extracts the queued files in order, then either finishes the group at once or runs the copy
 * task, whose result finishes it too. Finishing a group drops it from the queue and starts the
 * next, while download failures arm a countdown that retries after 30 seconds, then 1 minute, then
 * 2 minutes. Stopping or destroying the service ends by killing its own process.
 */
package com.tortafen.service;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.NaviKingDownloadPath;
import com.tortafen.api.device.DirectoryUtils;
import com.tortafen.model.category.DownloadItem;
import com.tortafen.voice.VoiceFilePaths;
import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FileCopyTask;
import com.tortafen.utility.MapState;
import com.tortafen.utility.NaviKingTrackingUploader;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NotificationHelper;
import com.tortafen.utility.PermissionManager;
import com.tortafen.utility.ServiceHandler;
import com.tortafen.utility.download.DownloadTask;
import com.tortafen.utility.expansion.ExpansionFileHelper;
import com.tortafen.utility.expansion.SampleDownloaderService;
import com.tortafen.utility.zip.ZipExtractTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class DownloadService extends Service implements IDownloaderClient {
    public static String TAG = "DownloadService";
    public static boolean DEBUG = DebugLog.DEBUG;
    /**
     * Proxy to the expansion downloader service, set in onServiceConnected; it stays null until
     * the stub connects, so every use checks it first.
     */
    private IDownloaderService remoteService;
    /**
     * Connection to the expansion downloader service; connectStub replaces it after disconnecting
     * the old one, and onDestroy and stopGoogleDownload2 disconnect it.
     */
    private IStub downloaderStub;
    boolean lastDownloadSuccess;
    /**
     * Set by client messages 14 and 15 and read only by startGoogleDownload to pick the storage
     * root for the expansion file.
     */
    private boolean useExternalSd;
    /**
     * Set to false by message 1 and true by message 12; even when true, only a group whose first
     * item has category 0 starts through the expansion library.
     */
    private boolean useGoogleExpansion;
    /**
     * Static, so it lives as long as the process; set when a map group reports size 0, and while
     * set each expansion progress callback writes the real file size into the list and resends it.
     */
    static boolean checkMapSizeFlag;
    /**
     * Guards restoreDownloadArray and resetIndexAndDownload so a new start request cannot replace
     * a running job; set when a task starts and cleared on stop or when the whole queue is done.
     */
    boolean isDownloading;
    ArrayList<ArrayList<DownloadItem>> downloadCategories; // download list received from the client
    /**
     * Holds new lists but the same DownloadItem objects as downloadCategories, so a size written
     * through one list is seen through the other.
     */
    ArrayList<ArrayList<DownloadItem>> pendingCategories; // categories still to download
    ArrayList<DownloadItem> currentCategory; // pendingCategories.get(0)

    /**
     * Status code shared with the client and the notification; getStatusText maps 0 to 14 to text,
     * and the retry timers skip their work once it is 12.
     */
    int status;
    /**
     * Last percentage from download or unzip progress; later state notifications reuse it as their
     * progress value.
     */
    float progressValue;
    String currentFileName;

    int currentItemIndex; // number of finished categories
    /**
     * Number of items of the current group already started; each start increments it first, so it
     * points one past the running item, and the retry timers decrement it to restart that same
     * item.
     */
    int categoryIndex;
    ZipExtractTask unzipTask;
    /**
     * Built per group in startDownloadFromCurrent; run only when a group's extraction ends and
     * isCategoryAvailable returned false.
     */
    ServiceHandler copyTask;

    DownloadTask downloadTask;
    /**
     * The three intervals are stepped through by getRestartInterval: first wait 30000 ms, second
     * 60000 ms, every later one 120000 ms.
     */
    private static final int RESTART_INTERVAL_0 = 30000; //30sec
    private static final int RESTART_INTERVAL_1 = 1 * 60 * 1000; // 1min
    private static final int RESTART_INTERVAL_MORE = 2 * 60 * 1000; // 2min
    /**
     * True while a retry countdown runs; a second failure during the wait returns early, and
     * expansion state callbacks neither restart nor resume while it is set.
     */
    private boolean isRestartCounting;
    /**
     * -1 until the first countdown and never reset in this service, so within one process each
     * later failure waits at least as long as the previous one.
     */
    int restartIntervalMs = -1;
    /**
     * Incremented by 1000 on each timer tick; restartIntervalMs minus this value is the remaining
     * wait sent to the client and shown in the notification.
     */
    int elapsedTimeMs;
    /**
     * fileNames and unzipPaths are parallel lists filled in download-finish order: entry i is an
     * archive and the folder it extracts into.
     */
    ArrayList<String> fileNames;
    ArrayList<String> unzipPaths;
    /**
     * Next entry of fileNames to extract; incremented as each extraction starts, so the running
     * archive is at unzipIndex - 1.
     */
    int unzipIndex;
    DownloadTask.DownloadListener downloadCallback;
    DownloadTask.DownloadListener googleDownloadCallback;
    ZipExtractTask.Listener unzipCallback;
    FileCopyTask.TaskCallback expansionCallback;

    /**
     * Single client that receives pushed updates; it is replaced by the replyTo of every request
     * answered through replyToClient.
     */
    private Messenger clientMessenger;

    private Messenger serviceMessenger;
    private Handler handler;

    /**
     * The handler and its Messenger must exist before onBind hands out the binder, and the
     * callbacks must exist before any message can start a download.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initHandler();
        initCallbacks();
    }

    /**
     * Clients talk to the service only through this Messenger, so every request runs on the
     * handler's thread in order.
     */
    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.logDebug(DEBUG, TAG, "onBind() executed");
        return serviceMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.logDebug(DEBUG, TAG, "onUnbind() executed");
        return super.onUnbind(intent);
    }

    /**
     * Handles three notification-driven actions: stop, relaunch the app (toast, alarm, remove
     * restart notification) and just dismiss the restart notification, which also schedules a
     * relaunch; START_NOT_STICKY keeps the system from recreating the service after it dies.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logDebug(DEBUG, TAG, "onStartCommand() executed" + ", startId: " + startId);
        if (intent != null && intent.getAction() != null) {
            if ("com.tortafen.service.DownloadService.stop".equals(intent.getAction())) {
                stopDownload(true);
            } else if ("com.tortafen.service.DownloadService.restart".equals(intent.getAction())) {
                Log.i(TAG, "onStartCommand() intent.getAction() == INTENT_RESTART");
                // The toast is posted through the handler so it is shown on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.app_restart), Toast.LENGTH_SHORT).show();
                    }
                });
                scheduleRestart();
                clearRestartNotification();
            } else if ("com.tortafen.service.DownloadService.clean.notification".equals(intent.getAction())) {
                Log.i(TAG, "onStartCommand() intent.getAction() == INTENT_CLEAN_RESTRART_NTF");
                scheduleRestart();
                clearRestartNotification();
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Disconnects the stub, cancels a running task, briefly shows the stopped state and then
     * removes the notification before killing the process, so nothing of this job survives to the
     * next start.
     */
    @Override
    public void onDestroy() {
        if (downloaderStub != null) {
            downloaderStub.disconnect(this);
        }

        super.onDestroy();
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }

        status = 12;
        showForegroundNotification(12, progressValue, buildNotificationTitle(status), getStatusText(status), true);
        clearNotification(true);
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * Maps client message codes to actions: -1 finish dialog, 0 state reply, 1 and 12 start jobs,
     * 2 clear notification, 3 and 10 stop, 6 list reply, 7 register client, 8 ask the client to
     * close, 14 and 15 storage choice.
     */
    void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        showDownloadFinishDialog();
                        break;
                    // state request
                    case 0:
                        // Replies with code 0 and the state bundle to msg.replyTo.
                        replyToClient(msg, 0, buildStateBundle());
                        break;
                    // start download without google expansion
                    case 1:
                        // The list must be restored before resetIndexAndDownload, which reads
                        // pendingCategories; during a running download both calls return early.
                        restoreDownloadArray(msg.getData());
                        useGoogleExpansion = false;
                        resetIndexAndDownload(msg);
                        break;
                    case 2:
                        // Removes the foreground notification without touching the download
                        // itself.
                        clearNotification(true);
                        break;
                    case 3:
                        // A stop from the client sets status 12 and tells the client before the
                        // process is killed.
                        stopDownload(true);
                        break;
                    // result list request
                    case 6:
                        Bundle data = new Bundle();
                        data.putSerializable("downloadArray", downloadCategories);
                        // The full original list goes back with code 5, including any size written
                        // by onDownloadProgress.
                        replyToClient(msg, 5, data);
                        break;
                    // register client
                    case 7:
                        // Registers the sender as the push target and then sends it the current
                        // state.
                        setClientMessenger(msg);
                        replyToClient(msg, 0, buildStateBundle());
                        break;
                    case 8:
                        // Only sends code 4 to the client; the service keeps running.
                        restartApplication2();
                        break;
                    case 10:
                        // Stops without setting status 12 or pushing a state update, so the
                        // notification text keeps the last status.
                        stopDownload(false);
                        break;
                    // start download with google expansion
                    case 12:
                        // The stub is connected first because startGoogleDownload returns without
                        // starting anything while remoteService is still null; the library state
                        // callbacks can then start it.
                        connectStub();
                        restoreDownloadArray(msg.getData());
                        // Must follow restoreDownloadArray so the freshly stored list is checked;
                        // when a download is running the restore is skipped and the old list is
                        // checked.
                        checkMapSize2();
                        useGoogleExpansion = true;
                        resetIndexAndDownload(msg);
                        break;

                    //option
                    case 14:
                        useExternalSd = false;
                        break;
                    case 15:
                        useExternalSd = true;
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
        serviceMessenger = new Messenger(handler);
    }

    /**
     * The sender's replyTo becomes the target of every later push.
     */
    void setClientMessenger(Message msg) {
        clientMessenger = msg.replyTo;
    }

    /**
     * The two indices are sent minus one so the client gets the running item's position: after the
     * first item starts categoryIndex is 1 and mCategoryIndex is 0; before any start it is -1.
     */
    Bundle buildStateBundle() {
        Bundle data = new Bundle();
        data.putInt("mUnzipIndex", unzipIndex - 1);
        data.putInt("mDownloadingItemIndex", currentItemIndex);
        data.putInt("mCategoryIndex", categoryIndex - 1);
        data.putInt("mStatus", status);
        data.putFloat("progressValue", progressValue);
        data.putBoolean("isDownloading", isDownloading);
        data.putInt("mCurrentTimeIntervalSec", restartIntervalMs - elapsedTimeMs);
        return data;
    }

    // google expansion
    void startGoogleDownload() {
        // Starts or resumes the expansion main file for a map group: it increments categoryIndex
        // like startDownload2, chooses the storage root and asks the library whether a download is
        // needed. Exceptions are only logged, which leaves the group with nothing running.
        DebugLog.logDebug(DEBUG, TAG, "startGoogleExpansionDownload");
        categoryIndex++;
        try {
            // Build an Intent to start this activity from the Notification
            Intent notifierIntent = new Intent();
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(notifierIntent.getAction());
            if (notifierIntent.getCategories() != null) {
                for (String category : notifierIntent.getCategories()) {
                    intent.addCategory(category);
                }
            }
            // Activity intent handed to the library together with the service class it should
            // start.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (useExternalSd) {
                NaviKingDownloadPath.setExternalRoot(DataDirectoryHelper.getExternalSdCardPath(this));
                NaviKingDownloadPath.initUseInternalOrExternalSd(true);
            } else {
                NaviKingDownloadPath.initUseInternalOrExternalSd(false);
            }

            // Start the download service (if required)
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                    pendingIntent, SampleDownloaderService.class);
            DebugLog.logDebug(DEBUG, TAG, "startDownloadServiceIfRequired startResult:" + startResult);

            // Any result other than NO_DOWNLOAD_REQUIRED means the library has work to do; the
            // service then asks the remote side to continue and reports a start.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                // With no proxy yet, nothing is requested here; once connected, the library's
                // state callbacks call googleDownloadCallback.onDownloadStarted.
                if (remoteService == null) {
                    DebugLog.logDebug(DEBUG, TAG, "mRemoteService is null");
                    return;
                }
                remoteService.requestContinueDownload();
                // download start by google expansion
                googleDownloadCallback.onDownloadStarted();
            } else {
                // When the main file needs no download, the finish callback runs at once with
                // success, which leads to the delivery check and extraction.
                isDownloading = true;
                googleDownloadCallback.onDownloadFinished(" startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED google expansion", true);
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Cannot find own package!");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes code 17 with the state bundle; the failure paths send it right after setting status
     * 14.
     */
    void notifyClientStatus17() {
        sendStateToClient(17);
    }

    void sendStatusUpdate() {
        sendStateToClient(0);
    }

    /**
     * The state value becomes the message code; with no registered client the update is dropped.
     */
    void sendStateToClient(int state) {
        Message msg = Message.obtain(null, state);
        msg.setData(buildStateBundle());
        try {
            if (clientMessenger != null) {
                clientMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the whole list with code 16; checkMapSizeFlag is cleared only after a successful
     * send, so with no client the size keeps being rewritten on each progress callback.
     */
    void sendUpdateResultListToClient2() {
        Message msg = Message.obtain(null, 16);
        try {
            if (clientMessenger != null) {
                Bundle data = new Bundle();
                data.putSerializable("downloadArray", downloadCategories);
                msg.setData(data);
                clientMessenger.send(msg);
                DebugLog.logDebug(DEBUG, TAG, "sendUpdateResultListToClient() cMessenger is send");
                checkMapSizeFlag = false;
            } else {
                DebugLog.logDebug(DEBUG, TAG, "sendUpdateResultListToClient() cMessenger is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the registered client with msg.replyTo before sending, so a request without replyTo
     * leaves no client for later pushes.
     */
    void replyToClient(Message msg, int replyCode, Bundle data) {
        try {
            Message reply = Message.obtain(null, replyCode);
            clientMessenger = msg.replyTo;
            if (data != null) {
                reply.setData(data);
            }
            if (clientMessenger != null) {
                clientMessenger.send(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only at the first item of each group; a group of category 0 whose first item has size
     * 0 sets the flag, and nothing here clears it. Each group must be non-empty because of get(0).
     */
    void checkMapSize2() {
        DebugLog.logDebug(DEBUG, TAG, "checkMapSize()");
        if (downloadCategories != null) {
            for (ArrayList<DownloadItem> data : downloadCategories) {
                if (data.get(0).category == 0) {
                    DebugLog.logDebug(DEBUG, TAG, "checkMapSize(), data.get(0).mSize:" + data.get(0).size);
                    if (data.get(0).size == 0L) {
                        checkMapSizeFlag = true;
                    }
                }
            }
        }
    }

    void restoreDownloadArray(Bundle data) {
        // A new list is ignored while a download is running, and resetIndexAndDownload then
        // starts nothing, so the running download goes on.
        if (isDownloading) {
            return;
        }
        if (data != null) {
            // The Bundle needs the app class loader to rebuild the DownloadItem objects inside the
            // serialized lists.
            data.setClassLoader(this.getClass().getClassLoader());
            downloadCategories = (ArrayList<ArrayList<DownloadItem>>) data.getSerializable("downloadArray");
            copyDownloadArray();
        } else
            Log.i(TAG, "Bundle is null");
    }

    /**
     * Copies the outer and inner lists so pendingCategories can shrink as groups finish while
     * downloadCategories stays whole for codes 5 and 16.
     */
    void copyDownloadArray() {
        pendingCategories = new ArrayList<>();
        for (ArrayList<DownloadItem> category : downloadCategories) {
            ArrayList<DownloadItem> tmpCategory = new ArrayList<>();
            for (DownloadItem data : category) {
                tmpCategory.add(data);
            }
            pendingCategories.add(tmpCategory);
        }
    }

    void initCallbacks() {
        // Listener for the expansion path; the library callbacks below forward into it and it
        // shares the extraction chain with the plain path.
        googleDownloadCallback = new DownloadTask.DownloadListener() {
            @Override
            public void onDownloadStarted() {
                // Reports status 0 to the client; it runs again each time the library reports an
                // active state.
                DebugLog.logDebug(DEBUG, TAG, "GoogleDownloadCallBack onPreExecute() executed");
                Bundle data = new Bundle();
                status = 0;
                sendStatusUpdate();
            }

            @Override
            public void onDownloadFinished(String filePath, boolean bSuccess) {
                // The filePath argument is only a log label from the callers; the archive to
                // extract comes from ExpansionFileHelper.getMainFilePath.
                DebugLog.logDebug(DEBUG, TAG, "GoogleDownloadCallBack onDownloadDone(), fileName:" + filePath + ",bSuccess:" + bSuccess);
                lastDownloadSuccess = bSuccess;
                String currentfileName = ExpansionFileHelper.getMainFilePath(DownloadService.this);
                // An undelivered main file counts as a failure: status 13 and a countdown that
                // later restarts through startGoogleDownload.
                if (!ExpansionFileHelper.isMainFileDelivered(DownloadService.this)) {
                    status = 13;
                    startRestartCountdown();
                    sendStatusUpdate();
                    DebugLog.logDebug(DEBUG, TAG, "MainFile Finished, but file not deliverd");
                }
                // 已經有處理解壓縮
                else if (ExpansionFileHelper.getDebugOverride()) {
                    DebugLog.logDebug(DEBUG, TAG, "ExpansionFileManager.isZipping");
                } else { // mainFile Finish 且沒有在解壓縮中
                    currentFileName = currentfileName;
                    status = 2;
                    showForegroundNotification(2, 100, buildNotificationTitle(status), getStatusText(status), false);

                    String unzipPath = DataDirectoryHelper.TempPaths.getUnzipFolderPath(DownloadService.this);
                    fileNames.add(currentFileName);
                    unzipPaths.add(unzipPath);

                    // categoryIndex equals the group size only after its last item was started: in
                    // a group of 3, finishing the third item starts extracting entry 0, while
                    // finishing the first starts item 1.
                    if (currentCategory.size() == categoryIndex) { // zip col last finish
                        String currentfileName2 = fileNames.get(unzipIndex);
                        String unzipPath2 = unzipPaths.get(unzipIndex);
                        unzipIndex++;
                        Log.i(TAG, "currentfileName:" + currentfileName2 +
                                "\nunzipPath:" + unzipPath2 +
                                "\nmUnzipIndex:" + unzipIndex);

                        ExpansionFileHelper.setDebugOverride(true); // 防止另一個zipping
                        unzipTask = new ZipExtractTask(currentfileName2, unzipPath2, unzipCallback);
                        unzipTask.executeOnExecutor(Executors.newCachedThreadPool());

                    } else { // zip col not finish 切換下一個 download/unzip
                        DownloadItem item = currentCategory.get(categoryIndex);
                        // Items after the first in a group always use a plain DownloadTask, even
                        // on the expansion path.
                        startDownload2(item.url, item.filePath, item.category, downloadCallback);
                    }
                }

            }

            @Override
            public void onProgressChanged(Float value) {
                // For category 7 the notification is refreshed only when isProgressStep accepts
                // the value; for all other groups every callback refreshes it, while the client is
                // updated on every call.
                if (!(currentCategory != null && currentCategory.get(0).category == 7) || isProgressStep(value)) {
                    showForegroundNotification(1, value, buildNotificationTitle(status), getStatusText(status), false);
                }

                progressValue = value;
                status = 1;
                sendStatusUpdate();
            }

            @Override
            public void onDownloadFailed(String reason) {
                // An I/O failure sets status 14, pushes code 17 and stops without status 12, which
                // ends the process.
                status = 14;
                notifyClientStatus17();
                stopDownload(false);
            }

        };
        downloadCallback = new DownloadTask.DownloadListener() {
            @Override
            public void onDownloadStarted() {
                DebugLog.logDebug(DEBUG, TAG, "onPreExecute() executed");
                Bundle data = new Bundle();
                status = 0;
                sendStatusUpdate();
            }

            @Override
            public void onDownloadFinished(String fullFileName, boolean bSuccess) {
                DebugLog.logDebug(DEBUG, TAG, "onDownloadDone(), fileName:" + fullFileName + ",bSuccess:" + bSuccess);
                lastDownloadSuccess = bSuccess;
                currentFileName = fullFileName;
                if (bSuccess) {
                    status = 2;
                    showForegroundNotification(2, 100, buildNotificationTitle(status), getStatusText(status), false);

                    String unzipPath = DataDirectoryHelper.TempPaths.getUnzipFolderPath(DownloadService.this);
                    String voiceModelPath = VoiceFilePaths.getModelDirFor(DownloadService.this, fullFileName);
                    // Voice data (category 7) extracts straight into the voice model folder; every
                    // other group goes to the temporary unzip folder.
                    String destPath = (pendingCategories.get(0).get(0).category != 7) ?
                            unzipPath : voiceModelPath;
                    fileNames.add(fullFileName);
                    unzipPaths.add(destPath);

                    if (currentCategory.size() == categoryIndex) { // zip col last finish
                        String currentfileName2 = fileNames.get(unzipIndex);
                        String unzipPath2 = unzipPaths.get(unzipIndex);
                        unzipIndex++;
                        Log.i(TAG, "currentfileName:" + currentfileName2 + "unzipPath:" + unzipPath2);
                        unzipTask = new ZipExtractTask(currentfileName2, unzipPath2, unzipCallback);
                        unzipTask.executeOnExecutor(Executors.newCachedThreadPool());

                        // The map success log is sent when the last map file has downloaded,
                        // before its extraction finishes.
                        if (pendingCategories.get(0).get(0).category == 0) { // upload map log
                            uploadMapSuccessLog(DownloadService.this, unzipPath, pendingCategories.get(0).get(0).isAfterReset);
                        }
                    } else { // zip col not finish 切換下一個 download/unzip
                        DownloadItem item = currentCategory.get(categoryIndex);
                        startDownload2(item.url, item.filePath, item.category, downloadCallback);
                    }
                } else {
                    // Status 13 plus a countdown whose end calls startDownload2 again for the same
                    // item.
                    status = 13;
                    startRestartCountdownAndRetry();
                    sendStatusUpdate();
                }
            }

            @Override
            public void onProgressChanged(Float value) {
                // Same throttling as the expansion listener: category 7 refreshes the notification
                // only at isProgressStep values.
                if (!(currentCategory != null && currentCategory.get(0).category == 7) || isProgressStep(value)) {
                    // 生成Notification bar
                    showForegroundNotification(1, value, buildNotificationTitle(status), getStatusText(status), false);
                }

                progressValue = value;
                status = 1;
                sendStatusUpdate();
            }

            @Override
            public void onDownloadFailed(String reason) {
                status = 14;
                notifyClientStatus17();
                stopDownload(false);
            }

        };
        // Built once, since onCreate is the only caller of initCallbacks; the same listener serves
        // every extraction of both paths.
        if (unzipCallback == null) {
            unzipCallback = new ZipExtractTask.Listener() {
                @Override
                public void onStart() {
                    status = 3;
                    showForegroundNotification(3, progressValue, buildNotificationTitle(status), getStatusText(status), true);
                    sendStatusUpdate();
                }

                @Override
                public void onProgress(Integer value) {
                    // Unzip progress arrives as a whole-number percent and replaces the download
                    // percentage in progressValue.
                    status = 4;
                    progressValue = value;
                    if (!(currentCategory != null && currentCategory.get(0).category == 7) || isProgressStep((float) value)) {
                        // 生成Notification bar
                        showForegroundNotification(4, progressValue, buildNotificationTitle(status), getStatusText(status), true);
                    }
                    sendStatusUpdate();
                }

                @Override
                public void onFinish(String mapVersion) {
                    status = 5;
                    // The archive just extracted sits at unzipIndex - 1 and is deleted before the
                    // next step.
                    DirectoryUtils.removeFile(fileNames.get(unzipIndex - 1));
                    showForegroundNotification(5, progressValue, buildNotificationTitle(status), getStatusText(status), true);

                    if (pendingCategories == null) {
                        return;
                    } else if (currentCategory.size() == unzipIndex) {
                        boolean copyAfterNextStartUp = isCategoryAvailable(currentCategory.get(0).category); // check copyAfterNextStartUp
                        // The same boolean is stored as the new-data flag, so it is true only when
                        // older data already existed.
                        applyMapState(currentCategory.get(0).category, copyAfterNextStartUp);

                        Log.i(TAG, "copyAfterNextStartUp:" + copyAfterNextStartUp);

                        // Pushes code 11 with the finished group's category.
                        sendCleanClientUpdateFlag(currentCategory.get(0).category);
                        if (copyAfterNextStartUp) {
                            onAllCategoriesDone();
                        } else {
                            copyTask.executeOnExecutor(Executors.newCachedThreadPool());
                        }
                    } else {
                        // Extractions run one after another: each finish starts the next queued
                        // archive.
                        String currentfileName = fileNames.get(unzipIndex);
                        String unzipPath = unzipPaths.get(unzipIndex);
                        unzipIndex++;

                        unzipTask = new ZipExtractTask(currentfileName, unzipPath, unzipCallback);
                        unzipTask.executeOnExecutor(Executors.newCachedThreadPool());
                    }
                    sendStatusUpdate();
                }

                @Override
                public void onError(String targetPath, String cause, long zipFileSize) {
                    // Extraction failure sets status 7, uploads the cause with the zip and last
                    // download sizes, deletes the target path and stops the service.
                    status = 7;
                    showForegroundNotification(7, progressValue, buildNotificationTitle(status), getStatusText(status), true);
                    sendStatusUpdate();
                    cause += ", zipFileSize:" + zipFileSize + ", lastTimeDownloadFileFullSize:" + DownloadTask.getDownloadTotalLength(DownloadService.this);
                    NaviKingTrackingUploader.TrackingUploads.uploadUnzipMapDataFail2(DownloadService.this, cause);
                    DebugLog.logDebug(DEBUG, TAG, "onUnZipFailed() delete file:" + targetPath);
                    DirectoryUtils.deleteFile(targetPath);
                    stopDownload(false);
                }

            };
        }
        // Progress of the copy task: states 8, 9 and 10 only update the notification and client.
        expansionCallback = new FileCopyTask.TaskCallback() {
            @Override
            public void onDeleteStarted() {
                status = 8;
                showForegroundNotification(8, progressValue, buildNotificationTitle(status), getStatusText(status), true);
                sendStatusUpdate();
            }

            @Override
            public void onReplaceStarted() {
                status = 10;
                showForegroundNotification(10, progressValue, buildNotificationTitle(status), getStatusText(status), true);
                sendStatusUpdate();
            }

            // Finishes the group whatever success is, then pushes the state.
            @Override
            public void onResult(boolean success) {
                DebugLog.logDebug(DEBUG, TAG, "allDone");
                onAllCategoriesDone();
                sendStatusUpdate();
            }

            @Override
            public void onCopyStarted() {
                status = 9;
                showForegroundNotification(9, progressValue, buildNotificationTitle(status), getStatusText(status), true);
                sendStatusUpdate();
            }

            @Override
            public int getState() {
                // Reports the category of the group at the head of the queue.
                return pendingCategories.get(0).get(0).category;
            }
        };
    }

    /**
     * Retry wait for the expansion path: pauses the remote download, takes the next interval and
     * ticks once per second, refreshing notification and client unless status is 12.
     */
    void startRestartCountdown() {
        if (isRestartCounting) {
            Log.i(TAG, "already restart counting");
            return;
        }
        if (remoteService != null) {
            remoteService.requestPauseDownload();
        }
        isRestartCounting = true;
        elapsedTimeMs = 0;
        restartIntervalMs = getRestartInterval(restartIntervalMs);
        showForegroundNotification(13, progressValue, buildNotificationTitle(status), getStatusText(status), false);
        CountDownTimer waitTimer;
        waitTimer = new CountDownTimer(restartIntervalMs, 1000) {
            public void onTick(long millisUntilFinished) {
                elapsedTimeMs += 1000;
                if (status != 12) {
                    showForegroundNotification(13, progressValue, buildNotificationTitle(status), getStatusText(status), false);
                    sendStatusUpdate();
                }
            }

            // categoryIndex is decremented because startGoogleDownload increments it again, so the
            // position stays the same; the stub is reconnected before the restart.
            public void onFinish() {
                categoryIndex--;
                isRestartCounting = false;
                DownloadItem item = currentCategory.get(categoryIndex);

                if (status != 12) {
                    connectStub();
                    startGoogleDownload();
                }
            }
        }.start();
    }

    /**
     * Retry wait for the plain path; same timing as startRestartCountdown but without a remote
     * pause, and the end restarts the item with startDownload2 and counts a reconnect.
     */
    void startRestartCountdownAndRetry() {
        if (isRestartCounting) {
            Log.i(TAG, "already restart counting");
            return;
        }
        isRestartCounting = true;
        elapsedTimeMs = 0;
        restartIntervalMs = getRestartInterval(restartIntervalMs);
        showForegroundNotification(13, progressValue, buildNotificationTitle(status), getStatusText(status), false);
        CountDownTimer waitTimer;
        waitTimer = new CountDownTimer(restartIntervalMs, 1000) {
            public void onTick(long millisUntilFinished) {
                elapsedTimeMs += 1000;
                if (status != 12) {
                    showForegroundNotification(13, progressValue, buildNotificationTitle(status), getStatusText(status), false);
                    sendStatusUpdate();
                }
            }

            public void onFinish() {
                // Undoes the increment of the failed start: if item 1 failed, categoryIndex goes
                // from 2 to 1, item 1 restarts and the index is 2 again.
                categoryIndex--;
                isRestartCounting = false;

                addReconnectCount2();

                DownloadItem item = currentCategory.get(categoryIndex);
                if (status != 12) {
                    startDownload2(item.url, item.filePath, item.category, downloadCallback);
                }
            }
        }.start();
    }

    /**
     * The elapsed time is now minus the start time stored by startDownload2, divided by 1000; both
     * stored counters are reset afterwards so the next map download records a fresh start.
     */
    void uploadMapSuccessLog(Context context, String mapFolderPath, boolean isAfterReset) {
        long mapDownloadStartTime = NaviSettings.DownloadState.getDownloadMapElapsedTime(context);
        long aliveMinutes = (System.currentTimeMillis() - mapDownloadStartTime) / 1000;
        NaviKingTrackingUploader.TrackingUploads.uploadDownloadMapSuccess2(context, NaviSettings.DownloadState.getReconnectCount(context), aliveMinutes, mapFolderPath, isAfterReset);
        NaviSettings.DownloadState.setReconnectCount(context, 0);
        NaviSettings.DownloadState.setDownloadMapElapsedTime(context, 0L);
        DebugLog.logDebug(DEBUG, TAG, "uploadLogWhileDownloadMapSuccess");
    }

    /**
     * Persisted retry count; startDownload2 records a new start time only while it is 0 or less,
     * so retries keep the original start time.
     */
    void addReconnectCount2() {
        int count = NaviSettings.DownloadState.getReconnectCount(getApplicationContext());
        NaviSettings.DownloadState.setReconnectCount(getBaseContext(), ++count);
        DebugLog.logDebug(DEBUG, TAG, "addReconnectCount() lastReconnectCount:" + count);
    }

    /**
     * Asks the client with code 4 to close; nothing restarts here.
     */
    void restartApplication2() {
        try {
            DebugLog.logDebug(DEBUG, TAG, "restartApplication() send to client DownloadService.MSG_CLOSE_APP");
            Message msg = Message.obtain(null, 4);
            if (clientMessenger != null) {
                clientMessenger.send(msg);
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    // 程式結束顯示地圖/語音更新視窗
    private void showDownloadFinishDialog() {
        // Without overlay permission a service cannot show a dialog, so the restart notification
        // (id 254) is posted instead, and also when the window token is refused.
        sendAlreadyDownloadFlag(true);
        if (!PermissionManager.hasOverlayPermission(this)) {
            showRestartNotification();
            return;
        }
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.dialog_download_db_finish_title);
            alertDialog.setMessage(getString(R.string.dialog_download_db_finish_msg));
            // The restart button schedules a relaunch through AlarmManager; the other button only
            // dismisses.
            alertDialog.setPositiveButton(R.string.dialog_download_db_finish_btn_restart, (dialog, which) -> {
                sendAlreadyDownloadFlag(true);
                scheduleRestart();
                dialog.dismiss();
            });
            alertDialog.setNegativeButton(R.string.dialog_download_db_finish_btn_next_time, (dialog, which) -> {
                dialog.dismiss();
                sendAlreadyDownloadFlag(true);
            });
            AlertDialog dialog = alertDialog.create();
            Window dialogWindow = dialog.getWindow();
            // A service has no activity window, so the dialog uses the overlay window type on
            // Android O and later and the system alert type before.
            dialogWindow.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.setCancelable(false);
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            showRestartNotification();
        }
    }

    //clear ntf
    public void clearNotification(boolean remove) {
        // Cancels id 255, the id used by every foreground progress notification.
        stopForeground(remove);
        DebugLog.logDebug(DEBUG, TAG, "clear Notification");
        NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notiManager.cancel(255);
    }

    //clear ntf
    public void clearRestartNotification() {
        // Id 254 is separate from the progress notification, so clearNotification leaves it in
        // place.
        DebugLog.logDebug(DEBUG, TAG, "clearRestartNotification");
        NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notiManager.cancel(254);
    }

    // 生成Notification bar
    public void showForegroundNotification(int notificationType, float progress, String title, String text, boolean isInfinite) {
        // Each call re-enters the foreground with id 255, replacing the previous content rather
        // than adding a notification.
        NotificationCompat.Builder noti = NotificationHelper.buildDownloadProgressNotification(this, notificationType, progress, title, text, isInfinite);
        startForeground(255, noti.build());
    }


    public void showRestartNotification() {
        DebugLog.logDebug(DEBUG, TAG, "show showRestartNotification");
        NotificationCompat.Builder builder = NotificationHelper.buildDbFinishNotification(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(254, builder.build());
    }

    // 停止下載
    void stopDownload(boolean mNtf) {
        // The flag decides both whether status 12 is set and pushed and whether the notification
        // is removed; the call always ends by stopping the service and killing the process.
        DebugLog.logDebug(DEBUG, TAG, "stop()");
        if (downloadTask != null) {
            downloadTask.cancel(true);
            DebugLog.logDebug(DEBUG, TAG, "mDownloader.cancel(true)");
        }
        isDownloading = false;
        if (mNtf) {
            status = 12;
            sendStatusUpdate();
        }
        showForegroundNotification(12, progressValue, buildNotificationTitle(status), getStatusText(status), true);
        clearNotification(mNtf);
        stopGoogleDownload2();
        stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Builds the title from a position and the group size: with categoryIndex 2 in a group of 3 it
     * ends in "2/3)"; unzip states use unzipIndex instead. Empty when no group is active.
     */
    String buildNotificationTitle(int status) {
        if (currentCategory == null) {
            return "";
        }
        int shownIndex = categoryIndex;
        int shownTotal = currentCategory.size();
        switch (status) {
            // unzip states count by unzip index
            case 3:
            case 4:
            case 5:
                shownIndex = unzipIndex;
                break;
        }
        String category;
        category = currentCategory.get(0).category == 7 ?
                getString(R.string.download_vr_data_title)
                : getString(R.string.download_naviking_map_data_title);
        return category + shownIndex + "/" + shownTotal + ")";
    }

    /**
     * Unlisted codes give an empty string; 1 and 4 append the progress text, and 13 shows the
     * remaining wait in seconds, such as 60000 - 15000 giving "45".
     */
    String getStatusText(int status) {
        String statusTxt = "";
        switch (status) {
            case 0:
                statusTxt = getString(R.string.download_status_start_download);
                break;
            case 1:
                statusTxt = getString(R.string.download_status_downloading) + getProgressText();
                break;
            case 2:
                statusTxt = getString(R.string.download_status_finish);
                break;
            case 3:
                statusTxt = getString(R.string.download_status_start_unzip);
                break;
            case 4:
                statusTxt = getString(R.string.download_status_unziping) + getProgressText();
                break;
            case 5:
                statusTxt = getString(R.string.download_status_unzip_finish);
                break;
            case 6:
                statusTxt = getString(R.string.download_status_unzip_fail_empty_not_enough);
                break;
            case 7:
                statusTxt = getString(R.string.download_status_unzip_fail);
                break;
            case 8:
                statusTxt = getString(R.string.download_status_delete_current_map_data);
                break;
            case 9:
                statusTxt = getString(R.string.download_status_move_map_data_to_sd);
                break;
            case 10:
                statusTxt = getString(R.string.download_status_delete_temp_data);
                break;
            case 11:
                statusTxt = getString(R.string.download_status_all_done);
                break;
            case 12:
                statusTxt = getString(R.string.download_status_strop);
                break;
            case 13:
                statusTxt = getString(R.string.ui_download_fail_server_busy_hint, String.valueOf((restartIntervalMs - elapsedTimeMs) / 1000));
                break;
            case 14:
                statusTxt = getString(R.string.ui_download_fail_io_exception_hint);
                break;
        }
        return statusTxt;
    }

    /**
     * One decimal, rounded: 42.56 becomes "42.6%".
     */
    String getProgressText() {
        return "" + String.format("%3.1f", progressValue) + "%";
    }

    /**
     * Category 7 sets the voice new-data flag; category 0 sets the map flag and clears the
     * map-downloading flag; any other category changes nothing.
     */
    void applyMapState(int category, boolean isUpdateSuccess) {
        if (category == 7) {
            NaviSettings.DbUpdateState.setHasNewVrData(this, isUpdateSuccess);
        } else if (category == 0) {
            NaviSettings.DbUpdateState.setHasNewMapData(this, isUpdateSuccess);
            NaviSettings.DownloadType.setDownloadingMapDb(this, false);
        }
    }

    /**
     * Voice groups check for existing voice files and map groups for a non-empty stored map
     * version; every other category returns false, so its extraction is followed by the copy task.
     */
    boolean isCategoryAvailable(int category) {
        if (category == 7) {
            return VoiceHelper.hasVoiceFiles(this);
        } else if (category == 0) {
            String mapVersion = MapState.readMapVersion(this);
            return mapVersion != null && mapVersion.length() > 0;
        } else {
            return false;
        }
    }

    /**
     * Only the finished-category counter is reset. The per-category indices are reset in
     * startDownloadFromCurrent. A start while a download runs changes nothing.
     */
    void resetIndexAndDownload(Message msg) {
        // The msg argument is not read.
        if (isDownloading) {
            return;
        }
        currentItemIndex = 0;
        startDownloadFromCurrent();
    }

    /**
     * Resets the per-group lists and indices, then starts the first item; later items are started
     * from the finish callbacks.
     */
    void startDownloadFromCurrent() {
        DebugLog.logDebug(DEBUG, TAG, "setCurrentCategoryItemThenDownload()");
        if (pendingCategories == null || pendingCategories.size() <= 0 || pendingCategories.get(0) == null) {
            return;
        }
        currentCategory = pendingCategories.get(0);
        fileNames = new ArrayList<>();
        unzipPaths = new ArrayList<>();
        categoryIndex = 0;
        unzipIndex = 0;
        if (pendingCategories != null && pendingCategories.get(0) != null) {
            DownloadItem item = currentCategory.get(categoryIndex);
            // One copy task per group, built from the first item's source, target and file paths.
            copyTask = new ServiceHandler(this, item.sourcePath, item.targetPath, item.filePath, expansionCallback);
            DebugLog.logDebug(DEBUG, TAG, "currentItem.mCategory:" + item.category);
            DebugLog.logDebug(DEBUG, TAG, "mIsUseGoogleExpansion:" + useGoogleExpansion);
            if (item.category == 0 && useGoogleExpansion) {
                startGoogleDownload();
            } else {
                startDownload2(item.url, item.filePath, item.category, downloadCallback);
            }
        }
    }

    /**
     * categoryIndex is incremented before the start so it counts started items; the map start time
     * is recorded only on a first attempt, when the persisted reconnect count is 0 or less.
     */
    void startDownload2(String url, String filePath, int category, DownloadTask.DownloadListener listener) {
        Log.i(TAG, "startDownload() url:" + url + ",current CategoryIndex:" + categoryIndex);
        categoryIndex++;
        if (category == 0 && NaviSettings.DownloadState.getReconnectCount(getApplicationContext()) <= 0) {
            NaviSettings.DownloadState.setReconnectCount(getApplicationContext(), 0);
            NaviSettings.DownloadState.setDownloadMapElapsedTime(getApplicationContext(), System.currentTimeMillis());
        }

        downloadTask = new DownloadTask(this, filePath, downloadCallback);
        downloadTask.setResumeDownloadMode2((category == 0));
        downloadTask.setResumeDownloadMode2(true);

        // Each task runs on a newly created cached thread pool, so downloads are not serialized by
        // a shared executor.
        downloadTask.executeOnExecutor(Executors.newCachedThreadPool(), url);
        isDownloading = true;
    }

    /**
     * Pushes code 11 with the category under cleanClientUpdateFlag.
     */
    void sendCleanClientUpdateFlag(int state) {
        Message msg = Message.obtain(null, 11);
        Bundle bundle = new Bundle();
        bundle.putInt("cleanClientUpdateFlag", state);
        msg.setData(bundle);
        try {
            if (clientMessenger != null) {
                clientMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes code 9 with the full state bundle plus the flag.
     */
    void sendAlreadyDownloadFlag(boolean alreadyDownloadFlag) {
        Message msg = Message.obtain(null, 9);
        Bundle bundle = buildStateBundle();
        bundle.putBoolean("alreadyDownloadFlag", alreadyDownloadFlag);
        msg.setData(bundle);
        try {
            if (clientMessenger != null) {
                clientMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    boolean isCurrentDownloadMap() {
        // currentCategory still points at the group just finished, because the queue is empty and
        // no new group was set.
        boolean isMapData = currentCategory != null && currentCategory.get(0).category == 0;
        DebugLog.logDebug(DEBUG, TAG, "download finish, isCurrentDownloadMap:" + isMapData);
        return isMapData;
    }

    void onAllCategoriesDone() {
        // one category done (can be one or multiple item)
        currentItemIndex++; // # of categories already downloaded (success)
        pendingCategories.remove(0); // remove the finished category, leaving only not-yet-downloaded
        if (pendingCategories.size() > 0) { // continue with the next category
            startDownloadFromCurrent();
        } else { // all downloads finished
            // Status 11 marks the whole queue as done; isDownloading is cleared only here, not
            // between groups.
            status = 11;
            showForegroundNotification(11, progressValue, buildNotificationTitle(status), getStatusText(status), true);
            boolean isNewMapOrVr = NaviSettings.DbUpdateState.hasNewMapData(this) || NaviSettings.DbUpdateState.hasNewVrData(this);
            if (isNewMapOrVr) {
                showDownloadFinishDialog(); // vr or map update
            } else {
                // Here the flag is always false; after a map job the client is also asked to
                // close.
                sendAlreadyDownloadFlag(isNewMapOrVr);
                if (isCurrentDownloadMap()) {
                    restartApplication2();
                }
            }
            isDownloading = false;
        }
    }

    /**
     * The value is floored to one decimal: 42.97 becomes 42.9, 429 % 10 is 9, false; 43.05 becomes
     * 43.0, 430 % 10 is 0, true.
     */
    boolean isProgressStep(Float value) {
        BigDecimal bigDecimal = new BigDecimal(value.floatValue());
        BigDecimal setScale = bigDecimal.setScale(1, BigDecimal.ROUND_FLOOR);

        return (setScale.floatValue() * 10) % 10 == 0; // true when the value rounded down to one decimal is a whole number
    }

    /**
     * The launch activity fires 100 ms later on the wall clock; the request code comes from the
     * current time so each call gets its own PendingIntent, and the flags clear the existing task
     * so the app starts fresh.
     */
    void scheduleRestart() {
        //restart service
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int PENDING_INTENT_REQUEST_CODE = (int) System.currentTimeMillis();
        int PENDING_INTENT_FLAG = PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent restartIntent = PendingIntent.getActivity(this, PENDING_INTENT_REQUEST_CODE, intent, PENDING_INTENT_FLAG);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
    }

    /********************************************************
     * google expansion
     ********************************************************/

    void connectStub() {
        // The old stub is disconnected first so only one connection stays registered.
        if (downloaderStub != null) {
            downloaderStub.disconnect(this);
        }
        downloaderStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
        if (null != downloaderStub) {
            downloaderStub.connect(this);
        }
    }

    /**
     * Library callback once the stub connects: builds the proxy and registers the stub's Messenger
     * so state and progress come back to this service.
     */
    @Override
    public void onServiceConnected(Messenger m) {
        DebugLog.logDebug(DEBUG, TAG, "onServiceConnected");
        remoteService = DownloaderServiceMarshaller.CreateProxy(m);
        remoteService.onClientUpdated(downloaderStub.getMessenger());
    }

    /**
     * Active states report a start, completion runs the finish path, pauses and failures start the
     * retry countdown with status 13, a pause by request is resumed at once, and a missing SD card
     * reports status 14 and code 17 without stopping.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        DebugLog.logDebug(DEBUG, TAG, "onDownloadStateChanged newState:" + newState);
        switch (newState) {
            case IDownloaderClient.STATE_FETCHING_URL:
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_DOWNLOADING:
                if (isRestartCounting) {
                    DebugLog.logDebug(DEBUG, TAG, "wait for counting finished");
                    break;
                }
                isDownloading = true;
                googleDownloadCallback.onDownloadStarted();
                break;
            case IDownloaderClient.STATE_COMPLETED:
                googleDownloadCallback.onDownloadFinished("IDownloaderClient.STATE_COMPLETED google expansion", true);
                break;
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
                if (isRestartCounting) {
                    DebugLog.logDebug(DEBUG, TAG, "STATE_PAUSED_NETWORK_UNAVAILABLE  wait for counting finished");
                    break;
                }
                status = 13;
                startRestartCountdown();
                sendStatusUpdate();
                break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                // While counting, the pause requested by startRestartCountdown is left alone so
                // the download stays paused until the timer ends.
                if (isRestartCounting) {
                    DebugLog.logDebug(DEBUG, TAG, "STATE_PAUSED_BY_REQUEST  wait for counting finished");
                    break;
                }
                if (remoteService != null) {
                    DebugLog.logDebug(DEBUG, TAG, "mRemoteService.requestContinueDownload()");
                    remoteService.requestContinueDownload();
                }
                break;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                status = 14;
                notifyClientStatus17();
                break;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Percent of the overall expansion download: 25 of 200 bytes gives 12.5.
        float downloadingPercent = ((float) progress.mOverallProgress / progress.mOverallTotal) * 100;
        googleDownloadCallback.onProgressChanged(Float.valueOf(downloadingPercent));

        // Every map group's first item gets the library's total size and the list is pushed once
        // per such group.
        if (checkMapSizeFlag) {
            long mapTotalSize = ExpansionFileHelper.getMainFileTotalSize2(this);
            if (mapTotalSize != 0 && downloadCategories != null) {
                for (ArrayList<DownloadItem> data : downloadCategories) {
                    if (data.get(0).category == 0) {
                        Log.i(TAG, "checkMapSize(), data.get(0).mSize:" + data.get(0).size);
                        data.get(0).size = mapTotalSize;
                        sendUpdateResultListToClient2();
                    }
                }
            }
        }
    }

    /**
     * Pausing and disconnecting happen only when the proxy exists; otherwise only a log line is
     * written.
     */
    void stopGoogleDownload2() { // use google download service

        if (remoteService != null) {
            remoteService.requestPauseDownload();
            if (downloaderStub != null) {
                downloaderStub.disconnect(this);
            }
            DebugLog.logDebug(DEBUG, TAG, "stopGoogleDownload()");
        } else {
            DebugLog.logDebug(DEBUG, TAG, "stopGoogleDownload() fail");
        }
    }

    /**
     * Maps the previous interval to the next: -1 gives 30000, 30000 gives 60000, anything else
     * gives 120000.
     */
    int getRestartInterval(int timerover) {
        switch (timerover) {
            case -1:
                timerover = RESTART_INTERVAL_0;
                break;
            case RESTART_INTERVAL_0:
                timerover = RESTART_INTERVAL_1;
                break;
            default:
                timerover = RESTART_INTERVAL_MORE;
                break;
        }
        return timerover;
    }

}
