/*
 * Gates Android debug logging and short toasts behind static flags: logDebug and showToast drop
 * null input and do nothing unless debugMode is set, and logIf adds a caller-supplied condition on
 * top of logDebug.
 */
package com.tortafen.ads.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class AdDebugLogger {

    static String tag = "AdDebugHelper";

    private static boolean debugMode = false;

    private static boolean logEnabled = false;

    private static boolean adsEnabled = true;

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isLogEnabled() {
        // Logging counts as enabled only when both debugMode and logEnabled are true, so with
        // debugMode false this returns false whatever logEnabled holds.
        return isDebugMode() && logEnabled;
    }

    public static void logIf(boolean condition, String tag, String msg) {
        if (condition) {
            logDebug(tag, msg);
        }
    }

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    public static void showToast(Context context, String msg) {
        if (context == null || msg == null) {
            return;
        }
        if (!isDebugMode()) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void logDebug(String tag, String msg) {
        if (tag == null || msg == null) {
            return;
        }
        if (!isDebugMode()) {
            return;
        }
        if (isDebugMode()) {
            Log.d(tag, msg);
        }
    }
}
