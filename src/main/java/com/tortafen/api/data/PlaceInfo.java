/*
 * Plain holder for a place's category, coordinates, name, city and address; the constructor copies
 * the six values as given, with no checks.
 */
package com.tortafen.api.data;

public class PlaceInfo {
	
	public int category;
	public double latitude;
	public double longitude;
	public String name;
	public String city;
	public String address;
	
	public PlaceInfo (int category,double dLatitude, double dLongitude, 
					String name, String city, String address) {
		
		this.category = category;
		this.latitude = dLatitude;
		this.longitude = dLongitude;
		this.name = name;
		this.city = city;
		this.address = address;
	}

}
