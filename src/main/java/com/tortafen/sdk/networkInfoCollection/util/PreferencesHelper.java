package com.tortafen.sdk.networkInfoCollection.util;

import android.content.Context;

/**
 * The collector's settings.
 */
public class PreferencesHelper {

    private static final String PREFS = "network_info_collection";

    public static class SpeedPreferences {
        private static final String SPEED_SAVED = "speed_saved";

        /** True once a speed test result was stored. */
        public static boolean isSpeedSaved(Context context) {
            return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(SPEED_SAVED, false);
        }

        public static void saveSpeed(Context context) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(SPEED_SAVED, true).apply();
        }
    }
}
