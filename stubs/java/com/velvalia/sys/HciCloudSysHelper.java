// Stand-in for the cloud speech SDK's system helper: starts and stops the system module stand-in.
package com.velvalia.sys;

import android.content.Context;

import com.velvalia.hcicloudsdk.api.HciCloudSys;

public class HciCloudSysHelper {
    private static HciCloudSysHelper instance;

    public static synchronized HciCloudSysHelper getInstance() {
        if (instance == null) instance = new HciCloudSysHelper();
        return instance;
    }

    public int init(Context context) {
        int ret = HciCloudSys.hciInit("", context);
        return ret == HciCloudSys.ERROR_ALREADY_INIT ? 0 : ret;
    }

    public void release() {
        HciCloudSys.hciRelease();
    }
}
