/*
 * Finds a directory of native library files by checking two candidate directories in order. It
 * returns the first one that holds both a .dat.so and a .conf.so file, or null when neither does.
 */
package com.tortafen.vr;

import android.content.Context;

import java.io.File;

public class NativeLibLocator {

    public static String findLibDir(Context mContext) {
        String[] searchPaths = getLibSearchPaths(mContext);

        if (searchPaths.length == 0) {
            return null;
        }

        for (String path : searchPaths) {
            if (hasLibFiles(path)) {
                return path;
            }
        }

        return null;
    }

    private static String[] getLibSearchPaths(Context mContext) {
        // The second candidate is the app's files directory path with "files" replaced by "lib".
        // String.replace changes every occurrence, so a path with "files" elsewhere in it changes
        // there too.
        return new String[] {
                "/system/lib",
                mContext.getFilesDir().getAbsolutePath().replace("files", "lib")
        };
    }

    private static boolean hasLibFiles(String path) {
        File libDir = new File(path);

        if (!libDir.exists()) {
            return false;
        }

        String[] fileList = libDir.list();

        // File.list returns null when the path is not a directory or cannot be read, and that case
        // is rejected here.
        if (fileList == null || fileList.length == 0) {
            return false;
        }

        // A usable directory holds both a .dat.so and a .conf.so file
        boolean hasDat = false;
        boolean hasConf = false;

        for (String file : fileList) {
            if(file.endsWith(".dat.so")){ hasDat = true; }
            if(file.endsWith(".conf.so")){ hasConf = true; }
        }

        return hasDat && hasConf;
    }

}
