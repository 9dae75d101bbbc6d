package com.tortafen.utility;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * This class is for logging and displaying a few system messages for debugging purpose during the program development phase.
 *
 */
public class DebugLog extends DebugHelper {

    public static boolean flagJ = DebugHelper.isDebugEnabled() && false;

    /**
     * Logs the message when the flag is on.
     *
     * @param flag whether to log the message.
     * @param tag the tag of the message.
     * @param msg the message to be logged.
     */
    public static void logDebug(boolean flag, String tag, String msg) {
        // A null tag or message is ignored.
        if (tag == null) return;
        if (msg == null) return;

        // Logs only when both the global debug switch and the caller's flag are on.
        if (DebugHelper.isDebugEnabled() && flag)
            Log.d(tag, msg);
    }


    /**
     * Toasts a debug message with given text resource.
     *
     * @param flag whether to toast the message.
     * @param resId the text resource to be shown.
     */
    public static void toastDebug(Context context, boolean flag, int resId) {
        String message = context.getString(resId);
        if (context == null) return;
        if (message == null) return;

        // Shown only when debug is on and flag is set. The text gets a "[Debug] " prefix.
        if (DebugHelper.isDebugEnabled() && flag)
            showToast(context, "[Debug] " + message);
    }


    /**
     * Toasts a debug message with given text string.
     *
     * @param flag whether to toast the message.
     * @param msg the text string to be shown.
     */
    public static void toastDebugText(Context context, boolean flag, String msg) {
        if (context == null) return;
        if (msg == null) return;

        if (DebugHelper.isDebugEnabled() && flag)
            showToast(context, "[Debug] " + msg);
    }

    /**
     * Short toast. Toast needs a thread with a Looper, normally the main thread.
     */
    private static void showToast(Context context, String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void log(Context context, String tag, String msg) {
        logDebug(tag, msg);
    }


    /**
     * Every flag ending in "&& false", flagJ included, is always false whatever the debug switch
     * is. flagT follows isDebugEnabled() as read when this class is initialized.
     */
    public static boolean flagA     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagB     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagC     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagD     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagE     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagF     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagG     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagH     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagI     = DebugHelper.isDebugEnabled() && false;

    public static boolean flagK     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagL     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagM     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagO     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagP     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagQ     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagR     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagS     = DebugHelper.isDebugEnabled() && false;
    public static boolean flagT     = true && DebugHelper.isDebugEnabled();
    public static boolean debugCms = DebugHelper.isDebugEnabled() && false;
    public static boolean debugParking = DebugHelper.isDebugEnabled() && false;
    public static boolean debugGasStationMap = DebugHelper.isDebugEnabled() && false;
    public static boolean flagX     = DebugHelper.isDebugEnabled() && false;
    public static boolean debugExternalCall = DebugHelper.isDebugEnabled() && false;
    public static boolean flagZ     = DebugHelper.isDebugEnabled() && false;

    public static String favPrefix = "Fav_";
    public static String externalCallTag = "ExternalCallNaviking";
    public static String downloadServiceTag = "DownloadService";

    /** The debug switch under the names its callers read it; each copies isDebugEnabled() once, like the flags above. */
    public static boolean debugEnabled = isDebugEnabled(), DEBUG = debugEnabled, DEBUG_MODE = debugEnabled, ENABLED = debugEnabled,
            IS_DEBUG = debugEnabled, isDebug = debugEnabled, debugMode = debugEnabled, enabled = debugEnabled, verbose = debugEnabled,
            IS_VERBOSE = debugEnabled, downloadLogEnabled = debugEnabled, billingFlag = debugEnabled, favDebug = debugEnabled,
            favDebugEnabled = debugEnabled, DEBUG_FAVORITE = debugEnabled, DEBUG_HIGHWAY = debugEnabled,
            DEBUG_GAS_STATION = debugEnabled, DEBUG_OIL_PRICE = debugEnabled, simulateRoadSpeed = debugEnabled;

    public static void log(String tag, String msg) {
        logDebug(tag, msg);
    }

}
