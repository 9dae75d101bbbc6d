package com.tortafen.model;

/**
 * A route point as reported by the tracking upload: city, town, WGS84 coordinates, name,
 * category and UK code.
 */
public class PositionInfo {

	public String city;
	public String town;
	public double longitude;
	public double latitude;
	public String name;
	public String category;
	public String ukCode;

	public PositionInfo(String city, String town, double longitude, double latitude, String name,
			String category, String ukCode) {
		this.city = city;
		this.town = town;
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.category = category;
		this.ukCode = ukCode;
	}
}
