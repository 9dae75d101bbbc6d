package com.tortafen.model.reservation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reservation whose status is asked for; time is in seconds.
 */
public class ReservationQuery {
	final String poiId;
	final String name;
	final String detail;
	final double lat;
	final double lon;
	final String description;
	final long time;
	final int type;

	public ReservationQuery(String poiId, String name, String detail, double lat, double lon,
			String description, long time, int type) {
		this.poiId = poiId;
		this.name = name;
		this.detail = detail;
		this.lat = lat;
		this.lon = lon;
		this.description = description;
		this.time = time;
		this.type = type;
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("poi_id", poiId).put("name", name).put("detail", detail)
				.put("lat", lat).put("lon", lon).put("description", description)
				.put("time", time).put("type", type);
	}
}
