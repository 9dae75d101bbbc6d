package com.tortafen.ui;

import android.content.res.Resources;
import android.location.Location;

import com.tortafen.naviking.std.R;

import java.util.Locale;

/**
 * The GPS figures of the status screen, kept from the last update and given as display texts.
 */
public class GpsInfoHelper {
	private static int speed;
	private static double accuracy;
	private static double bearing;
	private static Location location;

	public static void update(int speedKmh, double accuracyMeters, Location lastLocation, double bearingDegrees) {
		speed = speedKmh;
		accuracy = accuracyMeters;
		location = lastLocation;
		bearing = bearingDegrees;
	}

	public static String getSpeedText() {
		return speed + " km/h";
	}

	public static String getErrorDistanceText() {
		return String.format(Locale.US, "%.0f m", accuracy);
	}

	/**
	 * For example N25.0478, E121.5319; empty while there is no position.
	 */
	public static String getCoordinatesText() {
		if (location == null) {
			return "";
		}
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		return String.format(Locale.US, "%c%.4f, %c%.4f", lat >= 0 ? 'N' : 'S', Math.abs(lat),
				lon >= 0 ? 'E' : 'W', Math.abs(lon));
	}

	/**
	 * The bearing in degrees and the nearest of the eight compass directions, e.g. 93° E.
	 */
	public static String getDegreeText(Resources resources) {
		String[] names = resources.getStringArray(R.array.gps_direction_names);
		double degrees = ((bearing % 360) + 360) % 360;
		int sector = (int) Math.round(degrees / 45) % 8;
		return String.format(Locale.US, "%.0f° %s", degrees, names[sector]);
	}
}
