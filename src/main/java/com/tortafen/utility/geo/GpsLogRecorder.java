package com.tortafen.utility.geo;

import android.content.Context;

import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.NaviSettings;

public class GpsLogRecorder {

    public static String TAG = "RecordGpsLogManager";
    public static String LOG_SUBDIR = "log/";

    private static volatile boolean sRecording;

    /**
     * Only stores the setting; it does not start or stop recording.
     */
    public static void setRecordEnabled(Context context, boolean enabled) {
        NaviSettings.setRecordGpsLog(context, enabled);
    }

    public static boolean isRecordEnabled(Context context) {
        return NaviSettings.isRecordGpsLog(context);
    }

    public static void startRecording(Context context) {

        // Logs go under the user data folder plus "log/".
        String logPath = DataDirectoryHelper.getUserDataFolderPath(context) + LOG_SUBDIR;

        EvvovoApi.RecoredGpsLog.start(logPath);
        sRecording = true;
    }

    public static void stopRecording(Context context) {
        EvvovoApi.RecoredGpsLog.end();
        sRecording = false;
    }

    /**
     * The recording follows the setting (UIPrefSettingGps starts and stops both together), or was
     * started through startRecording or startLog and not stopped since.
     */
    public static boolean isRecording(Context context) {
        return isRecordEnabled(context) || sRecording;
    }

    /** Starts a log from the developer page, whatever the setting. */
    public static void startLog(Context context) {
        startRecording(context);
    }

}
