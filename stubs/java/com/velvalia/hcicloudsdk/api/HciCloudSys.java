// Stand-in for the cloud speech SDK's system module: no account and no server.
package com.velvalia.hcicloudsdk.api;

import android.content.Context;

public class HciCloudSys {
    public static final int ERROR_ALREADY_INIT = 101;
    private static boolean initialized;

    public static synchronized int hciInit(String config, Context context) {
        if (initialized) return ERROR_ALREADY_INIT;
        initialized = true;
        return 0;
    }

    public static synchronized int hciRelease() {
        initialized = false;
        return 0;
    }

    public static String hciGetErrorInfo(int errorCode) {
        return "hci error " + errorCode;
    }

    /** There is no account: the info stays unavailable. */
    public static int hciGetTxAccount(TxSettingInfo info) {
        return 0;
    }
}
