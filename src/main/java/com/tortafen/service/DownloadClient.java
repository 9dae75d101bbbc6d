/*
 * Client side of a Messenger link to DownloadService. It binds to the service, wraps the returned
 * binder in serviceMessenger, and sends numbered requests whose replyTo points at replyHandler.
 * Replies copy progress fields into static state and go on to the single EventListener. List
 * replies are converted from DownloadItem to DownloadItemInfo and stored in categoryList. No
 * request reaches the service until onServiceConnected has run, because sendMessage drops every
 * message while serviceMessenger is null. Callers share the instance returned by getInstance.
 */
package com.tortafen.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.tortafen.model.category.DownloadItem;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.EventListener;
import com.tortafen.utility.MapState;
import com.tortafen.utility.download.DownloadItemInfo;

import java.util.ArrayList;

public class DownloadClient {
    private static String TAG = DebugLog.downloadServiceTag;
    private static boolean verboseLog = DebugLog.verbose;
    private Messenger serviceMessenger;
    private Messenger replyMessenger;
    private boolean connected;
    private Context boundContext;
    /**
     * These fields are static, so they are shared by every instance; replyHandler is what writes
     * them from service replies.
     */
    private static int status;
    private static int unzipIndex;
    private static int downloadingItemIndex;
    private static int categoryIndex;
    private static boolean isDownloading;
    /**
     * Set by startDownload and startUpdateDownload when their request goes out; cleared by replies
     * 3, 4, 9 and 17 or by clearWaitingResponse.
     */
    private static boolean waitingResponse;
    private static boolean alreadyDownloaded;
    private static float progressValue;

    /**
     * Stays null until a what-5 or what-16 reply carries a non-null "downloadArray"; each such
     * reply replaces the whole list.
     */
    ArrayList<ArrayList<DownloadItemInfo>> categoryList;

    static DownloadClient instance;

    public EventListener listener;

    /**
     * Creates the instance on the first call; the null check has no locking around it.
     */
    public static DownloadClient getInstance() {
        if (instance == null) {
            instance = new DownloadClient();
        }
        return instance;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * created this client.
     */
    private Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Status report. If a key is missing, Bundle returns 0 or false for it. Status 12
                // goes to onAllFinished and every other value goes to onStatusChanged.
                case 0:
                    unzipIndex = msg.getData().getInt("mUnzipIndex");
                    downloadingItemIndex = msg.getData().getInt("mDownloadingItemIndex");
                    categoryIndex = msg.getData().getInt("mCategoryIndex");
                    status = msg.getData().getInt("mStatus");
                    progressValue = msg.getData().getFloat("progressValue");
                    isDownloading = msg.getData().getBoolean("isDownloading");

                    if (listener != null) {
                        if (status == 12) {
                            listener.onAllFinished(status, msg.getData());
                        } else {
                            listener.onStatusChanged(status, msg.getData());
                        }
                    }
                    break;
                // Sets status to 12 but reports it through onStatusChanged, not onAllFinished.
                case 3:
                    status = 12;
                    waitingResponse = false;
                    if (listener != null) {
                        listener.onStatusChanged(status, msg.getData());
                    }
                    break;
                // Status keeps the last reported value, and that value is what onError receives.
                case 4:
                    waitingResponse = false;
                    if (listener != null) {
                        listener.onError(status, msg.getData());
                    }
                    break;
                case 5:
                    updateResultList2(msg.getData());
                    break;
                // The service names a category whose map mode flag should be cleared; see
                // clearUpdateFlag.
                case 11:
                    int requestCode = msg.getData().getInt("cleanClientUpdateFlag");
                    clearUpdateFlag(requestCode);
                    break;
                // The list is rebuilt before the listener runs, so getCategoryList already returns
                // the new data inside the callback.
                case 16:
                    updateResultList2(msg.getData());
                    if (listener != null) {
                        listener.onDownloadListUpdated(status, msg.getData());
                    }
                    break;
                // Also clears connected, so isConnected returns false even though the binding
                // itself is not released.
                case 17:
                    isDownloading = false;
                    connected = false;
                    waitingResponse = false;
                    status = 14;
                    if (listener != null) {
                        listener.onAllCanceled(status);
                    }
                    break;
                // The pause request goes out only when a listener is set.
                case 9:
                    alreadyDownloaded = msg.getData().getBoolean("alreadyDownloadFlag");
                    waitingResponse = false;
                    if (listener != null) {
                        listener.onAlreadyDownloaded(status, msg.getData());
                        requestPauseDownload();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Once connected, this creates both messengers and asks for status at once, so the first
     * status reply fills the static fields.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            serviceMessenger = new Messenger(service);
            replyMessenger = new Messenger(replyHandler);
            requestStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only serviceMessenger is cleared. replyMessenger stays set, so startDownload still
            // passes its null check, but sendMessage drops the request.
            serviceMessenger = null;
        }
    };

    /**
     * Category 7 disables offline mode and 0 disables recording mode; any other value is only
     * logged.
     */
    void clearUpdateFlag(int category) {
        Log.i(TAG, "cleanClientUpdateHelperFlag(), category:" + category);
        if (category == 7) {
            MapState.disableOfflineMode();
        } else if (category == 0) {
            MapState.disableRecordingMode();
        }
    }

    public ArrayList<ArrayList<DownloadItemInfo>> getCategoryList() {
        return categoryList;
    }

    public void requestDownloadList() {
        Message msg = Message.obtain(null, 15);
        msg.replyTo = replyMessenger;
        sendMessage(msg);
    }

