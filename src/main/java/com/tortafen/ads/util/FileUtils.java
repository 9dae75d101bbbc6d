/*
 * Path string helpers: buildPath joins a segment onto a parent and collapses doubled separators
 * through normalizePath, and createNoMediaFile uses ensureTrailingSlash to place an empty .nomedia
 * marker in an existing directory.
 */
package com.tortafen.ads.util;

import java.io.File;

public class FileUtils {
    public static String buildPath(String parentPath, String newPart) {
        if (parentPath == null) {
            parentPath = "";
        }
        String result = parentPath;
        if (newPart != null) {
            // Example: parent "/a/" and part "b" give "/a//b/", which normalizePath reduces to
            // "/a/b/"; a null part leaves the parent unchanged.
            result += "/" + newPart + "/";
        }
        return normalizePath(result);
    }

    static String normalizePath(String path) {
        if (path != null) {
            // Each replace makes a single pass over non-overlapping matches, so "///" becomes
            // "//", not "/".
            path = path.replace("//", "/");
            path = path.replace("\\\\", "\\");
            path = path.replace("\\/", "\\");
            path = path.replace("/\\", "\\");
        }
        return path;
    }

    public static boolean createNoMediaFile(String cacheDir) {
        try {
            final File f = new File(cacheDir);
            if (f.exists() && cacheDir.length() > 0) {
                //自動補上/
                cacheDir = ensureTrailingSlash(cacheDir);

                final File nm = new File(cacheDir + ".nomedia");
                // Returns false when .nomedia already exists, since createNewFile only creates a
                // missing file.
                if (nm.createNewFile()) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public static String ensureTrailingSlash(String dir) {
        String result = dir;
        final String lastChar = dir.substring(dir.length() - 1);
        if (!lastChar.equals("/")) {
            result = dir + "/";
        }
        return result;
    }
}
