/*
 * Starts video ad requests and hands the outcome back through an AdDialogListener. showVideoAd
 * picks one of two paths, each of which records member and app info, runs an AdCodeTask and then
 * either reports an error or builds and shows a dialog. The listener is told about the ad item and
 * the dialog before the dialog is shown. Separate entry points report a played ad and preload
 * configuration without showing anything. Every task runs on its own newly created cached thread
 * pool.
 */
package com.tortafen.ads.api;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;

import com.tortafen.ads.api2.AdBannerResponse;
import com.tortafen.ads.api2.AdDialogListener;
import com.tortafen.ads.api2.AdLogEntry;
import com.tortafen.ads.media.AdsManager;
import com.tortafen.ads.request.task.AdCodeTask;
import com.tortafen.ads.request.task.AdConfigTask;
import com.tortafen.ads.request.task.ResultCallback;
import com.tortafen.ads.ui.UiExoPlayerDialog;
import com.tortafen.ads.ui.VideoDialog;
import com.tortafen.ads.util.AdDebugLogger;
import com.tortafen.ads.util.DeviceUtils;

import java.util.concurrent.Executors;

public class AdLauncher {

    /**
     * The listener must not be null. A null context still calls listener.onStart and then returns
     * without requesting an ad.
     */
    public static void showVideoAd(final Context context, String memberId, String memberName, String facebookId, String appId, final AdDialogListener listener) {
        if (context == null) {
            listener.onStart();
            return;
        }

        AdDebugLogger.logDebug("AdsApi", "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        // When AdDebugLogger reports ads disabled, or the SDK is below Jelly Bean, the path with
        // the blacklist check and VideoDialog is taken. Otherwise the ExoPlayer-based dialog is
        // used.
        if (!AdDebugLogger.isAdsEnabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            showAdWithCheck(context, memberId, memberName, facebookId, appId, listener);
        } else {
            showAdRealtime(context, memberId, memberName, facebookId, appId, listener);
        }
    }

    /**
     * The response is accepted only when the result text is valid, the code equals 1, and the
     * first item exists with a valid multi-rate value. Each failed case goes to onError instead.
     */
    public static void showAdRealtime(final Context context, String memberId, String memberName, String facebookId, String appId, final AdDialogListener listener) {
        AdsManager.handleAdInfo(context, memberId, memberName, facebookId, appId);
        new AdCodeTask(context, true, new ResultCallback() {
            @Override
            public void onResult(String result) {
                if (DeviceUtils.isValidString(result)) {
                    AdBannerResponse response = new AdBannerResponse(result);
                    if (response.getCode() != 1) {
                        listener.onError(response.getMessage());
                    } else if (response.getFirstItem() == null || !DeviceUtils.isValidString(response.getFirstItem().getMultiRate())) {
                        listener.onError(response.getMessage());
                    } else {
                        // onAdClick and onDialogShown both run before dialog.show(), so the
                        // listener receives the item and the dialog before it appears on screen.
                        listener.onAdClick(response.getFirstItem());
                        Dialog dialog = UiExoPlayerDialog.createDialog(context, response.getFirstItem(), listener);
                        listener.onDialogShown(dialog);
                        dialog.show();
                    }
                } else {
                    // The error text names the realtime task even though it is sent whenever the
                    // result string is invalid.
                    listener.onError("GetVideoAdRealTimeTask result is null");
                }
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Same request and checks as showAdRealtime, but first a blacklisted device ends at onDismiss
     * with no request sent, and the dialog comes from VideoDialog.
     */
    public static void showAdWithCheck(final Context context, String memberId, String memberName, String facebookId, String appId, final AdDialogListener listener) {
        if (AdsManager.isBlacklistedDevice(context)) {
            listener.onDismiss();
            return;
        }

        AdsManager.handleAdInfo(context, memberId, memberName, facebookId, appId);
        new AdCodeTask(context, true, new ResultCallback() {
            @Override
            public void onResult(String result) {
                if (DeviceUtils.isValidString(result)) {
                    AdBannerResponse response = new AdBannerResponse(result);
                    if (response.getCode() != 1) {
                        listener.onError(response.getMessage());
                    } else if (response.getFirstItem() == null || !DeviceUtils.isValidString(response.getFirstItem().getMultiRate())) {
                        listener.onError(response.getMessage());
                    } else {
                        listener.onAdClick(response.getFirstItem());
                        Dialog dialog = VideoDialog.createDialog(context, response.getFirstItem(), listener);
                        listener.onDialogShown(dialog);
                        dialog.show();
                    }
                } else {
                    // This branch uses the same message as the realtime path, so the two paths
                    // cannot be told apart by this error text.
                    listener.onError("GetVideoAdRealTimeTask result is null");
                }
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Returns silently on a null context or an invalid adName. Otherwise it fills a log entry for
     * that name and passes it to AdsManager.reportAdPlayed.
     */
    public static void prepareAd(Context context, String adName) {
        if (context == null || !DeviceUtils.isValidString(adName)) {
            return;
        }
        AdLogEntry logEntry = new AdLogEntry();
        logEntry.populate(context, adName);
        AdsManager.reportAdPlayed(context, logEntry);
    }

    public static void preloadAd(Context context, String memberId, String memberName, String facebookId, String appId) {
        // Passes false for showDialog, so this only preloads and shows no progress dialog.
        preloadAdTask(context, false, memberId, memberName, facebookId, appId);
    }

    /**
     * Records member info and then runs AdConfigTask. The callback ignores the result, so any
     * effect comes from the task itself. A null context returns before anything runs.
     */
    public static void preloadAdTask(Context context, boolean showDialog, String memberId, String memberName, String facebookId, String appId) {
        if (context == null) {
            return;
        }

        AdsManager.handleAdInfo(context, memberId, memberName, facebookId, appId);
        AdConfigTask configTask = new AdConfigTask(context, showDialog, new ResultCallback() {
            @Override
            public void onResult(String result) { /* Not implement. */ }
        });
        configTask.executeOnExecutor(Executors.newCachedThreadPool());
    }
}
