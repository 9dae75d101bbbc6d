package com.tortafen.vr;

import android.content.Context;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.sys.AccountInfo;

/**
 * Starts the cloud speech SDK's system module once for the voice service: its account from
 * AccountInfo, its logs and cache under the user's save folder.
 */
public class HciSysManager {

    private static HciSysManager instance;

    public static synchronized HciSysManager getInstance() {
        if (instance == null) {
            instance = new HciSysManager();
        }
        return instance;
    }

    /**
     * Returns 0, 101 when the module was already started, or the SDK's error code.
     */
    public int init(Context context, String savePath) {
        AccountInfo account = AccountInfo.getInstance();
        if (!account.loadAccountInfo(context)) {
            return -1;
        }
        String config = "logFilePath=" + savePath + ",logLevel=1,authPath=" + savePath
                + ",capKey=" + account.getCapKey();
        return HciCloudSys.hciInit(config, context);
    }

    public void release() {
        HciCloudSys.hciRelease();
    }
}
