package com.tortafen.utility;

import android.content.Context;

/**
 * Storage settings under the names DataDirectoryHelper uses; they are kept in NaviSettings.DownloadType.
 */
public class AppSettings {

    /** Where map data is downloaded and kept: the storage chosen in the download screen. */
    public static class StorageType {
        public static final int typeDefault = NaviSettings.DownloadType.AUTO;
        public static final int typeInternal = NaviSettings.DownloadType.INTERNAL;
        public static final int typeExternal = NaviSettings.DownloadType.EXTERNAL;

        public static int getStorageType(Context context) {
            return NaviSettings.DownloadType.getSelectedDownloadSdcard(context);
        }

        public static void setStorageType(Context context, int type) {
            NaviSettings.DownloadType.setSelectedDownloadSdcard(context, type);
        }

        public static boolean hasTempDownloadingMapDb(Context context) {
            return NaviSettings.DownloadType.isDownloadingMapDb(context);
        }

        public static void setTempDownloading(Context context, boolean downloading) {
            NaviSettings.DownloadType.setDownloadingMapDb(context, downloading);
        }
    }
}
