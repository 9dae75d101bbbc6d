package com.tortafen.coupon.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop where a coupon can be used (POCData table): its UB code, name, place (degrees x 1e6)
 * and distance in metres.
 */
public class POCData {
	public String ukcode;
	public String name;
	public int lat;
	public int lon;
	public int distance;

	public void parsingJSON(JSONObject json) throws JSONException {
		ukcode = json.getString("UBCode");
		name = json.optString("Name");
		lat = json.optInt("Lat");
		lon = json.optInt("Lon");
		distance = json.optInt("Distance");
	}
}
