// Stand-in for the cloud speech SDK's account holder: a fixed cloud free-talk capability, no keys.
package com.velvalia.sys;

import android.content.Context;

public class AccountInfo {
    private static AccountInfo instance;
    private String capKey;

    public static synchronized AccountInfo getInstance() {
        if (instance == null) instance = new AccountInfo();
        return instance;
    }

    public boolean loadAccountInfo(Context context) {
        capKey = "asr.cloud.freetalk";
        return true;
    }

    public String getCapKey() {
        return capKey;
    }
}
