// Stand-in for the local speech SDK's logger: writes to android.util.Log.
package com.prilaren.debug;

import android.util.Log;

public class Debug {
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void d(boolean enabled, String tag, String msg) { if (enabled) Log.d(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
    public static void e(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
}
