/*
 * Static holder of the last reported fix state, bearing, accuracy and coordinates. updateLocation
 * fills it, and the text getters read it for display. A bearing of -1 means none has been set yet.
 */
package com.tortafen.ui;

import android.content.res.Resources;
import android.location.Location;

public class LocationState {
	public static int bearing = -1;
	public static int gpsState = 0;
    public static int accuracy = 0;
    public static double longitude = 0;
    public static double latitude = 0;

    /**
     * Stores the current GPS-related objects.
     */
    public static void updateLocation(int nFix, Location gpsLocation, Location baseLocation, boolean gpsLocationValid) {

        gpsState = nFix;


        if (gpsLocation != null) {
            // The bearing is taken only while the fix state is nonzero; otherwise the previous
            // bearing stays.
            if (gpsState != 0) {
            	bearing = (int)gpsLocation.getBearing();
            }

            longitude = gpsLocation.getLongitude();
            latitude = gpsLocation.getLatitude();
        }

        if (baseLocation != null) {
            accuracy = (int)baseLocation.getAccuracy();
        }


        // An invalid GPS location sets accuracy to 0, even when baseLocation supplied a value.
        if (gpsLocationValid == false) {
            accuracy = 0;
        }
    }

    public static String getGpsStateText() {
        return "" + gpsState;
    }

    /**
     * By meter.
     */
    public static String getAccuracyText() {
        return "" + accuracy;
    }

    /**
     * @return Like "E120.2200, N40.3200".
     */
    public static String getCoordinateText() {
        // Example: latitude -33.5 and longitude 151.2 give "E151.2000, S33.5000". String.format
        // uses the default locale.
        String latValueText = String.format("%c%.4f", latitude >= 0 ? 'N' : 'S',
                Math.abs(latitude));
        String lonValueText = String.format("%c%.4f", longitude >= 0 ? 'E' : 'W',
                Math.abs(longitude));
        return lonValueText + ", " + latValueText;
    }

    /**
     * Adding 11 shifts the bearing before it is cut into 22.5-degree sectors. Bearing 350 gives
     * 361 % 360 = 1, index 0; bearing 100 gives 111 / 22.5 = 4.9, index 4.
     */
    public static String getBearingText(Resources resources) {
    	// Sixteen compass-direction strings start at this resource id.
    	return (bearing != -1) ? resources.getString((int) ((bearing + 11) % 360 / 22.5F) + 2131559525) : "- -";
    }
}
