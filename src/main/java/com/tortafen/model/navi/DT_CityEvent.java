package com.tortafen.model.navi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A city traffic event (DT_CityEvent) of the road-info reply.
 */
public class DT_CityEvent extends DT_Class {

	public DT_CityEvent(String content, int cityID, long x, long y, String type, int roadID, String happenTime,
			String updateTime, String roadName) {
		super(content, cityID, x, y, type, roadID, happenTime, updateTime, roadName);
	}

	public DT_CityEvent(JSONObject obj) throws JSONException {
		super(obj);
	}
}
