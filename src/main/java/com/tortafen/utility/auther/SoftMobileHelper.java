/*
 * Static helpers for a separate dispatch app, found by its release or test package name, and for
 * checking this app's authorization. checkFromSoftMobile records in a static flag whether the
 * launching intent came from that app, and consumeFromSoftMobileFlag reads and clears it once.
 * checkAuthStatus folds the license check and the map-data trial check into a code;
 * getErrorMessage turns that code into text and isAuthSuccess tests it. runWhenReady,
 * hasAuthPermission and isLoggedIn depend only on whether the navi type is 1014.
 */
package com.tortafen.utility.auther;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.tortafen.n5.scratchcard.LicenseChecker2;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.utility.MapState;
import com.tortafen.utility.NaviTypeHelper;

public class SoftMobileHelper {

    /**
     * Process-wide state shared by every caller; written by checkFromSoftMobile and cleared by
     * consumeFromSoftMobileFlag.
     */
    public static boolean fromSoftMobile;

    public static boolean isSoftMobileInstalled(Context context) {
        return isPackageInstalled(context, "com.sks.dispatch");
    }

    public static boolean isSoftMobileTestInstalled(Context context) {
        return isPackageInstalled(context, "com.sks.dispatchtest");
    }

    /**
     * True only when the package manager finds the package; a missing package and any other
     * exception both give false, the latter after logging.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void checkFromSoftMobile(Activity activity) {

        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        // Overwritten on every call, so a launch without the extra resets the flag to false.
        fromSoftMobile = intent.getBooleanExtra("FROM_SOFT_MOBILE", false);
    }

    public static boolean isBoundFromSoftMobile(Intent intent) {
        if (intent != null) {
            String from = intent.getStringExtra("BindServiceFrom");
            if (from != null) {
                // Only the exact text "SoftMobile" counts; a missing extra gives false.
                return from.equals("SoftMobile");
            }
        }
        return false;
    }

    public static void openMapView(Activity activity) {
        Intent intent = new Intent(activity, MapViewActivity.class);
        // If MapViewActivity is already in the task, the activities above it are closed and it
        // comes to the front instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void runWhenReady(Context context, Runnable runnable) {

        if (runnable == null) {
            return;
        }
        // For navi type 1014 the runnable runs at once on the calling thread; otherwise it is
        // dropped, not deferred.
        if (NaviTypeHelper.matchesNaviType(context, 1014)) {
            runnable.run();
            return;
        }
    }

    public static void open(Context context) {
        String component = "com.sks.dispatch";
        // The release package wins over the test one. With neither installed the release name
        // stays, the launch intent comes back null and the toast is shown.
        if (SoftMobileHelper.isSoftMobileInstalled(context)) {
            component = "com.sks.dispatch";
        } else if (SoftMobileHelper.isSoftMobileTestInstalled(context)) {
            component = "com.sks.dispatchtest";
        }

        Intent serviceViewIntent = context.getPackageManager()
                .getLaunchIntentForPackage(component);
        if (serviceViewIntent != null) {
            serviceViewIntent
                    .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            context.startActivity(serviceViewIntent);
        } else {
            Toast.makeText(context, "Not Found SoftMobile App"
                    , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Read-and-clear: the first call after a flagged launch returns true, and any later call
     * returns false until the flag is set again.
     */
    public static boolean consumeFromSoftMobileFlag() {

        if (fromSoftMobile) { // Only consume flag if it exists
            fromSoftMobile = false;
            return true;
        }
        return false;
    }

    // Returns 0 (not validated), 1 (no database), 2 (database expired) or 9 (checked)
    public static int checkAuthStatus(Context context) {
        // A null context is reported as not validated, the same code as an unlicensed install.
        if (context == null) {
            return 0;
        }

        if (!LicenseChecker2.isLicensed(context)) {
            return 0;
        }
        boolean inTrialPeriod;
        try {
            String verStr = MapState.readMapVersion(context);
            // A missing or empty map version means no database, and this is checked before the
            // trial.
            if (verStr == null || (verStr != null && verStr.isEmpty())) {
                return 1;
            }
            inTrialPeriod = LicenseChecker2.isWithinTrial(context, verStr);
        } catch (Exception e) {
            e.printStackTrace();
            inTrialPeriod = false;
        }
        if (!inTrialPeriod) {
            return 2;
        }
        return 9;
    }

    /**
     * Maps the failure codes 0, 1 and 2 of checkAuthStatus to string resources.
     */
    public static String getErrorMessage(Context context, int errcode) {

        int errid = 0;
        switch (errcode) {
            case 1:
                errid = R.string.soft_mobile_app_db_not_exist;
                break;
            case 2:
                errid = R.string.soft_mobile_app_db_timeout;
                break;
            case 0:
                errid = R.string.soft_mobile_app_not_validate_hint;
                break;
        }
        return context.getString(errid);
    }

    public static String getSoftMobileVersion(Activity activity) {
        String version = "";
        try {
            // Reads this app's own manifest meta-data, not the dispatch app's. If the app has no
            // meta-data, the exception is logged and "" is returned; an absent key returns null.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            version = appInfo.metaData.getString("softmobile_ver");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static boolean hasAuthPermission(Context context) {
        return NaviTypeHelper.matchesNaviType(context, 1014);
    }

    public static boolean isLoggedIn(Activity activity) {
        // Same test as hasAuthPermission; the activity is used only as a Context.
        return hasAuthPermission(activity);
    }

    public static boolean isAuthSuccess(int code) {
        // 9 is the code checkAuthStatus returns when every check passes.
        return code == 9;
    }
}
