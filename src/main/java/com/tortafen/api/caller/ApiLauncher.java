package com.tortafen.api.caller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tortafen.api.data.AppPackages;
import com.tortafen.api.error.ApiException;
import com.tortafen.api.error.ParameterException;
import com.tortafen.api.error.ResponseException;

/**
 * Opens a page of the companion app (AppPackages.FunPackages): a POI's review or error report,
 * a coupon, or any entry point. Throws ParameterException when the app is not installed and
 * ResponseException when the installed version does not offer the page.
 */
public class ApiLauncher extends CallerBase {

    static final String SCHEME = "localkingfun";

    public static void launch(Activity activity, String entryPoint) throws ApiException, ParameterException, ResponseException {
        start(activity, entryPoint, null);
    }

    public static void launchReport(Activity activity, String poiId, String appName, String mapVersion)
            throws ApiException, ParameterException, ResponseException {
        start(activity, "report", poiId, "appName", appName, "mapVersion", mapVersion);
    }

    public static void launchComment(Activity activity, String poiId) throws ApiException, ParameterException, ResponseException {
        start(activity, "comment", poiId);
    }

    public static void launchCoupon(Activity activity, String couponId) throws ApiException, ParameterException, ResponseException {
        start(activity, "coupon", couponId);
    }

    static Intent start(Activity activity, String entryPoint, String id, String... extras)
            throws ApiException, ParameterException, ResponseException {
        if (entryPoint == null || entryPoint.length() == 0) {
            throw new ApiException("Entry point cant be empty.");
        }
        String packageName = PackageChecker.findInstalledPackage(activity, AppPackages.FunPackages.packages);
        if (packageName == null) {
            throw new ParameterException("Companion app not installed.");
        }
        Uri.Builder uri = new Uri.Builder().scheme(SCHEME).authority(entryPoint);
        if (id != null) {
            uri.appendQueryParameter("id", id);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(packageName);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new ResponseException("Companion app version does not support " + entryPoint);
        }
        activity.startActivity(intent);
        return intent;
    }
}
