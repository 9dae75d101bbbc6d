/*
 * Manages the navigation ad keyed by adNaviKey. init reads a voice flag from NaviSettings and
 * passes it to the native engine through EngineApi.GUIDE_EnableADNavi. applyConfig stores a time
 * window taken from a server AdvertResponse and falls back to fixed GMT defaults when no item
 * matches. NaviTimeWindow reads the stored bounds back to test the current time, in the same way
 * AdScheduler.AdTimeWindow does for its own key.
 */
package com.tortafen.utility.ad_activity;

import android.content.Context;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.response.advert.AdvertItem;
import com.tortafen.response.advert.AdvertResponse;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.prefs.AdChecker;

import java.util.Calendar;
import java.util.TimeZone;

public class NaviAdScheduler {
    /**
     * The settings reads and writes here all use this key. enableAdNavi passes its code to the
     * engine as a literal, so the two must change together.
     */
    static final AdActivity adNaviKey = new AdActivity(102);

    private static NaviAdScheduler instance;

    public static NaviAdScheduler getInstance() {
        if (instance == null) {
            instance = new NaviAdScheduler();
        }
        return instance;
    }

    public void init(Context context) {
        initAdNavi(context);
    }

    private void initAdNavi(Context context) {
        enableAdNavi(context);
    }

    private void enableAdNavi(Context context) {
        // The engine receives the flag as it stands when init runs. Later changes to the setting
        // reach the engine only if init runs again.
        boolean isReady = NaviSettings.AdActivityExpiry.isAdActivityVoicePreFix(context, adNaviKey);
        EngineApi.GUIDE_EnableADNavi(102, isReady);
    }

    public void applyConfig(Context context, AdvertResponse config) {
        // A null config returns early and leaves the stored window unchanged.
        if (config == null) {
            return;
        }

        AdvertItem foundItem = AdChecker.findAdItem(config, adNaviKey);
        long expiredTime;
        long startTime;

        if (foundItem != null) {
            expiredTime = foundItem.getEndDateMillis();
            startTime = foundItem.getStartDateMillis();
        } else {
            expiredTime = getEndTime();
            startTime = getDefaultStartTime();
        }

        // setStartTime writes the expiry entry and setEndTime writes the start entry, so
        // expiredTime is stored as the expiry and startTime as the start.
        NaviTimeWindow.setStartTime(context, expiredTime);
        NaviTimeWindow.setEndTime(context, startTime);
    }

    public long getEndTime() {
        return getDefaultEndTime();
    }

    public static long getDefaultEndTime() {
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The zone is set before the fields, so they are read as GMT. Months count from zero, and
        // the current millisecond carries over because set does not clear it.
        ca.set(2017, 11, 31, 16, 0, 0);
        return ca.getTimeInMillis();
    }

    public static long getDefaultStartTime() {
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT"));
        ca.set(2016, 11, 1, 0, 0, 0);
        return ca.getTimeInMillis();
    }

    public static class NaviTimeWindow {
        public static void setStartTime(Context context, long time) {
            NaviSettings.AdActivityExpiry.setAdActivityExpired(context, adNaviKey, time);
        }

        public static void setEndTime(Context context, long time) {
            NaviSettings.AdActivityExpiry.setAdActivityStart(context, adNaviKey, time);
        }

        public static boolean isAvailable(Context context) {
            return isWithinWindow(context, System.currentTimeMillis());
        }

        private static boolean isWithinWindow(Context context, long currentTimeMillis) {
            // The start falls back to getDefaultStartTime. The end is read with no default given
            // here.
            long startTime = NaviSettings.AdActivityExpiry.getAdActivityStart(context, adNaviKey, getDefaultStartTime());
            long endTime = NaviSettings.AdActivityExpiry.getAdActivityExpired(context, adNaviKey);
            return isInRange(currentTimeMillis, endTime, startTime);
        }

        /**
         * Both bounds are inclusive, and end comes before start in the parameters. For example,
         * start 10 and end 20 accept 10 through 20.
         */
        public static boolean isInRange(long currentTimeMillis, long endTime, long startTime) {
            return currentTimeMillis >= startTime && currentTimeMillis <= endTime;
        }
    }
}
