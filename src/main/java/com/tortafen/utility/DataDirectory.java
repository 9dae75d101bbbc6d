/*
 * Finds the favorites data folder on storage and caches its path in a static field.
 * findFavoriteDirectory tries each path from StoragePaths.getSdcardPaths in order, then the
 * primary external storage directory, and keeps the first one whose fixed favorites subfolder
 * exists. getFavoriteDirectory only returns that cached value, so a search must come first.
 */
package com.tortafen.utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DataDirectory {

    public static final boolean debug = Trace.debugDataDirectory;

    /**
     * Folder found by the last search, or an empty string when none existed; shared by every
     * caller.
     */
    public static String favoriteDataPath = "";

    public static boolean findFavoriteDirectory(Context context) {
        boolean isFavoriteDirectoryExisting = false;
        String currentPath;
        
        String[] paths = StoragePaths.getSdcardPaths(context);
        for (String path : paths) {
            currentPath = path + "/NaviKingUserData/favorite";
            // The path is stored before the existence check and cleared again when the folder is
            // absent, so after the loop it names the first existing folder or nothing.
            favoriteDataPath = currentPath;

            File favoritePath = new File(currentPath);

            Trace.logDebug(debug, "N3DataDirectoryHelper", "current path: " + currentPath);

            if (favoritePath.exists()) {

                isFavoriteDirectoryExisting = true;
                break;

            } else {

                favoriteDataPath = "";

            }
        }

        if (!isFavoriteDirectoryExisting) {

            String sdcardLocation = Environment.getExternalStorageDirectory().getPath();
            currentPath = sdcardLocation + "/NaviKingUserData/favorite";
            File favoritePath = new File(currentPath);
            Trace.logDebug(debug, "N3DataDirectoryHelper", "last findout path: " + currentPath);

            if (favoritePath.exists()) {
                isFavoriteDirectoryExisting = true;
                favoriteDataPath = currentPath;
            } else {
                isFavoriteDirectoryExisting = false;
                favoriteDataPath = "";
            }
        }

        return isFavoriteDirectoryExisting;
    }

    /**
     * Ignores its context and does no lookup of its own.
     */
    public static String getFavoriteDirectory(Context context) {
        return favoriteDataPath;
    }
}
