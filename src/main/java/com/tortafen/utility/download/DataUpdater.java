/*
 * Installs map and VR data that was unzipped into temporary folders onto the live data folders.
 * updateDatabases shows a non-cancelable progress dialog on the UI thread. A worker thread then
 * reads the saved new-data flags and the download client's finished flag to decide which kinds to
 * install, and calls updateFolder for each. Map data is installed only when its unzipped folder
 * passes the missing-file check; otherwise it stays pending and the temp tree is kept. Afterwards,
 * if no download is running, the download client's service and flags are reset, both new-data
 * flags are cleared and the dialog is dismissed on the UI thread.
 */
package com.tortafen.utility.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.api.device.DirectoryUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.service.DownloadClient;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.LoseFileChecker;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.Trace;

import java.io.File;

public class DataUpdater {

    private static final String LOG_TAG = NaviKing.TAG;

    /**
     * Removes a whole directory tree; a path that does not exist is a no-op.
     */
    static void deleteFolder(String oldPath) {
        File tempFolderFile = new File(oldPath);
        if (tempFolderFile.exists()) {
            DirectoryUtils.deleteDirectory(tempFolderFile);
        }
    }

    /**
     * Here oldPath is the destination and path is the source. For type 7 (VR) the source contents
     * are copied over the destination and the source is then deleted. For type 0 (map) the
     * destination is deleted first and the source is moved to a location derived from its own
     * path. Any other type does nothing.
     */
    static void updateFolder(Context context, int type, String oldPath, String path) {
        File newDestPath = new File(oldPath);
        File newPath = new File(path);

        if (type == 7) {
            // VR data
            if (newPath.exists()) {
                DirectoryUtils.copyDirectory(newPath.getAbsolutePath(), newDestPath.getAbsolutePath());
                DirectoryUtils.deleteDirectory(newPath);
            }
        } else if (type == 0) {
            // Map data
            boolean isNewPathFolderExist = newPath.exists();
            boolean isDestFolderExist = newDestPath.exists();
            Log.i(LOG_TAG, "destFolderPath:" + oldPath);
            Log.i(LOG_TAG, "isDBFolderExist:" + isDestFolderExist);
            // The live map folder is removed before the move, so the new data replaces it instead
            // of merging with old files.
            if (isDestFolderExist) {
                Log.i(LOG_TAG, "deleteDir():" + isDestFolderExist);
                DirectoryUtils.deleteDirectory(newDestPath);
            }

            if (isNewPathFolderExist) {
                String newDestPathFile = "";
                // The destination is the source path with the temp segment cut out, and the
                // segment depends on the premium check. For example base +
                // "LocalKingMapTemp/Unzip/" + rest becomes base + rest. If the segment is not
                // present, String.replace returns the path unchanged.
                if (NaviTypeHelper.PremiumCheck.isNotPremium(context)) {
                    String oldFolderName = "LocalKingMapTempN5/Unzip/";
                    newDestPathFile = path.replace(oldFolderName, "");
                } else {
                    String oldFolderName = "LocalKingMapTemp/Unzip/";
                    newDestPathFile = path.replace(oldFolderName, "");
                }

                Log.i(LOG_TAG, "newDestFolderFile:" + newDestPathFile);
                DirectoryUtils.moveDirectory(path, newDestPathFile);
            }

        }

    }

