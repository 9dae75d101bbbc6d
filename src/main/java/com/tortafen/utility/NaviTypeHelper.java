/*
 * Works out which numbered edition of the app is running and answers feature and device checks
 * from that number. getNaviType takes the number from DebugHelper.FeatureFlags when its flagA is
 * set. Otherwise it matches the package name and minor version against a first table and then the
 * table in getNaviTypeByPackage, with -1 meaning no match. matchesNaviType and isNaviAvailable
 * recompute the number on every call, while the other checks read AuthPolicy, the device's model
 * and brand, and a hash of the device id.
 */
package com.tortafen.utility;

import android.content.Context;
import android.util.Log;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.auther.AuthPolicy;
import com.tortafen.utility.encrypt.CryptoUtil;
import com.tortafen.voice.VoiceResources;

public class NaviTypeHelper {

    /**
     * Copied once when the class loads; later changes to the debug switch are not seen here.
     */
    public static final boolean isDebugMode = DebugHelper.isDebugEnabled();

    public static class PremiumCheck {
        /**
         * @param context the context to check.
         * @return <tt>true</tt> if the switch is not enabled, <tt>false</tt> otherwise.
         */
        public static boolean isPremium(Context context) {
            // Double negation: premium exactly when AuthPolicy.isEnabled() returns true.
            return !isNotPremium(context);
        }

        public static boolean isNotPremium(Context context) {
            return AuthPolicy.isEnabled() == false;
        }
    }

    public static boolean isAllowed(Context context) {
        if(DebugHelper.flagC) return true;

        if(PremiumCheck.isNotPremium(context)) {
            // A non-premium install is allowed only while voice is enabled; a premium one always
            // is.
            return (VoiceResources.isVoiceEnabled(context)) ? true : false;
        }
        else {
            return true;
        }
    }

    public static boolean matchesNaviType(Context context, int naviType) {
        return getNaviType(context) == naviType;
    }

    public static int getNaviType(Context context) {
        int naviType = -1;
        if(DebugHelper.FeatureFlags.flagA) {
            // getEdition returns the first set flag's number in the order B to I, or -1 when none
            // is set.
            naviType = DebugHelper.FeatureFlags.getEdition();
        }
        else {
            String versionName = DeviceUtils.AppInfo.getVersionName(context);

            String packageName = context.getPackageName();

            // second part of the version name
            int minorVersion = Integer.parseInt(versionName.split("\\.")[1]);

            // Where packages are equal the bands do not overlap, so at most one test matches;
            // com.tortafen.naviking3d with minor 65 fails the 0 and 10 bands and gets 60.
            if(matchesPackage( packageName, "com.tortafen.naviking3d", minorVersion, 0))
                naviType = 0;
            else if(matchesPackage( packageName, "com.tortafen.naviking3d", minorVersion, 10))
                naviType = 10;
            else if(matchesPackage( packageName, "com.tortafen.naviking3d.std", minorVersion, 20))
                naviType = 20;
            else if(matchesPackage( packageName, "com.tortafen.naviking3d.hami.sixty", minorVersion, 220))
                naviType = 220;
            else if(matchesPackage( packageName, "com.tortafen.naviking3d", minorVersion, 60))
                naviType = 60;
            else if(matchesPackage( packageName, "com.tortafen.naviking3d.google.std", minorVersion, 50))
                naviType = 50;
            else if(matchesPackage( packageName, "com.tortafen.naviking3d", minorVersion, 90))
                naviType = 90;
            else if(matchesPackage( packageName, "com.tortafen.naviking3d.samsung.std", minorVersion, 120))
                naviType = 120;
            else
                naviType = getNaviTypeByPackage(context, packageName, minorVersion);
        }
        return naviType;
    }

    static int getNaviTypeByPackage(Context context, String packageName, int minorVersion) {
        int naviType;
        // Reached only when the first table fails; com.tortafen.naviking3d with minor 605 fails
        // every band there and ends here as 1014.
        if(matchesPackage( packageName, "com.tortafen"				  , minorVersion, 0))
            naviType = 1000;
        else if(matchesPackage( packageName, "com.tortafen.hami.std"	  , minorVersion, 20))
            naviType = 1002;
        else if(matchesPackage( packageName, "com.tortafen"				  , minorVersion, 10))
            naviType = 1003;
        else if(matchesPackage( packageName, "com.tortafen.naviking"	  , minorVersion, 60))
            naviType = 1006;
        else if(matchesPackage( packageName, "com.tortafen.naviking.std", minorVersion, 50))
            naviType = 1005;
        else if(matchesPackage( packageName, "com.tortafen.samsung"	  , minorVersion, 120))
            naviType = 1012;
        else if(matchesPackage( packageName, "com.tortafen"			       , minorVersion, 130))
            naviType = 1013;
        else if(matchesPackage( packageName, "com.tortafen"			       , minorVersion, 600)
                || matchesPackage( packageName, "com.tortafen.naviking3d"      , minorVersion, 600))
            naviType = 1014;
        else
            naviType = -1;
        return naviType;
    }

    public static boolean matchesPackage(String packageName, String matchesPackageName, int minorVer, int inClassification) {
        // Exact, case-sensitive package match and a ten-wide band that includes its base: base 120
        // accepts minors 120 to 129.
        return packageName.equals(matchesPackageName) && ( (minorVer >= inClassification) && (minorVer < inClassification + 10) );
    }

    public static boolean matchesDevice(String modelName, String brandName) {
        String MODEL_NAME = android.os.Build.MODEL;
        String BRAND_NAME = android.os.Build.BRAND;
        if (isDebugMode) {
            Log.i("DeviceHelper", "MODEL_NAME: " + MODEL_NAME);
            Log.i("DeviceHelper", "BRAND_NAME: " + BRAND_NAME);
        }
        // Both must match, ignoring letter case.
        return (MODEL_NAME.equalsIgnoreCase(modelName) && BRAND_NAME.equalsIgnoreCase(brandName));
    }

    public static boolean isEncodeListed(Context context) {
        String[] deniedAccessList = context.getResources().getStringArray(R.array.encode_list);
        // The device id is hashed with CryptoUtil.md5Hex and compared with plain equals, so list
        // entries must use the same letter case as that output.
        String encodeAndroidId = CryptoUtil.md5Hex(DeviceUtils.getDeviceId3(context));
        for (String each : deniedAccessList) {
            if(each.equals(encodeAndroidId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNaviAvailable(Context context) {
        if(DebugHelper.flagK) return true;

        // Each matchesNaviType call recomputes getNaviType, so this may parse the version name up
        // to four times.
        return matchesNaviType(context, 60) || matchesNaviType(context, 50) || matchesNaviType(context, 1005) || matchesNaviType(context, 1006);
    }
}
