package com.tortafen.utility.geo;

import android.content.Context;

import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.NaviSettings;

public class GpsLogRecorder {

    public static String TAG = "RecordGpsLogManager";
    public static String LOG_SUBDIR = "log/";

    /**
     * Only stores the setting; it does not start or stop recording.
     */
    public static void setEnabled(Context context, boolean enabled) {
        NaviSettings.setRecordGpsLog(context, enabled);
    }

    public static boolean isEnabled(Context context) {
        return NaviSettings.isRecordGpsLog(context);
    }

    public static void start(Context context) {

        // Logs go under the user data folder plus "log/".
        String logPath = DataDirectoryHelper.getUserDataFolderPath(context) + LOG_SUBDIR;

        EvvovoApi.RecoredGpsLog.start(logPath);
    }

    public static void stop(Context context) {
        EvvovoApi.RecoredGpsLog.end();
    }

}
