package com.tortafen.sdk.networkInfoCollection.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The runtime permissions the collector's telephony and location reads need.
 */
public class PermissionChecker {

    public static boolean hasLocationPermission(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION) || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Cell info needs both the phone state and the fine location. */
    public static boolean hasPhoneAndLocation(Context context) {
        return granted(context, Manifest.permission.READ_PHONE_STATE) && granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
