/*
 * Collects device and app facts as strings and booleans: model, OS release, connectivity, a device
 * identifier, screen size and package name. Both identifier methods ask the TelephonyManager
 * first. If it returns null, they build an ID from the Wi-Fi MAC address with colons removed,
 * padded with zeros to at least 14 characters. getDeviceId falls back to "" and catches
 * NullPointerException, while getDeviceIdOrDefault falls back to "0" and catches nothing.
 */
package com.tortafen.ads.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DeviceUtils {

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that case yields
        // false.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isValidString(String input) {
        // Also rejects the literal text "null", as produced when a null value is turned into a
        // string.
        return input != null && !input.isEmpty() && !input.equals("null");
    }


    /**
     * Returns "" if the MAC is unavailable. The NullPointerException catch keeps whatever deviceId
     * held at that point. The SuppressLint only silences the lint check; the missing permission
     * itself is not handled here.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        String deviceId = "";
        TelephonyManager myTelephonyManager;
        try {
            myTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            deviceId = myTelephonyManager.getDeviceId();


            if (deviceId == null){
                WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                String address = info.getMacAddress();
                if(address == null) return "";
                // For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" (12 characters), and the
                // loop pads it to "AABBCCDDEEFF00".
                deviceId = address.replaceAll(":", "");
                while(deviceId.length() < 14)
                {
                    deviceId += "0";
                }
            }

        } catch(NullPointerException e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceIdOrDefault(Context context) {
        TelephonyManager myTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        //取得行動電話裝置ID
        String deviceId;

        deviceId = myTelephonyManager.getDeviceId();

        if (deviceId == null){
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            String address = info.getMacAddress();
            if(address != null) {
                deviceId = address.replaceAll(":", "");
                while(deviceId.length() < 14)
                {
                    deviceId += "0";
                }
            }
        }

        if(deviceId == null) {
            deviceId = "0";
        }

        if( (deviceId!=null) && (deviceId.equals(""))) {
            deviceId = "0";
        }

        return deviceId;
    }


    public static class ScreenResolution {
        public static String getScreenResolution(Context context) {
            DisplayMetrics dMetrics = context.getResources().getDisplayMetrics();
            if (dMetrics == null) return "";
            else {
                // Puts the smaller dimension first so the result does not depend on orientation: a
                // 1920 by 1080 landscape display gives "1080x1920".
                if (dMetrics.widthPixels > dMetrics.heightPixels) {
                    return dMetrics.heightPixels + "x" + dMetrics.widthPixels;
                }
                else return dMetrics.widthPixels + "x" + dMetrics.heightPixels;
            }

        }
    }

    public static class AppPackage {
        public static String getAppPackageName(Context context) {
            String packageName = "";
            try {
                // Looks up the app's own package. Any failure, including NameNotFoundException, is
                // caught and gives "".
                packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
                if (packageName != null && packageName.length() > 0) return packageName;
                else return "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return packageName;
        }
    }
}
