package com.tortafen.model;

/**
 * A position in degrees. PosType tells its source (1 GPS, 14 network) and Updatetime is the
 * wall-clock time in milliseconds when it was taken.
 */
public class Position {

	public double Lat;
	public double Lon;
	public int PosType;
	public long Updatetime;

	public Position(double lat, double lon) {
		Lat = lat;
		Lon = lon;
	}
}
