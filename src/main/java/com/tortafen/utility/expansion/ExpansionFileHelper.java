package com.tortafen.utility.expansion;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * The app store's main expansion file, which carries the base map for the normal download mode:
 * "main.<versionCode>.<package>.obb" in the app's obb folder. Its version is the app version code
 * it was published with.
 */
public class ExpansionFileHelper {

    /** Set while the delivered main file is being unzipped, so a second unzip does not start. */
    private static boolean debugOverride;

    public static boolean getDebugOverride() {
        return debugOverride;
    }

    public static void setDebugOverride(boolean override) {
        debugOverride = override;
    }

    static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getExpansionVersion(Context context) {
        return String.valueOf(packageInfo(context).versionCode);
    }

    /** The highest app version the expansion map is for: the app's own version name. */
    public static String getExpansionMapContent(Context context) {
        return packageInfo(context).versionName;
    }

    public static String getMainFilePath(Context context) {
        return new File(context.getObbDir(), "main." + getExpansionVersion(context) + "."
                + context.getPackageName() + ".obb").getPath();
    }

    public static boolean isMainFileDelivered(Context context) {
        return new File(getMainFilePath(context)).length() > 0;
    }

    /** Size in bytes of the delivered main file, 0 while it is missing. */
    public static long getMainFileTotalSize2(Context context) {
        return new File(getMainFilePath(context)).length();
    }

    public static boolean deleteDownloadFile2(Context context) {
        return new File(getMainFilePath(context)).delete();
    }
}