    /**
     * setClassLoader lets the serialized DownloadItem classes resolve when the bundle is read. If
     * the bundle is null or "downloadArray" is missing, categoryList is left unchanged. Example:
     * [[a, b], [c]] becomes two sublists holding 2 and 1 DownloadItemInfo, each copying the same
     * seven fields.
     */
    void updateResultList2(Bundle data) {
        Log.i(TAG, "updateResultList()");
        if (data == null) {
            Log.i(TAG, "no ResultList");
            return;
        }
        data.setClassLoader(getClass().getClassLoader());
        ArrayList<ArrayList<DownloadItem>> downLoadArray =
                (ArrayList<ArrayList<DownloadItem>>) data.getSerializable("downloadArray");
        if (downLoadArray == null) {
            return;
        }
        categoryList = new ArrayList<ArrayList<DownloadItemInfo>>();
        for (ArrayList<DownloadItem> categoryArrayList : downLoadArray) {
            ArrayList<DownloadItemInfo> subList = new ArrayList<DownloadItemInfo>();
            for (DownloadItem io : categoryArrayList) {
                subList.add(new DownloadItemInfo(io.name,
                        io.totalSize,
                        io.downloadedSize,
                        io.fileName,
                        io.filePath,
                        io.version,
                        io.status));
            }
            categoryList.add(subList);
        }
    }

    public void requestCancel() {
        Message msg = Message.obtain(null, 14);
        msg.replyTo = replyMessenger;
        sendMessage(msg);
    }

    public void requestStatus() {
        Message msg = Message.obtain(null, 7);
        msg.replyTo = replyMessenger;
        sendMessage(msg);
    }

    /**
     * The local flags are cleared before sending. No replyTo is attached, so the service has no
     * messenger to answer on.
     */
    public void requestReset() {
        connected = false;
        isDownloading = false;
        sendMessage(Message.obtain(null, 10));
    }

    public void requestResume() {
        Message msg = Message.obtain(null, 6);
        msg.replyTo = replyMessenger;
        sendMessage(msg);
    }

    public void requestPauseDownload() {
        Message msg = Message.obtain(null, 2);
        msg.replyTo = replyMessenger;
        sendMessage(msg);
    }

    public void clearAlreadyDownloadFlag() {
        alreadyDownloaded = false;
    }

    public boolean isAlreadyDownloaded() {
        return alreadyDownloaded;
    }

    /**
     * While unbound, messages are dropped without any log. A RemoteException is only logged, and
     * the message is not retried.
     */
    private void sendMessage(Message msg) {
        try {
            if (serviceMessenger != null) {
                serviceMessenger.send(msg);
                Log.i(TAG, "DownloadServiceMessenger sendMessage");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.i(TAG, "DownloadServiceMessenger sendMessage fail");
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * A started service keeps running after every binding is released, which bindDownloadService
     * relies on because it binds with flags 0.
     */
    public void startDownloadService(Context context) {
        context.startService(new Intent(context, DownloadService.class));
        Log.i(TAG, "mMessenger startService");
    }

    public void bindDownloadService(Context context) {
        // connected holds the result of bindService, which can be true before onServiceConnected
        // runs. With flags 0 the service must also be started.
        // A binding made from another context is released first, so only one stays.
        unbindDownloadService(boundContext);
        connected = context.bindService(new Intent(context, DownloadService.class),
                serviceConnection, 0);
        boundContext = context;
        Log.i(TAG, "mMessenger bindService");
    }

    /**
     * Releases the binding made from this context. The started service keeps running, and
     * serviceMessenger stays set, so a running download still reports to this client.
     */
    public void unbindDownloadService(Context context) {
        // The contexts are compared by identity, so null or any other context does nothing.
        if (context != null && context == boundContext) {
            context.unbindService(serviceConnection);
            boundContext = null;
        }
    }

    /**
     * The intent carries an action and an extra, and stopService delivers the stop request to the
     * started service.
     */
    public void stopDownloadService(Context context) {
        android.content.Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.tortafen.service.DownloadService.stop");
        intent.putExtra("test", "1");
        context.stopService(intent);
    }

    /**
     * Sends what 1 with the nested per-category list. Messages sent through one Messenger reach
     * the target Handler in order, so the service handles this start request before the resume
     * that follows.
     */
    public void startDownload(Context context, ArrayList<ArrayList<DownloadItem>> downLoadArray) {
        if (replyMessenger != null) {
            waitingResponse = true;
            alreadyDownloaded = false;
            Message msg = Message.obtain(null, 1);
            Bundle data = new Bundle();
            data.putSerializable("downloadArray", downLoadArray);
            msg.setData(data);
            msg.replyTo = replyMessenger;
            sendMessage(msg);
        } else {
            Log.e(TAG, "mMessenger is null");
        }

        // This runs whichever branch was taken above, so a resume is sent even when the start
        // request was skipped.
        requestResume();
    }

    /**
     * Same sequence as startDownload, but with request code 12.
     */
    public void startUpdateDownload(Context context, ArrayList<ArrayList<DownloadItem>> downLoadArray) {
        if (replyMessenger != null) {
            waitingResponse = true;
            alreadyDownloaded = false;
            Message msg = Message.obtain(null, 12);
            Bundle data = new Bundle();
            data.putSerializable("downloadArray", downLoadArray);
            msg.setData(data);
            msg.replyTo = replyMessenger;
            sendMessage(msg);
        } else {
            Log.e(TAG, "mMessenger is null");
        }
        requestResume();
    }

    public void requestCancelUnzip() {
        Message msg = Message.obtain(null, 3);
        msg.replyTo = replyMessenger;
        sendMessage(msg);
    }

    public int getDownloadingItemIndex() {
        return downloadingItemIndex;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public boolean isWaitingResponse() {
        return waitingResponse;
    }

    public void clearWaitingResponse() {
        waitingResponse = false;
    }

    public void setListener(EventListener eventListener) {
        this.listener = eventListener;
    }
}
