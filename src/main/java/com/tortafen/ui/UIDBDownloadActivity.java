/*
 * Runs the map data download screen. It fetches the list of downloadable data groups and lets the
 * user tick groups. It then checks login, network and free space, picks a download mode and a
 * storage location through dialogs, may play a video ad, and hands the resulting request lists to
 * a DownloadClient that does the transfer. initialize either reattaches to a client that is
 * already downloading (loadServiceList, retried through a Handler) or starts and binds the
 * service, builds the task, unzip and file-copy callbacks, and asks the DownloadManager for
 * updates. categoryList backs the list widget, selectedItems holds clones of the ticked groups and
 * is drained by startDownloadTasks, and downloadQueue is popped one item at a time by onNextItem.
 * Progress comes back through an EventListener whose status codes set the row text, the action
 * button and the viewFlipper page.
 */
package com.tortafen.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.tortafen.AppFlags;
import com.tortafen.OpeningActivity;
import com.tortafen.ads.api.AdLauncher;
import com.tortafen.ads.api2.AdBanner;
import com.tortafen.ads.api2.AdDialogListener;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.api.device.DirectoryUtils;
import com.tortafen.api.device.ProgressDialogs;
import com.tortafen.model.LocalkingMemberInfo;
import com.tortafen.model.MemberInfo;
import com.tortafen.model.category.DownloadRequest;
import com.tortafen.voice.VoiceResources;
import com.tortafen.n5.download.DBListViewWidget;
import com.tortafen.n5.vr.FileHelper;
import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.naviking.std.R;
import com.tortafen.service.DownloadClient;
import com.tortafen.service.DownloadService;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.EventListener;
import com.tortafen.utility.FileCopyTask;
import com.tortafen.utility.ImageLoadTask;
import com.tortafen.utility.MapState;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviKingTrackingUploader;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.PermissionManager;
import com.tortafen.utility.download.DownloadItem;
import com.tortafen.utility.download.DownloadManager;
import com.tortafen.utility.download.DownloadTask;
import com.tortafen.utility.expansion.ExpansionFileHelper;
import com.tortafen.utility.zip.ZipExtractTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Works on fields inherited from BaseActivity2 (categoryList, listView, actionButton, viewFlipper,
 * selectedItems, downloadQueue, downloadManager, currentItem, updateType, launchType), so the
 * superclass must have set up those views before initialize and setupListeners run.
 */
public class UIDBDownloadActivity extends BaseActivity2 {
    /**
     * Counts failed attempts by loadServiceList to read a non-empty list from the client;
     * initialize resets it to 0, so the retry budget starts fresh each time the screen is
     * initialized.
     */
    int retryCount;
    boolean isLoaded;
    /**
     * Singleton client taken in initServiceConnection; most methods call it without a null check,
     * so they rely on initialize having run first.
     */
    DownloadClient downloadService;
    /**
     * Created in initServiceConnection with the no-argument constructor, so it posts to the looper
     * of the thread that runs initialize; its only use is the delayed retry in loadServiceList.
     */
    Handler handler;
    /**
     * With 5 attempts and a 1000 ms delay, loadServiceList tries at most five times: the fifth
     * failure makes retryCount 5, which is not below 5, so the failure page shows after about four
     * seconds of waiting.
     */
    final int maxRetryCount = 5;
    final int retryDelayMs = 1000;

    /**
     * Kept in a field and passed to the client in registerDownloadListener; onDestroy detaches it
     * by passing null instead.
     */
    EventListener downloadListener;

    /**
     * Filled by the ad listener's onDialogShown so that onDestroy can dismiss an ad dialog that is
     * still on screen.
     */
    Dialog adDialog;

