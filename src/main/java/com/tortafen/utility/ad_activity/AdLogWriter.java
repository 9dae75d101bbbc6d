/*
 * Keeps one shared log writer. Its constructor finds a log directory through DataDirectoryHelper,
 * creates the directory when it is absent and writes a header line through write. Because write
 * has an empty body, no message reaches a file. The directory check and path assembly still run on
 * every constructor call.
 */
package com.tortafen.utility.ad_activity;

import android.content.Context;

import com.tortafen.utility.DataDirectoryHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdLogWriter {

    public static String logTag = "LogWebApiWriter";
    public static String logFileName = "KingWayLog.txt";
    public static String logDir;

    static Context appContext;
    static String logFilePath;
    static AdLogWriter instance;

    /**
     * Creates the shared instance on the first call only. Contexts passed on later calls are
     * ignored, so the first caller's context stays in the static fields.
     */
    public static AdLogWriter getInstance(Context context) {
        if (instance == null) {
            instance = new AdLogWriter(context);
        }
        return instance;
    }


    public static String getTimestamp() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date resultData = new Date(System.currentTimeMillis());
        return dateFormatter.format(resultData);
    }

    // Constructor
    public AdLogWriter(Context context) {
        // The constructor assigns static fields, so every new instance overwrites state that all
        // instances share.
        appContext = context;
        logDir = DataDirectoryHelper.getNaviEnginePath(context);
        createLogFile();
    }

    void createLogFile() {
        if (!(new File(logDir).exists())) {
            new File(logDir).mkdirs();
        }
        // logDir and the file name are joined with no separator. The result names a file inside
        // the directory only when logDir already ends with one.
        logFilePath = logDir + logFileName;
        File file = new File(logFilePath);
        write("******   " + getTimestamp() + " Create Api Log File   ******");
    }

    // File logging is disabled.
    public void write(String debugMessage) {
    }
}
