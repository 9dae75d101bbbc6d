/*
 * Keeps the device's last known location in the "pref_current_loc" preferences:
 * updateLastKnownLocation picks between the GPS and network fixes and stores one through
 * saveLocation, and getLatitude and getLongitude read the values back as strings with fixed
 * defaults. The static prefs field is set only in updateLastKnownLocation, so saveLocation needs
 * that call to have run first.
 */
package com.tortafen.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

public class LocationStore {
    private static SharedPreferences prefs;

    private static boolean debug;

    public synchronized static void saveLocation(Location loc) {
        if (debug) Log.v("LocationService", "===saveLocation===");

        if (debug)
            Log.v("LocationService", "Location: " + loc.getLatitude() + "," + loc.getLongitude());
        if (debug) Log.v("LocationService", "Location provider: " + loc.getProvider());
        if (debug) Log.v("LocationService", "Location accuracy: " + loc.getAccuracy());

        // Latitude, longitude and time go in one synchronous commit; coordinates are narrowed from
        // double to float and lose precision.
        prefs.edit().putFloat("dLatitude", (float) loc.getLatitude())
                .putFloat("dLongitude", (float) loc.getLongitude())
                .putLong("lUpdateTime", loc.getTime())
                .commit();
    }

    /* 方法:取得location */
    public static String getLatitude(Context cxt) {
        if (debug) Log.i("LocationService", "getLatitude");
        // Opens the preferences by name on each call instead of using the static field, so reads
        // work before any update has run.
        SharedPreferences prefs = cxt.getSharedPreferences("pref_current_loc", Context.MODE_PRIVATE);
        return String.valueOf(prefs.getFloat("dLatitude", 25.027285f));
    }

    public static String getLongitude(Context cxt) {
        if (debug) Log.i("LocationService", "getLongitude");
        SharedPreferences prefs = cxt.getSharedPreferences("pref_current_loc", Context.MODE_PRIVATE);
        return String.valueOf(prefs.getFloat("dLongitude", 121.52226f));
    }

    public static void updateLastKnownLocation(Context context) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Either fix is null when that provider has no cached location; without location
        // permission this call throws SecurityException.
        final Location gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        final Location net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (prefs == null) {
            prefs = context.getSharedPreferences("pref_current_loc", Context.MODE_PRIVATE);
        }

        if (gps_loc != null && net_loc != null) {
            // have both
            long gpsTime = gps_loc.getTime();
            long netTime = net_loc.getTime();

            // Ties go to GPS: with times 5,000 and 4,000 the GPS fix is saved, with 5,000 and
            // 6,000 the network fix.
            if (gpsTime >= netTime) {
                // 如果 gps 的最後更新時間比 net 的更新時間晚 or 相等，
                // 就用 gps。反之，就用 net
                saveLocation(gps_loc);
            } else {
                saveLocation(net_loc);
            }

        } else {
            // can null
            if (gps_loc != null) {
                saveLocation(gps_loc);
            } else {
                // When both fixes are null nothing is saved and the stored values stay as they
                // were.
                if (net_loc != null) {
                    saveLocation(net_loc);
                }
            }
        }
    }
}
