/*
 * Base of the database download screens. It fixes the db_download_n5 layout, finds the list, title
 * layouts, action button and banner, and reads from the intent the download type, the launch
 * source and whether it came from settings. After BaseActivity's onCreate, the subclass's
 * initialize runs only if the network check passes. setDownloadState shows each download step by
 * setting the list's active group and the matching action button. While downloadManager reports a
 * download in progress, back and Up call onBackIntercept instead of finishing.
 */
package com.tortafen.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.tortafen.voice.VoiceFilePaths;
import com.tortafen.n5.download.DBListViewWidget;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FileCopyTask;
import com.tortafen.utility.download.DownloadItem;
import com.tortafen.utility.download.DownloadManager;
import com.tortafen.utility.download.DownloadTask;
import com.tortafen.utility.zip.ZipExtractTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class BaseActivity2 extends BaseActivity {

    ViewFlipper viewFlipper;

    LinearLayout vrTitleLayout;
    LinearLayout mapTitleLayout;
    DBListViewWidget listView;
    Button actionButton;

    /**
     * From bundle_download_type; 3 sets the VR download title.
     */
    protected int updateType;
    /**
     * From bundle_from_where; 0 when the extra is missing.
     */
    protected int launchType;

    ImageView adImageView;

    /**
     * The last state passed to setDownloadState.
     */
    protected int downloadStep;

    DownloadTask.DownloadListener downloadTaskListener;
    ZipExtractTask.Listener unzipListener;
    FileCopyTask.TaskCallback fileCopyCallback;

    /**
     * Set by subclasses. While it is null, back and Up finish the screen normally.
     */
    DownloadManager downloadManager;

    ArrayList<ArrayList<DownloadItem>> categoryList;
    ArrayList<DownloadItem> downloadQueue;
    /** The item being downloaded; its category tells FileCopyTask how to copy it. */
    DownloadItem currentItem;
    /**
     * Maps a group type to its items, the shape that getTotalSize sums.
     */
    LinkedHashMap<Integer, ArrayList<DownloadItem>> selectedItems;

    /**
     * From lauchFromTotalSetting; decides whether pressBackOrClose finishes this screen or closes
     * the whole app.
     */
    boolean fromTotalSetting = false;

    protected boolean fromTotalSettingFlag = false;

    /**
     * Always sets lauchFromTotalSetting to true, so a screen started this way finishes on
     * pressBackOrClose instead of closing the app. The keys match those onInitExtra reads.
     * CLEAR_TOP reuses an existing UIDBDownloadActivity and finishes the screens above it.
     */
    public static Intent createDownloadIntent(Activity act, int downloadType, int fromWhere) {
        Intent intent = new Intent();
        intent.setClass(act, UIDBDownloadActivity.class);
        intent.putExtra("lauchFromTotalSetting", true);
        intent.putExtra("bundle_download_type", downloadType);
        intent.putExtra("bundle_from_where", fromWhere);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent createIntent(Activity act, int downloadType, int fromWhere) {
        return createDownloadIntent(act, downloadType, fromWhere);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // By this point super.onCreate has run findViews and onInitExtra, so the views and
        // downloadType are set. initialize is called only when the network check passes,
        // and is never retried here.
        super.onCreate(savedInstanceState);

        if (AppUtils.checkNetwork(this)) {

            initialize();
        }

        hideVrTitleIfNeeded();
        // Both title layouts are hidden every time, whatever updateType is.
        hideTitleLayouts();

        onLayoutReady();
    }

    protected void onLayoutReady() {

    }

    /**
     * For updateType 3 only, sets the window title to the VR download label; every other type
     * keeps the default title.
     */
    private void hideVrTitleIfNeeded() {
        if (this.updateType == 3) {
            setTitle(R.string.db_download_vr_label);
        }
    }

    private void hideTitleLayouts() {
        vrTitleLayout.setVisibility(View.GONE);
        mapTitleLayout.setVisibility(View.GONE);
    }

    /**
     * BaseActivity.onCreate calls this before the other extras hooks and before initialize.
     * Missing int keys give 0 for updateType and launchType.
     */
    @Override
    protected void onInitExtra(Bundle extras) {
        if (extras == null) {
            return;
        }

        fromTotalSetting = extras.getBoolean("lauchFromTotalSetting", false);
        updateType = extras.getInt("bundle_download_type");
        launchType = extras.getInt("bundle_from_where");
    }

    /**
     * Runs right after setContentView in BaseActivity.onCreate; an id missing from db_download_n5
     * leaves its field null.
     */
    @Override
    public void findViews() {
        super.findViews();

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        vrTitleLayout = (LinearLayout) findViewById(R.id.linearlayout_title_vr);
        mapTitleLayout = (LinearLayout) findViewById(R.id.linearlayout_title_map);

        listView = (DBListViewWidget) findViewById(R.id.listView_download);
        actionButton = (Button) findViewById(R.id.button);

        adImageView = (ImageView) findViewById(R.id.ad_banner);
    }

    /**
     * Also makes applyTheme choose AppTheme, since this is not a home layout.
     */
    @Override
    public int getLayoutId() {
        return R.layout.db_download_n5;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Keeps the list and the action button on the same group type.
     */
    public void setActiveGroup(int groupType) {
        listView.setActiveGroup(groupType);
        updateActionButton(groupType);
    }

    /**
     * Maps a group type to the button's label and look. Types 1 to 6 and 9 to 11 show the button;
     * any other type hides it with an empty label. Only 1, 2 and 5 change the background and only
     * 9 to 11 enable the button, so other types keep what an earlier state set: 3 after 1 keeps
     * the blue background. The group type is stored as the button's tag.
     */
    void updateActionButton(int groupType) {

        String label = "";
        int visibility = View.VISIBLE;

        switch (groupType) {
            case 1:
                label = getString(R.string.confirm_to_download);
                actionButton.setBackgroundResource(R.drawable.button_selector_blue);
                break;
            case 2:
            case 5:
                label = getString(R.string.cancle);
                actionButton.setBackgroundResource(R.drawable.button_selector_highlight_2);
                break;
            case 3:
                label = getString(R.string.continue_download);
                break;
            case 4:
                label = getString(R.string.confirm_to_download);
                break;
            case 6:
                label = getString(R.string.setup_ok);
                break;
            case 9:
                label = getString(R.string.btn_start_to_setup);
                actionButton.setEnabled(true);
                break;
            case 10:
                label = getString(R.string.restart_to_download);
                actionButton.setEnabled(true);
                break;
            case 11:
                label = getString(R.string.close);
                actionButton.setEnabled(true);
                break;

            default:
                visibility = View.GONE;
                break;
        }
        actionButton.setText(label);
        actionButton.setVisibility(visibility);
        actionButton.setTag(groupType);

    }

    /**
     * Sums getSize() over every item in every group. A long avoids int overflow, for example
     * 1,500,000,000 + 1,000,000,000. A group with a null list throws.
     */
    protected long getTotalSize(LinkedHashMap<Integer, ArrayList<DownloadItem>> downloadGroups) {
        long totalLength = 0;
        for (Integer groupType : downloadGroups.keySet()) {
            for (DownloadItem downloadItem : downloadGroups.get(groupType)) {
                totalLength += downloadItem.getSize();
            }
        }
        return totalLength;
    }

    /**
     * Finishes only this screen when it was started from the total setting; otherwise
     * AppUtils.closeApp closes the whole app.
     */
    void pressBackOrClose() {

        DebugLog.logDebug(debugEnabled, DebugLog.downloadServiceTag, "pressBackOrCloseApp() bDisableBottomBtnIfNetworkNotWorkingOrFromMainSetting:" + fromTotalSetting);
        if (fromTotalSetting) {
            finish();
        } else {
            AppUtils.closeApp();
        }
    }


    /*
     * views
     */
    protected void addDownloadItem(DownloadItem downloadItem) {
        // Only updates the item's version info in the list widget.
        listView.updateVersionInfo(downloadItem);
    }

    /*
     * GA
     */
    @Override
    public String getPageName() {
        return getString(R.string.ga_page_view_db_update);
    }

    /**
     * Each path getter forwards to one DataDirectoryHelper.TempPaths method with this screen as
     * context, so a subclass can override a single folder.
     */
    protected String getUnzipFolderPath() {
        return DataDirectoryHelper.TempPaths.getUnzipFolderPath(this);
    }

    protected String getMapFolderPath() {
        return DataDirectoryHelper.TempPaths.getDestMapFolderPath(this);
    }

    protected String getUpdateFolderPath() {
        return DataDirectoryHelper.TempPaths.getUnzipMapFolderPath(this);
    }

    protected String getUpdateUnzipFolderPath() {
        return DataDirectoryHelper.TempPaths.getVRUnzipFolderPath(this);
    }

    protected String getTempFolderPath() {
        return DataDirectoryHelper.TempPaths.getTempFolderPath(this);
    }

    protected String getUpdateTempFolderPath() {
        return DataDirectoryHelper.TempPaths.getTempVRFolderPath(this);
    }

    /**
     * Fetches the actual folder for furthur processing.
     *
     * @param downloadItem DownloadItem entry.
     * @return String data folder path.
     */
    protected String getDestFolderPath(DownloadItem downloadItem) {
        // Categories 0 and 1 both map to the map root folder and 7 to the VR data folder. Any
        // other category returns an empty string, which is logged and returned as is.
        String destFolderPath = "";
        int downloadFileType = downloadItem.getCategory();

        if (downloadFileType == 1) {
            destFolderPath = DataDirectoryHelper.getMapRootFolderPath(this);
        } else if (downloadFileType == 0) {
            destFolderPath = DataDirectoryHelper.getMapRootFolderPath(this);
        } else if (downloadFileType == 7) {
            destFolderPath = VoiceFilePaths.getVrDataDir(this);
        }

        Log.i("DBDownload", "destFolderPath:" + destFolderPath);

        return destFolderPath;
    }

    /**
     * super.onKeyDown runs first so the volume keys still work, but its result is ignored and
     * other keys return true. While a download runs, back calls onBackIntercept and does not
     * finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (downloadManager != null && downloadManager.isDownloading()) {
                onBackIntercept();
                return false;
            }
            finish();
            return true;
        }
        return true;
    }

    /**
     * The action bar Up button behaves like back. While downloading, the check itself calls
     * onBackIntercept and blocks finishing.
     */
    @Override
    boolean canGoUp() {
        if (downloadManager != null) {
            if (downloadManager.isDownloading()) {
                onBackIntercept();
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the download step: the list's active group and the action button of that step.
     */
    protected void setDownloadState(int state) {
        // downloadStep and the list's active group get the same number, and updateActionButton
        // derives the button from it.
        downloadStep = state;
        setActiveGroup(state);
    }

    /**
     * setDownloadState from a background callback, on the UI thread.
     */
    protected void postDownloadState(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setDownloadState(state);
            }
        });
    }

    /**
     * Shows the version of the item being downloaded in its row.
     */
    protected void setCurrentDownloadItem(DownloadItem item) {
        currentItem = item;
        listView.updateVersionInfo(item);
    }

    /**
     * The rows can be used once the list widget is filled.
     */
    protected void onListReady() {
        listView.setItemsEnabled(true);
    }

    /**
     * Back to the screen this one was opened from, the map.
     */
    protected void backToMap() {
        finish();
    }

    /**
     * A missing target only prints the trace; the caller gets no sign of the failure.
     */
    protected void startActivityForResultSafely(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once from onCreate, after all BaseActivity hooks, and only when AppUtils.checkNetwork
     * passed.
     */
    public abstract void initialize();

    /**
     * Called from onKeyDown and canGoUp while a download runs; neither caller uses its result.
     */
    abstract boolean onBackIntercept();
}
