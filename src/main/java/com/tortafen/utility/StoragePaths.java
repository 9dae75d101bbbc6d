/*
 * Locates app storage on Android. The storage directory array is looked up once and cached in a
 * static field, then served to the primary and secondary lookups. SD card paths come from a
 * string-array resource, also read once and cached.
 */
package com.tortafen.utility;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.tortafen.naviking.std.R;

import java.io.File;

public class StoragePaths {
    public static boolean sdcardReady;
    static String[] sdcardPaths;
    static File[] storageDirs;

    public static String[] getSdcardPaths(Context context) {
        // The array is loaded on the first call and reused after that, so later calls ignore their
        // context.
        if(StoragePaths.sdcardPaths == null) {
            StoragePaths.sdcardPaths = context.getResources().getStringArray(R.array.sdcard_path);
        }

        return StoragePaths.sdcardPaths;
    }

    public static String getPrimaryStoragePath(Context context) {
        StoragePaths.getStorageDirs(context);
        // Index 0 is the primary storage entry. After getStorageDirs it is either an external
        // files directory or the cache directory.
        File dir = StoragePaths.storageDirs == null || StoragePaths.storageDirs.length <= 0 ? null : StoragePaths.storageDirs[0];
        return dir.getAbsolutePath();
    }

    public static File[] getStorageDirs(Context context) {
        if(StoragePaths.storageDirs == null) {
            try {
                // On failure the stack trace is printed and the array stays null, so the fallback
                // below applies.
                StoragePaths.storageDirs = ContextCompat.getExternalFilesDirs(context, "");
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Fall back to the cache directory when no external storage is available
        if(StoragePaths.storageDirs == null || StoragePaths.storageDirs[0] == null) {
            // The array holds a single entry, so getSecondaryStorageDir returns null.
            StoragePaths.storageDirs = new File[]{context.getCacheDir()};
        }

        return StoragePaths.storageDirs;
    }

    public static File getSecondaryStorageDir(Context context) {
        StoragePaths.getStorageDirs(context);
        File dir;
        // A second entry exists only when the system reports more than one external files
        // directory.
        if(StoragePaths.storageDirs != null && StoragePaths.storageDirs.length >= 2) {
            dir = StoragePaths.storageDirs[1];
        }
        else {
            dir = null;
        }

        return dir;
    }
}
