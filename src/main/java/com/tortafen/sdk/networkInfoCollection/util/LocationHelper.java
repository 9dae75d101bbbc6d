package com.tortafen.sdk.networkInfoCollection.util;

import android.location.Location;

import java.util.List;

/**
 * Location helpers, reached through Companion as callers of the collector do.
 */
public class LocationHelper {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** The fix with the smallest accuracy radius; fixes without accuracy come last. */
        public Location mostAccurateLocation(List<Location> locations) {
            Location best = locations.get(0);
            for (Location location : locations) {
                if (location.hasAccuracy() && (!best.hasAccuracy() || location.getAccuracy() < best.getAccuracy())) {
                    best = location;
                }
            }
            return best;
        }
    }
}
