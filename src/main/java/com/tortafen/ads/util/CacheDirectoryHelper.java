/*
 * Resolves the app's external files directory and keeps a video cache folder under it;
 * getVideoCacheDir builds the path once through FileUtils.buildPath, creates the folder if it is
 * missing, and returns the stored static path on later calls.
 */
package com.tortafen.ads.util;

import android.content.Context;

import java.io.File;

public class CacheDirectoryHelper {

    public static String tag = "DataDirectoryHelper";

    static String videoCacheDir = null;

    static String externalPath = null;

    static int counter = 0;

    public static String getExternalPath(Context context) {
        try {
            externalPath = context.getExternalFilesDir(null).getAbsolutePath();
        } catch (Exception e) {
            // Any failure, including getExternalFilesDir returning null, falls back to a fixed SD
            // card path.
            externalPath = "/mnt/sdcard/";
            e.printStackTrace();
        }

        return externalPath;
    }

    public static String getVideoCacheDir(Context context) {
        if (videoCacheDir == null) {
            videoCacheDir = FileUtils.buildPath(getExternalPath(context), "LocalKingAdsVideoCache");
            final File dir = new File(videoCacheDir);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }

        return videoCacheDir;
    }


}
