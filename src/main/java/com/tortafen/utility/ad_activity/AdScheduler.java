/*
 * Keeps the time window for the ad identified by adWindowKey. applyWebResult looks up the matching
 * item in a server AdvertResponse through AdChecker and stores its start and end millis in
 * NaviSettings.AdActivityExpiry through AdTimeWindow. When no item matches, it stores the fixed
 * GMT defaults instead. isAdAvailable reads the stored window back and requires the theme setting
 * as well. isAdAvailableWithPlatform takes its time check from AirwavesAdManager instead. The
 * static key and the settings store are the only state these methods share.
 */
package com.tortafen.utility.ad_activity;

import android.content.Context;

import com.tortafen.response.advert.AdvertItem;
import com.tortafen.response.advert.AdvertResponse;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.prefs.AdChecker;
import com.tortafen.utility.prefs.AirwavesAdManager;

import java.util.Calendar;
import java.util.TimeZone;

public class AdScheduler {
    private static AdScheduler instance;

    /**
     * Every settings read and write for this window uses this key, so applyWebResult and
     * AdTimeWindow stay in step only while they share it.
     */
    private static AdActivity adWindowKey = new AdActivity(105);

    public static AdScheduler getInstance() {
        if (instance == null) {
            instance = new AdScheduler();
        }
        return instance;
    }

    public void onAttach(Context context) {
    }

    public void applyWebResult(Context context, AdvertResponse config) {
        DebugLog.logDebug("ADM", "setWebResult");

        // A null response returns early and leaves any window stored earlier unchanged.
        if (config == null) {
            return;
        }

        AdvertItem foundItem = AdChecker.findAdItem(config, adWindowKey);

        // In debug builds the looked-up item is replaced by this fixed item, so the stored window
        // comes from these constants whatever the server sent.
        if(DebugLog.isDebug){
            foundItem = new AdvertItem(adWindowKey.getCode(),0,"Airwaves2017",1511762338L,1516763338L);
        }

        DebugLog.logDebug("ADM", "setWebResult,Found:" + (foundItem != null));

        long expiredTime;
        long startTime;
        if (foundItem != null) {
            expiredTime = foundItem.getEndDateMillis();
            startTime = foundItem.getStartDateMillis();
        } else {
            expiredTime = getEndTime();
            startTime = getDefaultStartTime();
        }

        // By their bodies, setStartTime writes the expiry entry and setEndTime writes the start
        // entry. So expiredTime is stored as the expiry and startTime as the start.
        AdTimeWindow.setStartTime(context, expiredTime);
        AdTimeWindow.setEndTime(context, startTime);
    }

    public long getEndTime() {
        return getDefaultEndTime();
    }

    /**
     * Returns true only when the current time is inside the stored window and the theme setting is
     * on. Both flags are logged on every call.
     */
    public static boolean isAdAvailable(Context context) {
        boolean isTimeAvailable = AdTimeWindow.isAvailable(context);
        boolean isThemeOpen = NaviSettings.AirwaveTheme.isAirwaveThemeOpen(context);
        DebugLog.logDebug("ADM", "isTimeAvailableAndThemeOpen:" + isTimeAvailable + ",isThemeOpen:" + isThemeOpen);
        return isTimeAvailable && isThemeOpen;
    }

    public static boolean isAdAvailableWithPlatform(Context context) {
        boolean isTimeAvailable = AirwavesAdManager.AirwavesTimeChecker.isTimeAvailable(context);
        boolean isThemeOpen = NaviSettings.AirwaveTheme.isAirwaveThemeOpen(context);
        DebugLog.logDebug("ADM", "isTimeAvailableAndThemeOpen:" + isTimeAvailable + ",isThemeOpen:" + isThemeOpen);
        return isTimeAvailable && isThemeOpen;
    }

    public static long getDefaultEndTime() {
        Calendar ca = Calendar.getInstance();
        // The time zone is set before the fields, so the fields are read as GMT. Calendar months
        // count from zero. set does not clear milliseconds, so the result carries the current
        // millisecond and can differ by up to 999 ms between calls.
        ca.setTimeZone(TimeZone.getTimeZone("GMT"));
        ca.set(2018, 6, 1, 16, 0, 0);
        return ca.getTimeInMillis();
    }

    public static long getDefaultStartTime() {
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT"));
        ca.set(2017, 6, 4, 16, 0, 0);
        return ca.getTimeInMillis();
    }


    public static class AdTimeWindow {
        public static void setStartTime(Context context, long time) {
            NaviSettings.AdActivityExpiry.setAdActivityExpired(context, adWindowKey, time);
        }

        public static void setEndTime(Context context, long time) {
            NaviSettings.AdActivityExpiry.setAdActivityStart(context, adWindowKey, time);
        }

        public static boolean isAvailable(Context context) {
            return isWithinWindow(context, System.currentTimeMillis());
        }

        /**
         * When nothing is stored, the start falls back to getDefaultStartTime. The end is read
         * with no default given here, so its fallback is whatever NaviSettings returns.
         */
        private static boolean isWithinWindow(Context context, long currentTimeMillis) {
            long startTime = NaviSettings.AdActivityExpiry.getAdActivityStart(context, adWindowKey, getDefaultStartTime());
            long endTime = NaviSettings.AdActivityExpiry.getAdActivityExpired(context, adWindowKey);
            return isInRange(currentTimeMillis, endTime, startTime);
        }

        /**
         * Both bounds are inclusive. With start 1000 and end 2000, the times 1000 and 2000 pass,
         * while 999 and 2001 fail. Note that endTime comes before startTime in the parameter list.
         */
        public static boolean isInRange(long currentTimeMillis, long endTime, long startTime) {
            return currentTimeMillis >= startTime && currentTimeMillis <= endTime;
        }

    }

}