    /**
     * Needs an Activity because both the dialog and the toast are posted through its
     * runOnUiThread. It returns at once while the file work continues on a new thread.
     */
    public static void updateDatabases(Activity activity) {
        final Activity ctx = activity;

        // All file work runs on a background thread behind a non-cancelable dialog, which is
        // dismissed at the end.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog progressDlg = new ProgressDialog(ctx);
                progressDlg.setTitle(R.string.new_db_updating);
                String progressMessage = ctx.getString(R.string.ui_dialog_body_msg_wait);
                progressDlg.setMessage(progressMessage);
                progressDlg.setIndeterminate(false);
                progressDlg.setCancelable(false);
                progressDlg.show();
                DownloadClient.getInstance(); // built here first: its Handler needs this thread's Looper
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                boolean isUpdate = false;
                boolean isMapPending = false;
                // A finished download forces both the map and the VR branches, even when neither
                // new-data flag is set.
                boolean isNewDB = NaviSettings.DbUpdateState.hasNewMapData(ctx);
                boolean isNewVR = NaviSettings.DbUpdateState.hasNewVrData(ctx);
                boolean isAlreadyFinishDownload = DownloadClient.getInstance().isAlreadyDownloaded();
                Trace.logDebug(Trace.DATA_UPDATE, LOG_TAG, "isAlreadyFinishDownload:" + isAlreadyFinishDownload);
                Trace.logDebug(Trace.DATA_UPDATE, LOG_TAG, "isNewVR:" + isNewVR);
                Trace.logDebug(Trace.DATA_UPDATE, LOG_TAG, "isAlreadyFinishDownload:" + isAlreadyFinishDownload);

                if (isNewDB || isAlreadyFinishDownload) {
                    String oldPath = DataDirectoryHelper.getNaviEnginePath(ctx);
                    String newPath = DataDirectoryHelper.TempPaths.getUnzipMapFolderPath(ctx);
                    Log.i(LOG_TAG, "oldMapPath:" + oldPath);
                    Log.i(LOG_TAG, "newdbPath:" + newPath);

                    // The unzipped map folder is checked against its file list. If any listed file
                    // is missing, the live map folder is left untouched and isMapPending keeps the
                    // temp folder for a later attempt.
                    boolean hasNotMatchingFile = LoseFileChecker.hasMissingFile(newPath, LoseFileChecker.loadFileList(ctx, newPath));
                    if ((isNewDB || isAlreadyFinishDownload) && !hasNotMatchingFile) {
                        Log.i(LOG_TAG, "update new Map data");
                        DataUpdater.updateFolder(ctx, 0, oldPath, newPath);
                        isUpdate = true;
                    } else {
                        isMapPending = true;
                    }

                }

                // The VR branch runs whether or not the map is pending. updateFolder copies
                // nothing when the unzipped VR folder is absent, yet isUpdate still becomes true.
                if (isNewVR || isAlreadyFinishDownload) {
                    Log.i(LOG_TAG, "update new VR data");
                    String newDestFolderFile = DataDirectoryHelper.getUserDataFolderPath(ctx) + "VR";
                    String newPath = DataDirectoryHelper.TempPaths.getVRUnzipFolderPath(ctx);
                    DataUpdater.updateFolder(ctx, 7, newDestFolderFile, newPath);
                    isUpdate = true;
                }

                // The temp tree is deleted only when something was installed and no map is
                // pending. Example: new VR data with an incomplete map installs the VR data and
                // shows the toast, but keeps the temp folder.
                if (isUpdate) {
                    if (!isMapPending) {
                        DataUpdater.deleteFolder(DataDirectoryHelper.TempPaths.getTempFolderPath(ctx));
                    }
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ctx, R.string.map_data_updating, Toast.LENGTH_LONG).show();
                        }
                    });
                }


                // The download state is reset only when no download is in progress, so an active
                // transfer is not stopped from here.
                if (!DownloadClient.getInstance().isDownloading()) {
                    DownloadClient.getInstance().stopDownloadService(ctx);
                    DownloadClient.getInstance().requestPauseDownload();
                    DownloadClient.getInstance().clearAlreadyDownloadFlag();
                    DownloadClient.getInstance().clearWaitingResponse();
                }
                // Both flags are cleared whatever happened above, including when the map was left
                // pending.
                NaviSettings.DbUpdateState.setHasNewMapData(ctx, false);
                NaviSettings.DbUpdateState.setHasNewVrData(ctx, false);

                // The dialog was created on the UI thread, so it is dismissed there.
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDlg.dismiss();
                    }
                });
                    }
                }).start();
            }
        });
    }

}
