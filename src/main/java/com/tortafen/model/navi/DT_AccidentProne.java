package com.tortafen.model.navi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An accident-prone section (DT_AccidentProne) of the road-info reply.
 */
public class DT_AccidentProne extends DT_Class {

	public DT_AccidentProne(String content, int cityID, long x, long y, String type, int roadID,
			String happenTime, String updateTime, String roadName) {
		super(content, cityID, x, y, type, roadID, happenTime, updateTime, roadName);
	}

	public DT_AccidentProne(JSONObject obj) throws JSONException {
		super(obj);
	}
}
