package com.tortafen.api.caller;

import android.app.Activity;

import com.tortafen.api.error.ParameterException;
import com.tortafen.api.error.ResponseException;
import com.tortafen.api.exception.ApiException;
import com.tortafen.api.exception.NotInstalledException;
import com.tortafen.api.exception.VersionNotSupportException;

/**
 * The companion app's POI review and error report pages, with the exceptions the older callers
 * catch; the pages are opened by ApiLauncher.
 */
public class LocalKingFunCaller extends CallerBase {

    public static void goToPoiReview(Activity activity, String poiId)
            throws ApiException, NotInstalledException, VersionNotSupportException {
        open(activity, "comment", poiId);
    }

    public static void goToPoiErrorReport(Activity activity, String poiId)
            throws ApiException, NotInstalledException, VersionNotSupportException {
        open(activity, "report", poiId);
    }

    public static void goToCoupon(Activity activity, String couponId)
            throws ApiException, NotInstalledException, VersionNotSupportException {
        open(activity, "coupon", couponId);
    }

    static void open(Activity activity, String entryPoint, String poiId)
            throws ApiException, NotInstalledException, VersionNotSupportException {
        try {
            ApiLauncher.start(activity, entryPoint, poiId);
        } catch (com.tortafen.api.error.ApiException e) {
            throw new ApiException(e.getMessage());
        } catch (ParameterException e) {
            throw new NotInstalledException(e.getMessage());
        } catch (ResponseException e) {
            throw new VersionNotSupportException(e.getMessage());
        }
    }
}
