/*
 * Answers yes/no questions about which host app build is running, by reading the running package's
 * name and versionName from PackageManager and matching them against fixed package names. Each
 * check is static and independent: it looks up its own PackageInfo, and if that lookup throws
 * NameNotFoundException it prints the stack trace and returns false. Two kinds of test are used:
 * splitting versionName on dots and comparing the second field as an integer, or a plain text
 * prefix test on versionName.
 */
package com.tortafen.voice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;


public class VersionChecker {

    /**
     * Checks whether this is a naviking3d build whose second version number
     * is at most 5.
     *
     * @param context used to retrieve naviking's name
     * @return boolean to check naviking's version
     */
    public static boolean isOldNaviking3d(Context context) {
        boolean oldNaviking = false;
        PackageInfo pInfo;
        String[] verTokens;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verTokens = pInfo.versionName.split("\\.");
            // Fewer than four dot-separated fields, such as "2.5.0", leaves the result false. A
            // non-numeric second field makes Integer.valueOf throw NumberFormatException, which
            // the catch below does not handle.
            if (context.getPackageName().equals("com.tortafen.naviking3d") &&
                    verTokens != null &&
                    verTokens.length >= 4) {
                oldNaviking = Integer.valueOf(verTokens[1]) <= 5;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return oldNaviking;
    }

    public static boolean isOldTortafen(Context context) {
        boolean oldTortafen = false;
        // Same rule as isOldNaviking3d, but for package "com.tortafen".
        oldTortafen = isLegacyTortafen(context);
        // Returns exactly what isLegacyTortafen returns; the false set above is always
        // overwritten.
        return oldTortafen;
    }

    private static boolean isLegacyTortafen(Context context) {
        boolean oldTortafen = false;
        PackageInfo pInfo;
        String[] verTokens;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verTokens = pInfo.versionName.split("\\.");
            // equals rather than a prefix test, so sub-packages such as "com.tortafen.naviking3d"
            // do not match here.
            if (context.getPackageName().equals("com.tortafen") &&
                    verTokens != null &&
                    verTokens.length >= 4) {
                oldTortafen = Integer.valueOf(verTokens[1]) <= 5;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return oldTortafen;
    }

    public static boolean isTortafen21Minor10to19(Context context) {
        boolean oldTortafen = false;
        PackageInfo pInfo;
        String version;
        String[] verTokens;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            verTokens = version.split("\\.");
            if (context.getPackageName().equals("com.tortafen") &&
                    version.startsWith("2.1") &&
                    verTokens != null &&
                    verTokens.length >= 4) {
                oldTortafen = Integer.valueOf(verTokens[1]) < 20 && Integer.valueOf(verTokens[1]) >= 10;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return oldTortafen;
    }

    // hami 2.2
    public static boolean isHami22(Context context) {
        boolean hami22 = false;
        PackageInfo pInfo;
        String version;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;

            // startsWith is a text prefix, so "2.2.3" counts and so does "2.25.0"; no field count
            // is required here.
            if (context.getPackageName().equals("com.tortafen.hami.std") &&
                    version.startsWith("2.2")) {
                hami22 = true;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return hami22;
    }

    // naviking3d 2.1
    public static boolean isNaviking3d21(Context context) {
        boolean naviking321 = false;
        PackageInfo pInfo;
        String version;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;

            // Only the exact package without the ".std" suffix matches; the ".std" package is
            // checked by isNaviking3dStd22.
            if (context.getPackageName().equals("com.tortafen.naviking3d") &&
                    version.startsWith("2.1")) {
                naviking321 = true;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return naviking321;
    }

    // naviking3d std 2.2
    public static boolean isNaviking3dStd22(Context context) {
        boolean naviking3dStd = false;
        PackageInfo pInfo;
        String version;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;

            if (context.getPackageName().equals("com.tortafen.naviking3d.std") &&
                    version.startsWith("2.2")) {
                naviking3dStd = true;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return naviking3dStd;
    }
}
