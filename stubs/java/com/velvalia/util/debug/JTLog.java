// Stand-in for the cloud speech SDK's debug logger: writes to android.util.Log.
package com.velvalia.util.debug;

import android.util.Log;

public class JTLog {
    public static void v(String tag, String msg) { Log.v(tag, msg); }
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
}
