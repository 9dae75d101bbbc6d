/*
 * Shows the confirmation, success and plan dialogs of an official license transfer and acts on
 * their button clicks. The confirm dialog runs an AsyncTask passed in by the caller. The success
 * dialog first records the transfer as successful in NaviSettings; on click it logs an analytics
 * event and opens one of two store listings, chosen by AuthPolicy.isEnabled(). The plan dialog
 * turns off the static transferEnabled flag and opens the office transfer screen.
 * isLicenseTransferAvailable reads back the success flag that showTransferDialog stores.
 */
package com.tortafen.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.settings.UiOfficeLicenseTransfer;
import com.tortafen.utility.auther.AuthPolicy;

import java.util.concurrent.Executors;

public class LicenseTransferDialogs {

    /**
     * Process-wide flag shared by all callers that starts true. showOfficeTransferDialog sets it
     * false before its dialog appears, and setTransferEnabled can set it either way.
     */
    public static boolean transferEnabled = true;

    static void openNaviking3dStore(Context context) {
        launchNaviking3dStore(context);
    }

    public static boolean isTransferEnabled() {
        return transferEnabled;
    }

    public static void setTransferEnabled(boolean transferEnabled) {
        LicenseTransferDialogs.transferEnabled = transferEnabled;
    }

    public static void showExecuteTaskDialog(final Context context, final AsyncTask task) {
        DialogUtils.createOfficialTransferConfirmDialog(context,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new cached thread pool is created on every click, so the task does not
                        // queue behind other AsyncTasks on the default serial executor.
                        task.executeOnExecutor(Executors.newCachedThreadPool());

                    }
                }).show();
    }

    public static void showTransferDialog(final Context context) {
        // The success flag is stored when the dialog is built, before any click, so
        // isLicenseTransferAvailable returns true even if the user never taps the button.
        NaviSettings.OfficialLicense.setOfficialLicenseTransferSuccess(context, true);
        DialogUtils.createOfficialTransferSuccessDialog(context,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsHelper.logAnalyticsEvent(context,
                                context.getString(R.string.ga_event_category_official_license_transfer),
                                context.getString(R.string.ga_action_click_go_to_google_store),
                                "");

                        // When AuthPolicy is enabled, the listing in launchNaviking3dStore opens;
                        // otherwise the listing in launchNavikingStdStore opens. Both go through
                        // ACTION_VIEW, so the system picks the handler.
                        if (AuthPolicy.isEnabled()) {
                            openNaviking3dStore(context);
                        } else {
                            launchNavikingStdStore(context);
                        }
                    }
                }).show();
    }

    public static void showOfficeTransferDialog(final Context context) {
        // Transfer is disabled before the dialog shows, so isTransferEnabled is false whether or
        // not the user goes on to the transfer screen.
        setTransferEnabled(false);
        DialogUtils.createOfficialTransferPlanDialog(context,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(
                                new Intent(context, UiOfficeLicenseTransfer.class));
                    }
                }).show();
    }

    private static void launchNaviking3dStore(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.tortafen.naviking3d.google.std")));
    }

    private static void launchNavikingStdStore(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.tortafen.naviking.std")));
    }

    /**
     * Reads the persisted success flag written by showTransferDialog, not the in-memory
     * transferEnabled field.
     */
    public static boolean isLicenseTransferAvailable(Context context) {
        return NaviSettings.OfficialLicense.isOfficialLicenseTransferSuccess(context);
    }
}
