package com.tortafen.model.navi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of a roadside sign (DT_CityCMS) of the road-info reply: sign id, location text,
 * message, update time, city, position in degrees times 1,000,000 and road id.
 */
public class DT_CityCMS {

	String cmsId;
	String location;
	String content;
	String updateTime;
	int cityId;
	long x;
	long y;
	int roadId;

	public DT_CityCMS(String cmsId, String location, String content, String updateTime, int cityId, long x,
			long y, int roadId) {
		this.cmsId = cmsId;
		this.location = location;
		this.content = content;
		this.updateTime = updateTime;
		this.cityId = cityId;
		this.x = x;
		this.y = y;
		this.roadId = roadId;
	}

	public DT_CityCMS(JSONObject obj) throws JSONException {
		this(obj.optString("DC_CMSID"), obj.optString("DC_Location"), obj.getString("DC_Content"),
				obj.optString("DC_UpdateTime"), obj.optInt("DC_CityID"), obj.optLong("DC_px"),
				obj.optLong("DC_py"), obj.getInt("DC_RoadID"));
	}

	public String getLocation() { return location; }
	public String getContent() { return content; }
	public int getCityId() { return cityId; }
	public long getX() { return x; }
	public long getY() { return y; }
	public int getRoadId() { return roadId; }
}
