package com.tortafen.sdk.networkInfoCollection.model;

public class LocationFix {

	public double lat;
	public double lon;
	public float accuracy;
	public float altitude;
	public int type = 0;


	/**
	 * -1 in every coordinate field marks a fix that was never set; type stays 0.
	 */
	public LocationFix() {
		lat = -1;
		lon = -1;
		accuracy = -1;
		altitude = -1;
	}

	public LocationFix(double lat, double lon, float accuracy, float altitude) {
		this.lat = lat;
		this.lon = lon;
		this.accuracy = accuracy;
		this.altitude = altitude;
	}
}
