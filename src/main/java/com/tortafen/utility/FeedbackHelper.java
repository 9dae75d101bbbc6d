/*
 * Assembles the text of a customer-support email and hands it to the system email chooser.
 * buildEmailSubject and buildSupportInfo gather the app name, the app, map and engine versions,
 * the data save path, screen size and density, and device details from other helpers. sendEmail or
 * sendEmailWithAttachments then packs a subject, a body and optional attachments into a send
 * intent. buildSupportInfo casts its context to Activity, so it must be called with an Activity.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.navi.SettingEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.auther.AuthManager;
import com.tortafen.utility.auther.AuthPolicy;

import java.util.ArrayList;

public class FeedbackHelper {
    public static String getSavePath(Context context) {
        return DataDirectoryHelper.getNaviEnginePath(context);
    }

    public static String buildEmailSubject(Context context) {
        String naviSubject = context.getString(R.string.app_name_n5);
        // The 3D app name replaces the default name whenever AuthPolicy reports enabled.
        if (AuthPolicy.isEnabled()) {
            naviSubject = context.getString(R.string.app_name_3d);
        }
        // The subject is "<", then the chosen app name, a space and the localised
        // problem-and-suggestion title.
        naviSubject = "<" + naviSubject + " " + context.getString(R.string.title_android_problem_and_suggest);
        return naviSubject;
    }

    public static String buildSupportInfo(Context context) {
        String supportInfo = context.getString(R.string.customer_service_info_app_version) + FeedbackHelper.getAppVersion(context);
        supportInfo += " (" + FeedbackHelper.getAuthorVersion(context) + ")";
        supportInfo += "\n" + context.getString(R.string.customer_service_info_map_version) + FeedbackHelper.getMapVersion(context);
        supportInfo += "\n" + context.getString(R.string.customer_service_info_engine_version) + FeedbackHelper
                .getEngineVersion();
        supportInfo += "\n" + context.getString(R.string.customer_service_info_save_path) + FeedbackHelper
                .getSavePath(context);
        // Resolution is written height first, as "y * x" of the real display size. A non-Activity
        // context makes this cast throw ClassCastException.
        supportInfo += "\n" + context.getString(R.string.customer_service_info_resolution) + AppUtils.getRealDisplaySize((Activity) context).y
                + " * " + AppUtils.getRealDisplaySize((Activity) context).x;
        supportInfo += "\nPackageName: " + context.getPackageName();
        supportInfo += "\nDevice Model: " + Build.MODEL;
        supportInfo += "\nAndroid Version: " + Build.VERSION.RELEASE;
        supportInfo += "\n" + getScreenInfo(context);
        supportInfo += "\n\n";
        return supportInfo;
    }

    public static String getAuthorVersion(Context context) {
        return AuthManager.getPlatformName(context);
    }

    public static String getEngineVersion() {
        String version = SettingEngine.getEngineVersion();
        return version;
    }

    public static String getAppVersion(Context context) {
        String appVersion = DeviceUtils.AppInfo.getVersionName(context);
        return appVersion;
    }

    public static String getScreenInfo(Context context) {
        String mesg = "smallestScreenWidth:" + context.getResources().getConfiguration().smallestScreenWidthDp;
        // 螢幕密度(dpi)
        int density = (int) (context.getResources().getDisplayMetrics().density * 160);
        // Density is a scale against a 160 dpi baseline, so a factor of 2.0 is written as
        // densityDpi:320; the int cast truncates fractional results.
        mesg += "\ndensityDpi:" + density;
        return mesg;
    }

    public static String getMapVersion(Context context) {
        String version = MapState.readMapVersion(context);
        // When MapState cannot read a version, a localised load-failure message takes its place,
        // so the support text never shows "null".
        if (version == null)
            return context.getString(R.string.ui_tv_load_version_fail);

        return version;
    }

    public static void sendEmailWithAttachments(com.tortafen.ui.BaseActivity activity,
                                                String[] targets, String subject, String text, ArrayList<Uri> attachments, boolean
                                                        isStartForResult) {
        /* Create the Intent */
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // A non-empty attachment list switches the intent to ACTION_SEND_MULTIPLE, which carries
        // the URIs as a list in EXTRA_STREAM. A null or empty list keeps a plain ACTION_SEND with
        // no stream.
        if (attachments != null && attachments.size() > 0) {
            emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        }

        /* Fill it with Data */
        emailIntent.setType("text/plain");
        // EXTRA_EMAIL takes an array of recipient addresses, which is why targets is a String[].
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, targets);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

        /* Send it off to the Activity-Chooser */
        if (isStartForResult)
            activity.startActivityForResult(Intent.createChooser(emailIntent, "Send Email"), 100);
        else
            activity.startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }

    public static void sendEmail(com.tortafen.ui.BaseActivity activity,
                                 String[] targets, String subject, String text) {
        // Sends a plain-text email without attachments and does not wait for a result.
        sendEmailWithAttachments(activity, targets, subject, text, null, false);
    }
}
