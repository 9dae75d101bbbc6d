// Stand-in for Google Analytics v4's Tracker (not served): no analytics service is reached; each hit, tagged with the current screen, goes to the debug log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingConfig;
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(String trackingConfig) {
        this.trackingConfig = trackingConfig;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        if (screenName != null) {
            params.put("&cd", screenName);
        }
        Log.d("GAv4", "hit for " + trackingConfig + ": " + params);
    }
}
