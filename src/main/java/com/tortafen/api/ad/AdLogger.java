/*
 * Gates debug logging behind a static flag that starts false; log drops null tags or messages and
 * writes only while the flag is set.
 */
package com.tortafen.api.ad;

import android.util.Log;

public class AdLogger {

    private static String TAG = "AdDebugHelper";
    private static boolean debugEnabled = false;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void log(String tag, String message) {
        if (tag == null || message == null) {
            return;
        }

        if (isDebugEnabled()) Log.d(tag, message);
    }
}
