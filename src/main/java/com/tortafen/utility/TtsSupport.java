package com.tortafen.utility;

import android.content.Context;

/**
 * The voice-theme ad helpers of utility.prefs under the names some settings screens use.
 */
public class TtsSupport {

    public static class AirwavesAdManager {
        public static void resetChecked() {
            com.tortafen.utility.prefs.AirwavesAdManager.resetChecked();
        }

        public static com.tortafen.utility.prefs.AirwavesAdManager getInstance() {
            return com.tortafen.utility.prefs.AirwavesAdManager.getInstance();
        }
    }

    public static class AdChecker {
        public static void loadAndDispatchAd(Context context) {
            com.tortafen.utility.prefs.AdChecker.loadAndDispatchAd(context);
        }
    }

    public static class Availability {
        public static boolean isTimeAvailable(Context context) {
            return com.tortafen.utility.prefs.AirwavesAdManager.AirwavesTimeChecker.isTimeAvailable(context);
        }
    }
}
