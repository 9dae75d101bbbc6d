// Stand-in for Crashlytics (Fabric, not served): crash-report keys and breadcrumbs are kept in memory and written to the log.
package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics {
    private static final Map<String, String> keys = new LinkedHashMap<>();

    public static void log(String msg) {
        Log.d("Crashlytics", msg);
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
        Log.d("Crashlytics", key + "=" + value);
    }
}