    @Override
    protected void onResume() {
        super.onResume();
        requestOverlayPermissionIfNeeded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void requestOverlayPermissionIfNeeded(){
        // Requires both a missing overlay permission and API level 23 or higher; on older releases
        // the dialog is never shown, whatever the check returns.
        if (!PermissionManager.hasOverlayPermission(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            showOverlayPermissionDialog();
        }
    }

    private void showOverlayPermissionDialog(){
        // The request code 200 is the one onActivityResult matches to report whether the
        // permission was granted.
        DialogInterface.OnClickListener settingsClick = (dialog, which) -> {
            Intent intent = PermissionManager.buildOverlayPermissionIntent(this);
            startActivityForResultSafely(intent, 200);
        };
        // Declining ends this activity instead of letting the download screen continue without the
        // permission.
        DialogInterface.OnClickListener cancelClick = (dialog, which) -> {
            finish();
        };
        DialogUtils.createContactPermissionDialogAlt(this, R.string.need_overlay_permission_for_dialg, settingsClick, cancelClick).show();

    }

    @Override
    public void initialize() {
        // Preloads the ad before the download logic starts, so showAdBeforeDownload can show it
        // later with the same member ids.
        initAds();
        retryCount = 0;
        isLoaded = false;
        // Must run before resumeOrStartDownload, which dereferences downloadService and handler
        // straight away.
        initServiceConnection();
        resumeOrStartDownload();
    }

    void registerDownloadListener() {
        // Translates the client's status bundles into list, button and page changes. It is
        // registered only after the list widget has reported ready, because every branch indexes
        // categoryList and drives listView.
        downloadListener = new EventListener() {
            @Override
            public void onStatusChanged(final int eventMsg, Bundle result) {
                final int mCurrentTimeIntervalSec = result.getInt("mCurrentTimeIntervalSec");
                final int mDownloadingItemIndex = result.getInt("mDownloadingItemIndex");
                final int mUnzipIndex = result.getInt("mUnzipIndex");
                final int mCategoryIndex = result.getInt("mCategoryIndex");
                final int mStatus = result.getInt("mStatus");
                final float mProgressValue = result.getFloat("progressValue");
                boolean mIsDownloading =  result.getBoolean("isDownloading");
                // Acts only while the client reports downloading with valid group and item indexes
                // and a non-empty group; bundles that lack these keys read as 0 or false, and a
                // false downloading flag skips the update entirely.
                if (mIsDownloading && mDownloadingItemIndex != -1 && mCategoryIndex != -1
                        && !categoryList.isEmpty() && !categoryList.get(mDownloadingItemIndex).isEmpty()) {

                    // Items left in the current group: for a group of 4 with mCategoryIndex 1 this
                    // gives 3. The unzip count below uses mUnzipIndex the same way.
                    int vrcurrentTotal = categoryList.get(mDownloadingItemIndex).size() - mCategoryIndex;
                    int vrcurrentUnzipTotal = categoryList.get(mDownloadingItemIndex).size() - mUnzipIndex;
                    // The item at mCategoryIndex becomes the current item, which the file-copy
                    // callback's getState later reads.
                    setCurrentDownloadItem(categoryList.get(mDownloadingItemIndex).get(mCategoryIndex));
                    listView.setCurrentItem(mDownloadingItemIndex);
                    listView.setTotalSize(categoryList.get(mDownloadingItemIndex).size());
                    listView.showNormalText();
                    switch (mStatus) {
                        case 0:
                        case 1:
                            // Statuses 0 and 1 both show the download progress, switch the screen
                            // to download state 2 and leave the action button visible so the user
                            // can stop.
                            setDownloadState(2);
                            listView.setProgressValueText(R.string.ui_download_ready_to);
                            listView.showVrIndex(categoryList.get(mDownloadingItemIndex).get(0).getCategory(), vrcurrentTotal);
                            listView.updateProgress(getString(R.string.download), mProgressValue);
                            actionButton.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            // During status 3 the progress restarts at 0 under the unzip label,
                            // and the button is hidden so the unzip cannot be interrupted from
                            // here.
                            listView.updateProgress(getString(R.string.download_ui_start_unzip), 0f);
                            actionButton.setVisibility(View.INVISIBLE);
                            break;
                        case 4:
                            listView.showVrIndex(categoryList.get(mDownloadingItemIndex).get(0).getCategory(), vrcurrentUnzipTotal);
                            listView.updateProgress(getString(R.string.ui_unzipping), mProgressValue);
                            actionButton.setVisibility(View.INVISIBLE);
                            break;
                        case 5:
                            listView.updateProgress(getString(R.string.download_status_unzip_finish), 100f);
                            actionButton.setVisibility(View.INVISIBLE);
                            break;
                        case 6:
                            listView.updateProgress(getString(R.string.download_status_unzip_fail_empty_not_enough), 100f);
                            actionButton.setVisibility(View.VISIBLE);
                            break;
                        case 7:
                            listView.updateProgress(getString(R.string.download_status_unzip_fail), 100f);
                            actionButton.setVisibility(View.VISIBLE);

                            // On unzip failure the partly extracted and temporary folders are
                            // wiped and the client is asked to reset before state 11 is set, so a
                            // later attempt starts from empty folders.
                            deleteCachedMapFiles();
                            downloadService.requestReset();
                            setDownloadState(11);
                            break;
                        case 8:
                            listView.updateProgress(getString(R.string.download_status_delete_current_map_data), 100f);
                            actionButton.setVisibility(View.INVISIBLE);
                            break;
                        case 9:
                            listView.updateProgress(getString(R.string.download_status_move_map_data_to_sd), 100f);
                            actionButton.setVisibility(View.INVISIBLE);
                            break;
                        case 10:
                            listView.updateProgress(getString(R.string.ui_download_done), 100f);
                            actionButton.setVisibility(View.INVISIBLE);
                            // Status 10 finishes an item; only update type 3 goes on to open the
                            // voice screen.
                            launchVrIfNeeded();
                            break;
                        case 11:
                            listView.updateProgress(getString(R.string.download_status_all_done), 100f);
                            actionButton.setVisibility(View.INVISIBLE);
                            DebugLog.logDebug(UIConfig.debugEnabled, "DBDownload", "DownloadService.NTF_STATUS_ALL_DONE");
                            // Page 2 of the flipper is the same page that onFinish and
                            // onNoNewVersion show.
                            viewFlipper.setDisplayedChild(2);
                            break;
                        case 13:
                            // The interval is divided by 1000 with integer division: 30000 becomes
                            // "30" and 1500 becomes "1".
                            String serverBusyHint = getResources().getString(R.string.ui_download_fail_server_busy_hint,
                                    String.valueOf(mCurrentTimeIntervalSec / 1000));
                            listView.setProgressValueText(serverBusyHint);
                            listView.showWarningText();
                            actionButton.setVisibility(View.VISIBLE);
                            break;
                        case 14:
                            String ioExceptionHint = getResources().getString(R.string.ui_download_fail_io_exception_hint);
                            listView.setProgressValueText(ioExceptionHint);
                            listView.showWarningText();
                            actionButton.setVisibility(View.VISIBLE);
                            // Setting a new click listener replaces the tag-driven one from
                            // setupListeners, so from here on the button only opens the IO error
                            // dialog until the activity is recreated.
                            actionButton.setText(getString(R.string.close));
                            actionButton.setOnClickListener(adInfoClickListener);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onDownloadError(int eventMsg, Bundle result) {
                // Shows the button and the cancel-or-skip dialog; the user's choice is handled by
                // confirmClickListener or skipClickListener.
                actionButton.setVisibility(View.VISIBLE);
                showRetryDialog();
            }

            @Override
            public void onEmptyList(int eventMsg, Bundle result) {
                // listview 無資料時,直接回上頁
                finish();
                OpeningActivity.startOpeningActivity(UIDBDownloadActivity.this);
            }

            @Override
            public void onFinish(int eventMsg, Bundle result) {
                DebugLog.logDebug(UIConfig.debugEnabled, "DBDownload", "DownloadService.onFinish");
                viewFlipper.setDisplayedChild(2);
            }

            @Override
            public void onListUpdated(int eventMsg, Bundle result) {
                // Takes the client's list only when its first group has at least one item;
                // otherwise the previous categoryList stays. The widget is not rebound here, so
                // later status events index the new list while the rows still show the old one.
                ArrayList<ArrayList<DownloadItem>> downloadItemList = (ArrayList) downloadService.getCategoryList();
                if (downloadItemList != null && downloadItemList.size() > 0 && !(downloadItemList.get(0) == null) && downloadItemList.get(0).size() > 0) {
                    categoryList = downloadItemList;
                }
            }

            @Override
            public void onIoException(int eventMsg) {
                // Same warning text and button takeover as status 14, but without the downloading
                // and index guard that status events pass through.
                String ioExceptionHint = getResources().getString(R.string.ui_download_fail_io_exception_hint);
                listView.setProgressValueText(ioExceptionHint);
                listView.showWarningText();
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getString(R.string.close));
                actionButton.setOnClickListener(adInfoClickListener);

            }
        };
        // Registration comes last, so the client never calls into a half-built listener.
        downloadService.setListener(downloadListener);
    }

    void launchVrIfNeeded() {
        // Update type 3 is the only type that opens the voice screen, built from the value
        // VoiceResources.ValueHolder currently holds.
        if (updateType == 3) {
            Intent och = VoiceHelper.createVoiceIntent(this, VoiceResources.ValueHolder.getValue());
            startActivity(och);
        }
    }

    /*
    *  Check update type for reset ui
    * */
    boolean hasUpdateItems() {
        // Looks only at the first item of each group. Once a category 7 item is found, the loop
        // keeps running but result is not evaluated again.
        boolean result = false;
        if (categoryList != null) {
            for (int i = 0; i < categoryList.size(); i++) {
                if (!result) {
                    result = isUpdateCategory(categoryList.get(i).get(0));
                }
            }
        }
        return result;
    }

    boolean hasBaseItems() {
        // Same scan as hasUpdateItems, but for category 0 items.
        boolean result = false;
        if (categoryList != null) {

            for (int i = 0; i < categoryList.size(); i++) {
                if (!result) {
                    result = isBaseCategory(categoryList.get(i).get(0));
                }
            }
        }
        return result;
    }

    void appendCompletionEntry() {
        // Appends one synthetic completion group after the real groups. It is used only when the
        // list holds a base or update group and no group already leads with category 10 or 11.
        if (categoryList != null) {
            boolean findBase = false;
            boolean findUpdate = false;
            boolean all_finish = true;

            for (int i = 0; i < categoryList.size(); i++) {

                // all_finish is cleared when any group already leads with category 10 or 11, which
                // keeps a second call from appending another completion group.
                if ((categoryList.get(i) != null && categoryList.get(i).size() > 0 && (categoryList.get(i).get(0).getCategory() == 10 || categoryList.get(i).get(0).getCategory() == 11)) || ((categoryList.get(i) == null && categoryList.get(i).size() == 0))) {
                    all_finish = false;
                }
                if (!findBase) {
                    findBase = isBaseCategory(categoryList.get(i).get(0));
                }
                if (!findUpdate) {
                    findUpdate = isUpdateCategory(categoryList.get(i).get(0));
                }
            }

            // listView must exist, and the list must contain a base or an update group; otherwise
            // nothing is appended.
            if (listView != null && ((findBase || findUpdate)) && all_finish) {
                ArrayList<DownloadItem> doneItemList = new ArrayList<>();
                DownloadItem doneItem = new DownloadItem();
                // Update type 3 marks the synthetic item 11 and every other type marks it 10. Both
                // values are skipped when startDownloadTasks builds requests.
                if (updateType == 3) {
                    doneItem.type = 11;
                } else {
                    doneItem.type = 10;
                }
                doneItemList.add(doneItem);
                categoryList.add(doneItemList);
            }
        }
    }


    /*
    * download folder path clean
    * */

    void deleteCachedMapFiles() {
        // Deletes the unzip and temp folders whole. The status 7 handler calls it right before
        // asking the client to reset.
        String unzipFolderPath = DataDirectoryHelper.TempPaths.getUnzipFolderPath(this);
        String tempFolderPath = DataDirectoryHelper.TempPaths.getTempFolderPath(this);
        DirectoryUtils.deleteRecursively(new File(unzipFolderPath));
        DirectoryUtils.deleteRecursively(new File(tempFolderPath));
    }

    /*
    * Ui list adjust by download status
    * */
    void refreshListSelection() {
        // Rebuilds row visibility for a download that was already running when the screen opened:
        // checkboxes go away and the rows of unfinished groups are shown.
        listView.hideCheckBoxes();

        int currentSelectIndex = downloadService.getDownloadingItemIndex();
        // Iterates over the widget's current child views and uses each index directly as a
        // categoryList index.
        for (int i = 0; i < listView.getChildCount(); i++) {
            // items not yet finished
            if (categoryList.get(i) == null || categoryList.get(i).size() <= 0
                    || categoryList.get(i).get(0).getCategory() != 10 && categoryList.get(i).get(0).getCategory() != 11) {
                listView.showItemViews(i);
            }
        }
        // When the running group is not the first one, row 0 is first drawn at 100 percent with
        // the finished text before the selection moves to the running group.
        if (!(currentSelectIndex == 0)) {
            listView.setCurrentItem(0);
            listView.updateProgress(getString(R.string.download_status_finish),100f);
        }
        listView.setCurrentItem(currentSelectIndex);
        // The total shown for the running row is the size of its group in categoryList.
        listView.setTotalSize(categoryList.get(currentSelectIndex).size());
    }

    void loadServiceList() {
        // Reads the list held by a client that is already downloading. Success fills the list
        // page; failure retries through the handler until maxRetryCount is reached.
        ArrayList<ArrayList<DownloadItem>> downloadItemList = (ArrayList) downloadService.getCategoryList();
        if (downloadItemList != null && downloadItemList.size() > 0 && !(downloadItemList.get(0) == null) && downloadItemList.get(0).size() > 0) {

            categoryList = downloadItemList;
            // Page 1 holds the list; the button is enabled before rows exist so the state set by
            // the caller is not left disabled.
            viewFlipper.setDisplayedChild(1);
            actionButton.setEnabled(true);
            appendCompletionEntry();
            // The listener is registered inside the ready callback, so status events never reach a
            // list widget whose rows are still being built.
            listView.setItems(categoryList, () -> {
                onListReady();
                if (downloadService.isDownloading()) {
                    refreshListSelection();
                    registerDownloadListener();
                }
            });
        } else {
            retryCount++;
            Log.i("DBDownload", "getServiceListCount:" + retryCount);
            if (retryCount < maxRetryCount) {
                // Each retry first asks the client to resume, giving it a chance to publish its
                // list before the next read one second later.
                downloadService.requestResume();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadServiceList();
                    }
                }, retryDelayMs);
            } else {
                Log.i("DBDownload", "con not get data from download-service");
                // Page 3 is the same page onNoResponse shows when the list query gets no answer.
                viewFlipper.setDisplayedChild(3);
            }
        }

    }

    void resumeOrStartDownload() {
        // A connected client that is still downloading means the screen is reattaching, so the
        // running list is read back instead of being queried again.
        if (downloadService.isConnected() && downloadService.isDownloading()) {

            // disable user click while downloading
            setDownloadState(2);
            loadServiceList();
        } else {
            // The service is started before it is bound, then the callbacks are built.
            // initDownloadCallbacks creates downloadManager through initDownloadHelper, and
            // requestDownloadList needs it.
            downloadService.startDownloadService(this);
            downloadService.bindDownloadService(this);
            initDownloadCallbacks();
            requestDownloadList();
        }
    }

    void initServiceConnection() {
        handler = new Handler();
        // The client is a singleton, so it and its waiting-response flag are shared with every
        // other user of DownloadClient.getInstance.
        downloadService = DownloadClient.getInstance();
        // A stale waiting-response flag would make startDownloadAfterAds refuse to start, so it is
        // cleared whenever no download is running.
        if (downloadService != null && !downloadService.isDownloading()) {
            downloadService.clearWaitingResponse();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the listener so the service stops calling into this destroyed activity, and
        // releases this activity's binding.
        if (downloadService != null) {
            downloadService.setListener(null);
            downloadService.unbindDownloadService(this);
        }

        // Any exception from dismissing the ad dialog is printed and swallowed, so super.onDestroy
        // still runs.
        try {
            if (adDialog != null) {
                adDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    void adjustAdHeight() {
        Point screenSize = AppUtils.getDisplaySize(this);
        // A third of the display height; on a display 1920 pixels tall the ad image becomes 640
        // pixels tall.
        int height = screenSize.y / 3;
        adImageView.getLayoutParams().height = height;
    }

    public String getAnalyticsCategory() {
        // The analytics category reported for this page is the string resource
        // ga_category_db_map_page_status.
        return getString(R.string.ga_category_db_map_page_status);
    }

    void showVideoAd(final AdBanner banner) {
        // Resizes the banner image, shows it and binds its click action; the image itself is
        // loaded in the background by ImageLoadTask.
        adjustAdHeight();
        adImageView.setVisibility(View.VISIBLE);
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A banner without a target does nothing when clicked, and its view is not
                // recorded.
                if (banner == null || banner.getTarget() == null) {
                    Log.e("DBDownload", "videoAdRealTime is null ");
                    return;
                }
                banner.recordView(UIDBDownloadActivity.this);
                // Banner type 2 calls AppUtils.launchApp, type 3 calls AppUtils.openExternalApp,
                // and any other type opens the target as a URL; the view is recorded before any of
                // them.
                switch (banner.getType()) {
                    case 2:
                        AppUtils.launchApp(UIDBDownloadActivity.this, banner.getTarget());
                        break;
                    case 3:
                        AppUtils.openExternalApp(UIDBDownloadActivity.this, banner.getTarget());
                        break;
                    default:
                        AppUtils.openUrl(UIDBDownloadActivity.this, banner.getTarget());
                        break;
                }
            }
        });
        // banner is dereferenced here without a check; the caller onAdClick passes a banner only
        // when its image URL is valid.
        new ImageLoadTask(this, adImageView, banner.getImageUrl()).execute();
    }

    void showAdBeforeDownload(final int mode) {
        // With ads disabled in the debug flags, the download starts at once with the requested
        // mode.
        if (DebugHelper.adsDisabled) {
            startDownloadAfterAds(mode);
            return;
        }
        String mStrLocalkingId = "";
        String mStrLocalkingName = "";
        String mStrFacebookId = "";
        final String app_id = getString(R.string.app_id);

        // Member ids and name stay empty strings unless the stored profiles hold valid values;
        // initAds builds the same three values for the preload.
        LocalkingMemberInfo memberLocalking = NaviSettings.UserProfile.getLocalkingMember(this);
        MemberInfo memberI = NaviSettings.UserProfile.getFacebookMember(this);
        if (AppUtils.isValidString(memberLocalking.getId())) {
            mStrLocalkingId = memberLocalking.getId();
            mStrLocalkingName = memberLocalking.getName();
        }
        if (AppUtils.isValidString(memberI.getIdText())) {
            mStrFacebookId = memberI.getIdText();
        }

        // The chosen mode is saved before the ad plays, so it is already stored whichever callback
        // later starts the download.
        NaviSettings.DownloadType.setSelectedDownloadType(UIDBDownloadActivity.this, mode);
        AdLauncher.showVideoAd(this, mStrLocalkingId, mStrLocalkingName, mStrFacebookId, app_id, new AdDialogListener() {


            @Override
            public void onAdLoaded(AdBanner banner, int intcurrentPosition, int inttotalDuration) {
                DebugHelper.logDebug("DBDownload", "onResultSkipAD");
                DebugHelper.logDebug("DBDownload", " intcurrentPosition:" + intcurrentPosition);
                // The millisecond position is divided as a double and then truncated: 29500 gives
                // 29.5 and then 29.
                long currentPosition = (long) (intcurrentPosition / 1000.000);
                DebugHelper.logDebug("DBDownload", "long currentPosition:" + currentPosition);
                DebugLog.toastDebugText(UIDBDownloadActivity.this, true, "廣告播放超過30秒,按下略過");
                // A skip event is sent only after more than 29000 ms of play, but the download
                // starts whether or not the event is sent.
                if (intcurrentPosition > 29000 && banner != null) {
                    sendGaEvent(R.string.ga_category_ads_db_map, R.string.ga_event_skip_ads, banner.getAdId(), currentPosition);
                }
                startDownloadAfterAds(mode);
            }

            @Override
            public void onDismiss() {
                // Playing to the end also starts the download; startDownloadAfterAds holds back a
                // second start only while the client reports it is waiting for a response.
                DebugLog.toastDebugText(UIDBDownloadActivity.this, true, "廣告播放完畢");
                DebugHelper.logDebug("DBDownload", "onResultPass");
                startDownloadAfterAds(mode);
            }

            @Override
            public void onError(String errMsg) {
                DebugHelper.logDebug("DBDownload", "onResultFail");
                // An ad error shows the no-connection toast and does not start the download.
                Toast.makeText(UIDBDownloadActivity.this, getString(R.string.not_connect_internet)
                        , Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                DebugHelper.logDebug("DBDownload", "onResultError");
                Toast.makeText(UIDBDownloadActivity.this, getString(R.string.not_connect_internet)
                        , Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdFailed(AdBanner banner, int intcurrentPosition, int inttotalDuration) {
                DebugHelper.logDebug("DBDownload", "onResultCancel");
                DebugHelper.logDebug("DBDownload", " intcurrentPosition:" + intcurrentPosition);
                long currentPosition = (long) (intcurrentPosition / 1000.000);
                DebugHelper.logDebug("DBDownload", "long currentPosition:" + currentPosition);
                // A close event is sent only when the ad was closed before 31000 ms. No download
                // starts from this callback.
                if (intcurrentPosition < 31 * 1000 && banner != null) {
                    sendGaEvent(R.string.ga_category_ads_db_map, R.string.ga_event_close_ads, banner.getAdId(), currentPosition);
                }
            }

            @Override
            public void onAdClick(AdBanner banner) {
                DebugHelper.logDebug("DBDownload", "onResultAdData");
                // Without a usable image URL the banner area is hidden; otherwise showVideoAd
                // sizes and fills it.
                if (banner == null || !DeviceUtils.isValidString(banner.getImageUrl())) {
                    adImageView.setVisibility(View.GONE);
                    DebugHelper.logDebug("DBDownload", "onResultAdData videoAdRealTime == null");
                } else {
                    showVideoAd(banner);
                }
            }

            @Override
            public void onClose() {
                // Reads the SDK flag and logs; nothing else happens when the ad closes.
                boolean sdkReady = AppFlags.sdkReady;
                DebugHelper.logDebug("DBDownload", "onResultShow");
            }

            @Override
            public void onResult(boolean setOn) {
                // Only the true case sends the mute analytics event.
                if (setOn) {
                    sendGaEvent(R.string.ga_category_ads_db_map, R.string.ga_event_mute_ads_while_play);
                }
            }

            @Override
            public void onAdProgress(AdBanner banner, int currentPosition, int totalDuration) {
                // While the SDK flag is false, every progress tick resets the requested
                // orientation to unspecified.
                if (!AppFlags.sdkReady) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }

            @Override
            public void onDialogShown(Dialog dialog) {
                // Stored so that onDestroy can dismiss it.
                adDialog = dialog;
            }

            @Override
            public void onMessage(String error) {
                if (DeviceUtils.isValidString(error)) {
                    // Only a non-empty message is sent as a video error event.
                    sendGaEvent(R.string.ga_category_ads_db_map, R.string.ga_event_video_error, error);
                }
            }

        });
    }

    void startDownloadAfterAds(int mode) {
        // Proceeds only when the client is not waiting for a response; otherwise the request is
        // dropped and nothing is retried here.
        boolean canStart = !downloadService.isWaitingResponse();
        DebugLog.logDebug(DebugLog.downloadLogEnabled, DownloadService.TAG, "startDownloadWhileAdsPlayFinish()" + canStart);
        if (canStart) {
            // Points each base group's first item at its ftpUrl before the mode-specific start.
            assignDownloadPaths();
            startDownloadWithMode(mode);
        }
    }


    @Override
    public void setupListeners() {
        // The click action depends on the Integer stored in the button's tag, which
        // setDownloadState is expected to keep in step. A missing tag would fail the unboxing
        // below.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verNum = MapState.readMapVersion(UIDBDownloadActivity.this);
                // An installed map version means a non-empty string from MapState.readMapVersion.
                boolean hasVerion = verNum != null && verNum.length() > 0 ? true : false;
                boolean hasUpdate = hasCheckedBaseItem();
                boolean hasVoice = VoiceHelper.hasVoiceFiles(UIDBDownloadActivity.this);

                boolean noMember = !MemberHelper.isMember(UIDBDownloadActivity.this);
                MemberHelper.isMember(UIDBDownloadActivity.this);
                //安裝版本沒登入但有勾選圖資，彈出提示訊息視窗
                if (hasVerion && noMember && (hasVoice || hasUpdate)) {
                    showLoginRequiredDialog();
                    return;
                }

                switch (((Integer) actionButton.getTag()).intValue()) {
                    case 1:
                        // When the SD fallback was used, that fact is uploaded and a warning
                        // dialog is shown; its positive button still continues with
                        // startDownloadFlow.
                        if (DataDirectoryHelper.TempPaths.sdFallbackUsed) {
                            NaviKingTrackingUploader.TrackingUploads.uploadExternalSdCardUnusable(UIDBDownloadActivity.this);
                            showNoExternalSdPermissionDialog();
                        } else {
                            startDownloadFlow();
                        }
                        break;

                    case 2:
                    case 5:
                        // Tags 2 and 5 both cancel the unzip and then offer the cancel-or-skip
                        // dialog.
                        downloadService.requestCancelUnzip();
                        showRetryDialog();
                        break;

                    case 10:
                        // Tag 10 goes back to page 0 and queries the list again.
                        viewFlipper.setDisplayedChild(0);
                        requestDownloadList();
                        break;

                    case 11:
                        // Launch type 1 kills the process and launch type 2 returns to the map;
                        // any other launch type makes the click do nothing.
                        if (launchType == 1) {
                            DeviceUtils.killCurrentProcess();
                        } else if (launchType == 2) {
                            backToMap();
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping anywhere on the row toggles its checkbox. The button is enabled only
                // while at least one row is ticked.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                checkBox.toggle();
                if (listView.isNoneChecked()) {
                    actionButton.setEnabled(false);
                } else {
                    actionButton.setEnabled(true);
                }
            }
        });
    }

    private void showLoginRequiredDialog() {
        // The positive button opens the login screen; the dialog has no negative button, so
        // dismissing it just leaves the screen as it was.
        AlertDialog.Builder subDialog = new AlertDialog.Builder(UIDBDownloadActivity.this);

        subDialog.setTitle(getResources().getString(R.string.mapupdate_noLogin_dialog_title));
        subDialog.setMessage(getResources().getString(R.string.mapupdate_noLogin_dialog_msg));
        subDialog.setPositiveButton(getResources().getString(R.string.mapupdate_noLogin_dialog_positive),
                (dialog, which) -> {
                    Intent intent = UILoginMain.createLoginIntent(UIDBDownloadActivity.this, 15);
                    UIDBDownloadActivity.this.startActivity(intent);
                });

        subDialog.show();
    }

    private void showNoExternalSdPermissionDialog() {
        // The positive button continues the download despite the SD card warning; the negative
        // listener is empty, so it only closes the dialog.
        AlertDialog.Builder subDialog = new AlertDialog.Builder(UIDBDownloadActivity.this);

        subDialog.setTitle(getResources().getString(R.string.externalsdcard_nopremission_dialog_title));
        subDialog.setMessage(getResources().getString(R.string.externalsdcard_nopremission_dialog_msg));
        subDialog.setPositiveButton(getResources().getString(R.string.externalsdcard_nopremission_dialog_positive),
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    startDownloadFlow();
                });

        subDialog.setNegativeButton(getResources().getString(R.string.externalsdcard_nopremission_dialog_negative),
                (DialogInterface.OnClickListener) (dialog, which) -> {
                });

        subDialog.show();
    }

    /*** DB Download related ****/
    void showUpdateModeDialog() {
        // The full chooser, which shows the base group's version, is used only in beta builds with
        // navigation available; every other case gets the simple chooser.
        if (AppFlags.betaMode && NaviTypeHelper.isNaviAvailable(this)) {
            DialogUtils.showDownloadModeChooser(this, getBaseItemName(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The checked position in the chooser list is the download mode value compared
                    // against the NaviSettings mode constants.
                    int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    int downLoadEdition = NaviSettings.DownloadType.getSelectedDownloadType(UIDBDownloadActivity.this);
                    // A stored mode other than the default that differs from the new choice goes
                    // through the switch-mode confirmation first. For example, a stored high-speed
                    // mode with normal now chosen goes to confirmDownloadMode.
                    if ((downLoadEdition) != NaviSettings.DownloadType.MODE_DEFAULT
                            && downLoadEdition != position) {
                        confirmDownloadMode(position);
                    } else {
                        NaviSettings.DownloadType.setSelectedDownloadType(UIDBDownloadActivity.this, position);
                        if (position == NaviSettings.DownloadType.MODE_HIGH_SPEED) {
                            showAdBeforeDownload(position);

                            sendGaEvent(R.string.ga_category_update_db_map, R.string.ga_event_db_map_high_pseed_download);
                        } else {
                            // In this branch a normal choice starts directly, and only high speed
                            // goes through the ad.
                            startDownloadWithMode(position);
                            sendGaEvent(R.string.ga_category_update_db_map, R.string.ga_event_db_map_normal_download);
                        }
                    }
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            DialogUtils.showDownloadModeChooserSimple(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    int downLoadEdition = NaviSettings.DownloadType.getSelectedDownloadType(UIDBDownloadActivity.this);
                    if ((downLoadEdition) != NaviSettings.DownloadType.MODE_DEFAULT
                            && downLoadEdition != position) {
                        confirmDownloadMode(position);
                    } else {
                        NaviSettings.DownloadType.setSelectedDownloadType(UIDBDownloadActivity.this, position);
                        // In the simple chooser, high speed starts through the ad, while any other
                        // choice does not download; it opens the high-speed dialog, whose confirm
                        // starts the ad and high-speed path.
                        if (position == NaviSettings.DownloadType.MODE_HIGH_SPEED) {
                            showAdBeforeDownload(position);
                            sendGaEvent(R.string.ga_category_update_db_map, R.string.ga_event_db_map_high_pseed_download);
                        } else {
                            DialogUtils.showHighSpeedMapDialog(UIDBDownloadActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showAdBeforeDownload(NaviSettings.DownloadType.MODE_HIGH_SPEED);
                                    sendGaEvent(R.string.ga_category_update_db_map, R.string.ga_event_db_map_high_pseed_download);
                                }
                            });
                        }
                    }
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    void showSpeedSelectDialog() {


        // Asks where to store the data. The checked position is saved as the storage choice; 0
        // cancels the client's pending request and any other position asks it for the download
        // list again, but only when navigation is available.
        DialogUtils.showInternalExternalDbChooser(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int sdcard = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                NaviSettings.DownloadType.setSelectedDownloadSdcard(UIDBDownloadActivity.this, sdcard);

                if (NaviTypeHelper.isNaviAvailable(UIDBDownloadActivity.this)) {
                    if (sdcard == 0) {
                        downloadService.requestCancel();
                    } else {
                        downloadService.requestDownloadList();
                    }
                }
                // Whatever was picked, the flow continues with the network and space checks.
                checkNetworkAndDownload();
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

    }


    /**
     * Desc:確認切換更新底圖模式
     *
     * @param position
     */
    void confirmDownloadMode(final int position) {
        DialogUtils.showSwitchDownloadModeDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the switch first pauses or resumes through the button tag, then
                // resets the manager and zeroes the saved elapsed time and reconnect count so the
                // new mode starts from nothing.
                handleDownloadButtonAction();
                downloadManager.reset();
                NaviSettings.DownloadState.setDownloadMapElapsedTime(UIDBDownloadActivity.this, 0L);
                NaviSettings.DownloadState.setReconnectCount(UIDBDownloadActivity.this, 0);
                if (NaviTypeHelper.isNaviAvailable(UIDBDownloadActivity.this)) {
                    // With navigation available, the partly downloaded expansion file is deleted
                    // as well.
                    ExpansionFileHelper.deleteDownloadFile2(UIDBDownloadActivity.this);
                }
                // Only high speed starts straight away through the ad; any other mode shows the
                // high-speed dialog instead of starting a normal download.
                if (position == NaviSettings.DownloadType.MODE_HIGH_SPEED) {
                    showAdBeforeDownload(position);
                } else {
                    DialogUtils.showHighSpeedMapDialog(UIDBDownloadActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showAdBeforeDownload(NaviSettings.DownloadType.MODE_HIGH_SPEED);
                            sendGaEvent(R.string.ga_category_update_db_map, R.string.ga_event_db_map_high_pseed_download);
                        }
                    });
                }
                dialog.dismiss();

            }
        });
    }

    /**
     * Desc:透過設定的 downloadType 來開始下載
     *
     * @param downloadType
     */
    void startDownloadWithMode(int downloadType) {

        // The mode is saved first, so startDownloadTasks reads the same value back.
        NaviSettings.DownloadType.setSelectedDownloadType(this, downloadType);
        boolean hasBaseToUpdate = hasCheckedBaseItem();
        // The version check applies only to a ticked base group in normal mode with navigation
        // available; every other combination starts at once.
        if (hasBaseToUpdate && (downloadType) == NaviSettings.DownloadType.MODE_NORMAL
                && NaviTypeHelper.isNaviAvailable(UIDBDownloadActivity.this)) {

            if (!AppFlags.betaMode || !isCurrentVersionNewer()) {
                startDownloadTasks();
            } else {
                // beta builds refuse the normal download when the installed map is already newer
                Toast.makeText(this, R.string.current_map_version_newer_than_normal_download_version_plz_use_high_speed_download
                        , Toast.LENGTH_SHORT).show();
                // After refusing, the stored mode goes back to the default, so the next chooser
                // confirm does not trigger the switch-mode dialog.
                NaviSettings.DownloadType.setSelectedDownloadType(UIDBDownloadActivity.this, NaviSettings.DownloadType.MODE_DEFAULT);
            }

        } else {
            startDownloadTasks();
        }
    }


    void startDownloadTasks() {
        // Requests are grouped one list per selected group, in ascending row order, because
        // selectedItems is a LinkedHashMap filled in the key order of the checked array.
        ArrayList<ArrayList<com.tortafen.model.category.DownloadItem>> actualDownloadTasks = new ArrayList<>();
        // This is the map's live key view, not a copy; each selectedItems.remove below shrinks it,
        // which is what ends the while loop.
        Set<Integer> keysCopy = selectedItems.keySet();
        // categoryList is replaced by an empty list and refilled below with only the selected
        // groups, so the widget ends up showing just what is being downloaded.
        categoryList = new ArrayList<ArrayList<DownloadItem>>();
        listView.setItems(categoryList, new DBListViewWidget.DownloadCallback() {
            @Override
            public void onReady() {
                onListReady();
                listView.hideCheckBoxes();
                for (int idx = 0; idx < listView.getChildCount(); idx++) {
                    if (!(categoryList.get(idx).get(0).getCategory() == 10)
                            && !(categoryList.get(idx).get(0).getCategory() == 11)) {
                        listView.showItemViews(idx);
                    }
                }
            }
        });
        // Rows for the ticked positions are shown before the checkboxes are hidden, using the
        // checked state as it still stands.
        removeCheckedItems(listView.getCheckedItemPositions());
        listView.hideCheckBoxes();
        int downloadType = NaviSettings.DownloadType.getSelectedDownloadType(this);
        while (!keysCopy.isEmpty()) {

            ArrayList<com.tortafen.model.category.DownloadItem> itemList = new ArrayList<>();
            Iterator<Integer> iterator = keysCopy.iterator();
            // The first key in iteration order is the lowest ticked row still waiting.
            Integer nextKey = iterator.next();

            //reset selected item progress
            listView.stopIndeterminate();

            // downloadQueue ends up holding the last group processed, which is the one onNextItem
            // later pops from.
            downloadQueue = selectedItems.get(nextKey);
            selectedItems.remove(nextKey);
            categoryList.add(downloadQueue);

            for (DownloadItem dbItemObj : downloadQueue) {
                // Category 7 items go to their own destination and to the update unzip and temp
                // folders; every other category uses the map folder and the plain unzip and temp
                // folders.
                String destPath = isUpdateCategory(dbItemObj) ? getDestFolderPath(dbItemObj) : getMapFolderPath();
                String savePath = isUpdateCategory(dbItemObj) ? getUpdateUnzipFolderPath() : getUnzipFolderPath();
                String refPath = isUpdateCategory(dbItemObj) ? getUpdateTempFolderPath() : getTempFolderPath();

                DebugLog.logDebug(DebugLog.downloadLogEnabled, DownloadService.TAG
                        , "\nCategory: " + dbItemObj.getCategory() + "\n"
                                + "destFolderPath: " + destPath + "\n"
                                + "unzipFolderPath: " + savePath + "\n"
                                + "tempFolderPath: " + refPath);
                String cId = dbItemObj.getUrl();
                int cType = dbItemObj.getCategory();
                String cVer = dbItemObj.version;
                long cSize = dbItemObj.size;
                String cMaxAppVersion = dbItemObj.maxAppVersion;
                String cFTP = dbItemObj.ftpUrl;
                String cFTP2 = dbItemObj.ftpUrl2;
                // base map url depends on the selected download mode
                if (cType == 0) {
                    // For a base item, any mode other than default and normal uses ftpUrl, so high
                    // speed gets ftpUrl while default and normal get ftpUrl2.
                    if (downloadType != NaviSettings.DownloadType.MODE_DEFAULT
                            && downloadType != NaviSettings.DownloadType.MODE_NORMAL) {

                        cId = dbItemObj.ftpUrl;
                    } else {

                        cId = dbItemObj.ftpUrl2;
                    }
                }
                // normal download of the base map takes its data from the expansion file
                if (downloadType == NaviSettings.DownloadType.MODE_NORMAL
                        && NaviTypeHelper.isNaviAvailable(UIDBDownloadActivity.this)
                        && dbItemObj.getCategory() == 0) {
                    cVer = ExpansionFileHelper.getExpansionVersion(UIDBDownloadActivity.this);
                    cSize = ExpansionFileHelper.getMainFileTotalSize2(this);
                    cMaxAppVersion = ExpansionFileHelper.getExpansionMapContent(this);

                    // The expansion values are written back into the item as well, so the list row
                    // and the current item show what will really be fetched.
                    dbItemObj.size = cSize;
                    dbItemObj.maxAppVersion = cMaxAppVersion;
                    dbItemObj.version = cVer;
                    setCurrentDownloadItem(dbItemObj);
                }

                DownloadRequest downloadItem =
                        new DownloadRequest(cId, refPath, destPath, savePath, cType, cVer, cSize
                                , cMaxAppVersion, cFTP, cFTP2, downloadType == NaviSettings.DownloadType.MODE_HIGH_SPEED);

                // The synthetic completion items from appendCompletionEntry (10 and 11) stay in
                // the list for display but never become requests.
                if (cType != 10 && cType != 11) {
                    itemList.add(downloadItem);
                }
            }
            // A group with no real requests adds nothing, so the list handed to the client holds
            // no empty groups.
            if (itemList.size() > 0) {
                actualDownloadTasks.add(itemList);
            }
        }

        // Beta builds downloading a base group in normal mode with navigation available go through
        // startUpdateDownload; everything else uses startDownload.
        if (AppFlags.betaMode && downloadType == NaviSettings.DownloadType.MODE_NORMAL
                && NaviTypeHelper.isNaviAvailable(UIDBDownloadActivity.this)) {
            downloadService.startUpdateDownload(this, actualDownloadTasks);
        } else {
            downloadService.startDownload(this, actualDownloadTasks);
        }

        if (hasBaseItems()) {
            // The map-downloading flag is set only when categoryList now holds a base group; the
            // skip and confirm dialogs later set or clear it.
            NaviSettings.DownloadType.setDownloadingMapDb(this, true);
        }
        setDownloadState(2);
    }

    boolean isCurrentVersionNewer() {
        // Returns false on any failure: a date or version that is not numeric, or whose value does
        // not fit an int, throws in Integer.valueOf, which the catch turns into false.
        boolean result = false;
        try {
            String buildDate = AppUtils.getBuildDate(this).toString();
            String versionMap = ExpansionFileHelper.getExpansionVersion(this);
            // For example, a build date of 20240101 against a map version of 20231201 gives true,
            // which blocks the normal download in beta builds.
            if (Integer.valueOf(buildDate) >= Integer.valueOf(versionMap)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    String getBaseItemName() {
        // Returns the version of the last base group in the adapter, or the empty string when
        // there is none.
        String result = "";
        for (int idx = 0; idx < listView.getAdapter().getCount(); idx++) {
            ArrayList<DownloadItem> dbList = (ArrayList<DownloadItem>) listView.getAdapter().getItem(idx);
            if (isBaseCategory(dbList.get(0))) {
                result = dbList.get(0).getVersion();
            }
        }
        return result;
    }

    boolean hasCheckedBaseItem() {
        // Returns true as soon as a ticked row's first item is category 0. Unticked rows leave
        // result untouched, so the loop stops at the first ticked base row.
        boolean result = false;
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int idx = 0; idx < listView.getAdapter().getCount(); idx++) {
            ArrayList<DownloadItem> dbList = (ArrayList<DownloadItem>) listView.getAdapter().getItem(idx);
            if (checked.get(idx)) {
                result = isBaseCategory(dbList.get(0));
            }
            if (result) {
                break;
            }
        }
        return result;
    }

    private void startDownloadFlow() {
        // The ticked groups are copied into selectedItems first, because the size total below is
        // computed from them.
        snapshotCheckedItems(listView.getCheckedItemPositions());
        DataDirectoryHelper.updateCurrentMapLocationType2(this);

        // With navigation available, an external storage choice asks the client for the list
        // again, and any other choice cancels its pending request.
        if (NaviTypeHelper.isNaviAvailable(this)) {
            if (NaviSettings.DownloadType.getSelectedDownloadSdcard(this) == NaviSettings.DownloadType.SDCARD_EXTERNAL) {
                downloadService.requestDownloadList();
            } else {
                downloadService.requestCancel();
            }
        }

        // The summed size is scaled by FileCopyTask.scaleByFactor before it is compared with free
        // space; isSpaceSufficient and the space dialog scale the same way.
        long totalAppendSize = FileCopyTask.scaleByFactor(getTotalSize(selectedItems));
        boolean showSdCardDialog = DataDirectoryHelper.needShowDownloadSdDialog2(this, hasCheckedBaseItem(), totalAppendSize);

        DataDirectoryHelper.logStorageSizes(this);

        // Debug builds show the map info dialog first; its confirm continues with the same
        // decision, and its cancel stops the flow.
        if (DebugHelper.showDebugDialogs) {
            showDownloadConfirmDialog(showSdCardDialog);
        } else {
            proceedAfterCheck(showSdCardDialog);
        }
    }

    private void showDownloadConfirmDialog(boolean showSdCardDialog) {
        DialogUtils.showDebugMapInfoDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                proceedAfterCheck(showSdCardDialog);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void proceedAfterCheck(boolean showSdCardDialog) {
        // Either the storage dialog comes next, which then calls checkNetworkAndDownload, or the
        // network check runs directly.
        if (showSdCardDialog) {
            showSpeedSelectDialog();
        } else {
            checkNetworkAndDownload();
        }
    }

    private void checkNetworkAndDownload() {
        // Without a network the toast is the only feedback, and the flow stops with the selection
        // unchanged.
        if (!AppUtils.checkNetwork(this)) {
            Toast.makeText(this, getString(R.string.not_connect_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // The ticked rows are snapshotted again, because the storage dialog may have run between
        // startDownloadFlow and here.
        snapshotCheckedItems(listView.getCheckedItemPositions());

        // Both branches do the same steps. A ticked base group uses the alternate ftpUrl2
        // addresses and then asks for a mode; otherwise the download starts in the default mode at
        // once.
        if (NaviTypeHelper.isNaviAvailable(this)) {
            if (isSpaceSufficient()) {
                if (hasCheckedBaseItem()) {
                    assignAlternatePaths();
                    showUpdateModeDialog();
                } else {
                    removeCheckedItems(listView.getCheckedItemPositions());
                    listView.hideCheckBoxes();
                    startDownloadWithMode(NaviSettings.DownloadType.MODE_DEFAULT);
                }
            } else {
                // When space runs short, the dialog reports free against required size and the
                // screen goes back to state 1 so rows can be changed.
                showSpaceNotEnoughDialog();
                setDownloadState(1);
            }
        } else {
            if (isSpaceSufficient()) {
                if (hasCheckedBaseItem()) {
                    assignAlternatePaths();
                    showUpdateModeDialog();
                } else {
                    removeCheckedItems(listView.getCheckedItemPositions());
                    listView.hideCheckBoxes();
                    startDownloadWithMode(NaviSettings.DownloadType.MODE_DEFAULT);
                }
            } else {
                showSpaceNotEnoughDialog();
                setDownloadState(1);
            }
        }
    }

    private void snapshotCheckedItems(SparseBooleanArray checked) {
        // Each ticked group is stored as a shallow ArrayList clone, so removing items from a
        // snapshot leaves categoryList intact while the DownloadItem objects stay shared.
        selectedItems = new LinkedHashMap<>();
        for (int idx = 0; idx < checked.size(); idx++) {
            if (checked.valueAt(idx)) {
                int position = checked.keyAt(idx);
                selectedItems.put(position, (ArrayList<DownloadItem>) categoryList.get(position).clone());
            }
        }
    }

    private void removeCheckedItems(SparseBooleanArray checked) {
        // For each ticked position, calls showItemViews on that row; unticked rows are left as
        // they are.
        for (int idx = 0; idx < checked.size(); idx++) {
            if (checked.valueAt(idx)) {
                listView.showItemViews(checked.keyAt(idx));
            }
        }
    }

    private void restartDownload() {
        // Reuses selectedItems as it stands. Because startDownloadTasks removes each key it
        // processes, only groups added by a later snapshot are queued again.
        startDownloadTasks();
    }

    /* Download methods */
    public void downloadItem(DownloadItem dbItemObj) {

        // Does nothing until startDownloadTasks has set downloadQueue. Category 7 items unzip into
        // the update folder, and the temp folder is the same for every category.
        if (downloadQueue == null) {
            return;
        }
        String destFolderPath = getDestFolderPath(dbItemObj);
        String unzipFolderPath = isUpdateCategory(dbItemObj) ? getUpdateFolderPath() : getUnzipFolderPath();
        String mCChars = getTempFolderPath();

        setCurrentDownloadItem(dbItemObj);
        // The manager receives the task and file-copy callbacks built in initDownloadCallbacks, so
        // those callbacks must exist before the first item is downloaded.
        downloadManager.download(this, destFolderPath, unzipFolderPath, mCChars, downloadTaskListener, fileCopyCallback, dbItemObj);
        DebugLog.logDebug(true, "DBDownload", "download url:" + (dbItemObj.getUrl()));
    }

    private boolean isUpdateCategory(DownloadItem item) {
        // Category 7 is the only value treated as an update item here.
        return item.getCategory() == 7;
    }

    private boolean isBaseCategory(DownloadItem item) {
        // Category 0 is the only value treated as a base item here.
        return item.getCategory() == 0;
    }


    public void handleDownloadButtonAction() {

        // Tag 2 pauses the manager and any other tag resumes it; a missing tag or manager makes
        // this a no-op.
        Integer status = (Integer) actionButton.getTag();
        if (status == null || downloadManager == null) {
            return;
        }
        if (status == 2) {
            downloadManager.pause();
        } else {
            downloadManager.resume();
        }
    }

    public void initDownloadCallbacks() {
        // The task and unzip listeners are built once and reused on later calls, while
        // fileCopyCallback below is rebuilt each time.
        if (downloadTaskListener == null) {
            downloadTaskListener = new DownloadTask.DownloadListener() {
                @Override
                public void onBegin() {
                    setDownloadState(2);
                    listView.setProgressValueText(R.string.ui_download_ready_to);
                    // downloadQueue must already hold at least one item when a task begins, since
                    // its first item's category picks the row label.
                    listView.showVrIndex(downloadQueue.get(0).getCategory(), downloadQueue.size());
                    listView.showNormalText();
                }

                @Override
                public void onProgress(Float result) {
                    float progress = result.floatValue();
                    listView.updateProgress(getString(R.string.download), progress);
                }

                @Override
                public void onFailed(String path, boolean isNetworkFailure) {
                    // Every failure is reported to the manager with false, whatever
                    // isNetworkFailure says.
                    downloadManager.onDownloadFailed(false);
                }

                @Override
                public void onCompleted(String path) {
                }
            };
        }
        if (unzipListener == null) {
            unzipListener = new ZipExtractTask.Listener() {
                @Override
                public void onSucceed(String zipFilePath, String destFolderPath, long entryCount) {
                    // The zip is deleted once extraction succeeds, then state 10 is posted.
                    FileHelper.deleteFile(zipFilePath);
                    listView.setProgressValueText(getString(R.string.download_status_unzip_fail));
                    listView.showWarningText();
                    postDownloadState(10);
                }

                @Override
                public void onProgress(Integer progress) {
                    listView.updateProgress(getString(R.string.ui_unzipping), progress);
                }

                @Override
                public void onBegin() {
                    listView.setProgressValueText(getString(R.string.download_status_start_unzip));
                }

                @Override
                public void onFinish(String reason) {
                    listView.setProgressValueText(getString(R.string.download_status_unzip_finish));
                    // The manager is told the unzip ended, whatever reason was given.
                    downloadManager.onUnzipFinished();
                }
            };
        }
        fileCopyCallback = new FileCopyTask.TaskCallback() {

            @Override
            public void onDeleteStarted() {
                listView.setProgressValueText(getString(R.string.download_status_delete_current_map_data));
            }


            @Override
            public void onReplaceStarted() {
                listView.setProgressValueText(getString(R.string.download_status_delete_temp_data));
            }

            @Override
            public void onResult(boolean isMapInSpecifiedExternalSd) {
                listView.setProgressValueText(getString(R.string.ui_download_done));
                // After the copy result, the screen goes to state 6 and startDownloadTasks runs
                // again for whatever is left in selectedItems.
                setDownloadState(6);
                restartDownload();
            }

            @Override
            public void onCopyStarted() {
                listView.setProgressValueText(getString(R.string.download_status_move_map_data_to_sd));
            }

            @Override
            public int getState() {
                // Reports -1 when no current item is set, otherwise the category of the item last
                // passed to setCurrentDownloadItem.
                return currentItem == null ? -1 : currentItem.getCategory();
            }

        };
        // The manager is initialized last, because it is handed the listeners built above.
        initDownloadHelper();
    }

    /*
     * DownloadHelper Related
     */
    private void initDownloadHelper() {
        final String baseMapFilePath = DataDirectoryHelper.getDatabasePath(this);
        // The base map database path, the update folder and the temp folder are fixed at init;
        // downloadManager is then taken from the shared instance.
        DownloadManager.init(this, baseMapFilePath, getUpdateFolderPath(), getTempFolderPath(),
                downloadTaskListener, fileCopyCallback);
        downloadManager = DownloadManager.getInstance();
    }

    public void requestDownloadList() {
        // The query takes updateType, and its callbacks fill the list page or switch to page 2
        // (nothing new) or page 3 (no response).
        downloadManager.queryUpdates(updateType, new DownloadManager.Callback() {
            @Override
            public void onListReceived(ArrayList<ArrayList<DownloadItem>> flatList) {
                // The received list replaces categoryList before the completion entry is appended
                // and the widget is bound.
                categoryList = flatList;
                viewFlipper.setDisplayedChild(1);
                actionButton.setEnabled(true);
                appendCompletionEntry();
                listView.setItems(categoryList, new DBListViewWidget.DownloadCallback() {
                    @Override
                    public void onReady() {
                        onListReady();
                        // State 1 allows ticking rows, and the progress listener is registered
                        // only once rows exist.
                        setDownloadState(1);
                        registerDownloadListener();
                    }
                });
            }

            @Override
            public void onNoNewVersion() {
                DebugLog.logDebug(UIConfig.debugEnabled, "DBDownload", "noNewDataVersion");
                viewFlipper.setDisplayedChild(2);
            }

            @Override
            public void onNoResponse() {
                DebugHelper.logDebugIf(UIConfig.debugEnabled, "DBDownload", "onNoResponse(),maybe socket timeout or no conection.");
                viewFlipper.setDisplayedChild(3);
            }

            @Override
            public void onNextItem() {
                // Pops the head of downloadQueue: the item is handed to the manager first and then
                // removed, and an empty queue tells the manager the queue is finished.
                if (downloadQueue == null) {
                    return;
                }
                if (downloadQueue.size() <= 0) {
                    DebugHelper.logDebugIf(UIConfig.debugEnabled, "DBDownload", "dbVersionResulQueue size:" + downloadQueue.size());

                    downloadManager.finishQueue();
                    return;
                }
                DownloadItem dbItem = downloadQueue.get(0);
                setCurrentDownloadItem(dbItem);

                downloadItem(dbItem);
                downloadQueue.remove(dbItem);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onTotalListReceived(ArrayList<DownloadItem> totalList) {
            }


        });
    }


    void assignDownloadPaths() {
        // Only the first item of each category 0 group gets its URL replaced, here by ftpUrl; a
        // group with no items would fail on get(0).
        for (ArrayList<DownloadItem> pair : categoryList) {
            if (pair.get(0).getCategory() == 0) {
                pair.get(0).setUrl(pair.get(0).getFtpUrl());
            }
        }
    }

    void assignAlternatePaths() {
        // Same as assignDownloadPaths but uses ftpUrl2; checkNetworkAndDownload calls it before
        // showing the mode chooser.
        for (ArrayList<DownloadItem> pair : categoryList) {
            if (pair.get(0).getCategory() == 0) {
                pair.get(0).setUrl(pair.get(0).getFtpUrl2());
            }
        }
    }

    public boolean isSpaceSufficient() {
        // Always true when no base group is ticked; otherwise the scaled total must be strictly
        // less than the free space on the chosen storage.
        boolean hasBase = hasCheckedBaseItem();
        long totalDbSize = FileCopyTask.scaleByFactor(getTotalSize(selectedItems));
        int type = NaviSettings.DownloadType.getSelectedDownloadSdcard(this);
        long internalFree = DataDirectoryHelper.getInternalSdSize(this);
        long externalFree = DataDirectoryHelper.getExternalSdSize(this);
        // An internal choice compares against internal space, an external choice against external
        // space, and any other value falls back to internal. For example, 4 GB free and 4 GB
        // needed gives 0, which is not above 0, so this returns false.
        return !hasBase || (type == NaviSettings.DownloadType.SDCARD_INTERNAL ? internalFree - totalDbSize > 0
                : type == NaviSettings.DownloadType.SDCARD_EXTERNAL ?
                externalFree - totalDbSize > 0 : internalFree - totalDbSize > 0);
    }

    private void showSpaceNotEnoughDialog() {
        long totalDbSize = FileCopyTask.scaleByFactor(getTotalSize(selectedItems));
        int type = NaviSettings.DownloadType.getSelectedDownloadSdcard(this);
        long internalFree = DataDirectoryHelper.getInternalSdSize(this);
        long externalFree = DataDirectoryHelper.getExternalSdSize(this);
        // Picks the free space with the same fallback as isSpaceSufficient, so the dialog reports
        // the figure that failed the check.
        long freeEmpty = type == NaviSettings.DownloadType.SDCARD_INTERNAL ?
                internalFree : type == NaviSettings.DownloadType.SDCARD_EXTERNAL ?
                externalFree : internalFree;

        Dialog dialog = ProgressDialogs.createAlertDialog(this, getString(R.string.db_download_size_not_enough_title),
                String.format(getString(R.string.db_download_size_not_enough_content), AppUtils.formatSizeGb(freeEmpty), AppUtils.formatSizeGb(totalDbSize)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        dialog.show();
    }

    void handleBackPressed() {
        String verNum = MapState.readMapVersion(this);
        boolean hasVersion = verNum != null && verNum.length() > 0;
        // A missing client counts as downloading, because notDownloading is then false.
        boolean notDownloading = downloadService != null ? !downloadService.isDownloading() : false;
        // The leave dialog appears only when no map version is installed and a download may still
        // be running; in every other case the activity just finishes.
        if (!hasVersion && !notDownloading) {
            DialogUtils.createLeaveDownloadDialog(this, cancelClickListener, closeClickListener).show();
        } else {
            finish();
        }
    }

    void handleDownloadComplete() {
        // Launch type 1 kills the process, launch type 2 returns to the map, and other types do
        // nothing.
        if (launchType == 1) {
            DeviceUtils.killCurrentProcess();
        } else if (launchType == 2) {
            backToMap();
        }
    }

    public void initAds() {
        // Builds the same member ids as showAdBeforeDownload and preloads the ad, so it is ready
        // when a high-speed download is chosen.
        String mStrLocalkingId = "";
        String mStrLocalkingName = "";
        String mStrFacebookId = "";
        final String app_id = getString(R.string.app_id);
        LocalkingMemberInfo memberInfoLocalking = NaviSettings.UserProfile.getLocalkingMember(this);
        MemberInfo memberInfoI = NaviSettings.UserProfile.getFacebookMember(this);
        if (AppUtils.isValidString(memberInfoLocalking.getId())) {
            mStrLocalkingId = memberInfoLocalking.getId();
            mStrLocalkingName = memberInfoLocalking.getName();
        }
        if (AppUtils.isValidString(memberInfoI.getIdText())) {
            mStrFacebookId = memberInfoI.getIdText();
        }


        AdLauncher.preloadAd(this, mStrLocalkingId, mStrLocalkingName, mStrFacebookId, app_id);
    }

    public void showRetryDialog() {
        // Any exception from building or showing the dialog is printed instead of propagating into
        // the event callback that called this.
        try {
            DialogUtils.createCancelDownloadDialog(this, confirmClickListener, skipClickListener).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    boolean onBackIntercept() {
        // Returns true when nothing is downloading or no client exists. Otherwise it runs
        // handleBackPressed and returns false.
        boolean result = downloadService != null ? !downloadService.isDownloading() : true;
        if (result) {
            return true;
        } else {
            handleBackPressed();
            return false;
        }
    }


    //-----------------------------------------//
    View.OnClickListener adInfoClickListener = view -> DialogUtils.createDownloadIoErrorDialog(this).show();

    DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Leaving from the leave dialog cancels the unzip before closing the screen.
            downloadService.requestCancelUnzip();
            handleDownloadComplete();
        }
    };

    DialogInterface.OnClickListener closeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the screen the same way as cancel, but without touching the client.
            handleDownloadComplete();
        }
    };

    DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancelling resets the saved mode to the default, so the next download starts without
            // the switch-mode confirmation.
            NaviSettings.DownloadType.setSelectedDownloadType(UIDBDownloadActivity.this, NaviSettings.DownloadType.MODE_DEFAULT);

            handleDownloadButtonAction();

            // Update groups leave their VR unzip and temp folders behind, and this deletes them.
            if (hasUpdateItems()) {
                String unzipFolderPathVr = DataDirectoryHelper.TempPaths.getVRUnzipFolderPath(UIDBDownloadActivity.this);
                String tempFolderPathVr = DataDirectoryHelper.TempPaths.getTempVRFolderPath(UIDBDownloadActivity.this);
                DirectoryUtils.deleteFolder(unzipFolderPathVr);
                DirectoryUtils.deleteFolder(tempFolderPathVr);
            }
            // For base groups, the unzip and temp folders, the expansion download file (with
            // navigation available) and the map-downloading flag are all cleared.
            if (hasBaseItems()) {
                String unzipFolderPath = DataDirectoryHelper.TempPaths.getUnzipFolderPath(UIDBDownloadActivity.this);
                String tempFolderPath = DataDirectoryHelper.TempPaths.getTempFolderPath(UIDBDownloadActivity.this);
                DirectoryUtils.deleteFolder(unzipFolderPath);
                DirectoryUtils.deleteFolder(tempFolderPath);
                if (NaviTypeHelper.isNaviAvailable(UIDBDownloadActivity.this)) {
                    ExpansionFileHelper.deleteDownloadFile2(UIDBDownloadActivity.this);
                    downloadService.requestCancelUnzip();
                }
                NaviSettings.DownloadType.setDownloadingMapDb(UIDBDownloadActivity.this, false);
            }

            // Unlike handleDownloadComplete, every launch type other than 1 returns to the map.
            if (launchType == 1) {
                DeviceUtils.killCurrentProcess();
            } else {
                backToMap();
            }
        }
    };

    DialogInterface.OnClickListener skipClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            handleDownloadButtonAction();
            if (hasBaseItems()) {

                // Skipping keeps the map-downloading flag set and leaves the temp folders in
                // place, so the download state remains for a later run.
                NaviSettings.DownloadType.setDownloadingMapDb(UIDBDownloadActivity.this, true);

                if (NaviTypeHelper.isNaviAvailable(UIDBDownloadActivity.this)) {
                    downloadService.requestCancelUnzip();
                }
            }

            if (launchType == 1) {
                DeviceUtils.killCurrentProcess();
            } else {
                backToMap();
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key goes to handleBackPressed; other keys reach super, but the method
            // returns true for every key.
            handleBackPressed();
        } else {
            super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The ad height is recalculated because the display height changes with orientation.
        adjustAdHeight();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200, from the overlay settings screen, is handled; the toast reports
        // the permission as checked again at this point.
        if (requestCode == 200) {
            if (PermissionManager.hasOverlayPermission(this)) {
                Toast.makeText(this, "權限取得成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "權限取得失敗", Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }
}
