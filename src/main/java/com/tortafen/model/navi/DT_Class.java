package com.tortafen.model.navi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A traffic event record of the road-info reply (city events and accident-prone sections share
 * it): text, city, position in degrees times 1,000,000 (X longitude, Y latitude), event type,
 * road id, happen and update times and road name.
 */
public class DT_Class {

	String content = "";
	int cityID;
	long x;
	long y;
	String type = "";
	int roadID;
	String happenTime = "";
	String updateTime = "";
	String roadName = "";

	public DT_Class(String content, int cityID, long x, long y, String type, int roadID, String happenTime,
			String updateTime, String roadName) {
		this.content = content;
		this.cityID = cityID;
		this.x = x;
		this.y = y;
		this.type = type != null ? type.trim() : "";
		this.roadID = roadID;
		this.happenTime = happenTime;
		this.updateTime = updateTime;
		this.roadName = roadName != null ? roadName : "";
	}

	public DT_Class(JSONObject obj) throws JSONException {
		this(obj.getString("DC_Content"), obj.optInt("DC_CityID"), obj.optLong("DC_px"), obj.optLong("DC_py"),
				obj.optString("DC_eType", ""),
				obj.isNull("DC_RoadID") ? obj.optInt("RoadID") : obj.getInt("DC_RoadID"),
				obj.optString("DC_HappenTime", ""), obj.optString("DC_UpdateTime", ""),
				obj.isNull("DC_RoadName") ? "" : obj.getString("DC_RoadName"));
	}

	public String getContent() { return content; }
	public int getCityID() { return cityID; }
	public long getX() { return x; }
	public long getY() { return y; }
	public String getType() { return type; }
	public int getRoadID() { return roadID; }
	public String getDC_HappenTime() { return happenTime; }
	public String getDC_UpdateTime() { return updateTime; }
	public String getRoadName() { return roadName; }
}
