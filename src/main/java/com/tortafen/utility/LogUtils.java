package com.tortafen.utility;

/**
 * Debug logging under the name the tracking uploader uses.
 */
public class LogUtils {

    public static void debug(String tag, String message) {
        DebugHelper.logDebug(tag, message);
    }
}
