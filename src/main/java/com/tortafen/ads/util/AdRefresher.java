/*
 * Decides from stored preferences whether the ad pass code needs refreshing, and clears that
 * state; isRefreshDue compares the pass code's last-update time with a twelve-hour interval, while
 * resetAdState blanks the pass code, its timestamp and both saved user records.
 */
package com.tortafen.ads.util;

import android.content.Context;

import com.tortafen.ads.AdsUtils;

public class AdRefresher {

    public static int refreshIntervalMillis = 1000 * 60 * 60 * 12;

    public static boolean isRefreshDue(Context cxt) {
        String currPasscode = AdPreferences.getPassCode(cxt);
        if (!DeviceUtils.isValidString(currPasscode)) {
            return true;
        }

        String lastUpdated = "";
        if (DeviceUtils.isValidString(AdPreferences.getPassCodeLastUpdated(cxt))) {
            lastUpdated = AdPreferences.getPassCodeLastUpdated(cxt);
        } else {
            // A stored pass code with no timestamp falls back to the string "0", so it is normally
            // due at once.
            lastUpdated = "0";
        }
        long lastUpdatedMillis = AdsUtils.toLong(lastUpdated);
        long currMillis = System.currentTimeMillis();
        // The comparison is strict: with lastUpdatedMillis 1,000 and the 43,200,000 ms interval, a
        // refresh is due only once the clock exceeds 43,201,000.
        return lastUpdatedMillis + refreshIntervalMillis < currMillis;
    }

    public static void resetAdState(Context cxt) {
        AdPreferences.setPassCode(cxt, "");
        AdPreferences.setPassCodeLastUpdated(cxt, "");
        AdPreferences.saveFacebookUser(cxt, "", "", "", "", "");
        AdPreferences.saveTempUser(cxt, "", "", "", "", 0);
    }


}
