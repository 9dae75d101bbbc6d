// Stand-in for the renamed logging library that AsrResultAnalyzer calls: writes to android.util.Log.
package com.logger.core;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Exception e) {
        Log.w(TAG, e);
    }
}
