package app.license.util;

import android.util.Log;

/**
 * Log output of the licence and store classes; each call site decides by its own flag whether to log.
 */
public final class Logger {

    private Logger() {
    }

    public static void trace(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
