/*
 * Fields shared by city traffic events. They are filled either from a JSON object or by the value
 * constructor that CityEvent's Parcel path calls. The event type is trimmed on both paths.
 * Coordinates are stored as scaled longs that getLongitude and getLatitude turn into doubles by
 * dividing by one million.
 */
package com.tortafen.model.guide;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBase extends CmsRecord{

	String content = "";
	int cityId = 0;
	long pointX = 0;
	long pointY = 0;
	String eventType = "";
	int roadId = 0;
	String happenTime = "1999-01-01 01:01:01";
	String updateTime = "1999-01-01 01:01:01";
	
	/**
	 * only set when the data carries a road name
	 */
	String roadName = "";
	
	public EventBase(String content, int cityId, long pointX, long pointY,
			String evtTypeId, int roadId, String happenTime, String updateTime,
			String roadName) {
		super();
		this.content = content;
		this.cityId = cityId;
		this.pointX = pointX;
		this.pointY = pointY;
		// Trims only when the type is non-null, so a null type stays null instead of throwing.
		this.eventType = evtTypeId != null?evtTypeId.trim():evtTypeId;
		this.roadId = roadId;
		this.happenTime = happenTime;
		this.updateTime = updateTime;
		this.roadName = roadName;
	}

	public EventBase(JSONObject targetObj) throws JSONException {
		content = targetObj.getString("DC_Content");
		cityId = targetObj.getInt("DC_CityID");
		pointX = targetObj.getLong("DC_px");
		pointY = targetObj.getLong("DC_py");
		eventType = targetObj.getString("DC_eType");
		if(eventType != null)
		{
			eventType = eventType.trim();		
		}
		
		// Falls back to the plain "RoadID" key when "DC_RoadID" is missing or null; if both are
		// absent, getInt throws JSONException.
		if(targetObj.isNull("DC_RoadID"))
		{
			roadId = targetObj.getInt("RoadID");
		}
		else 
		{
			roadId = targetObj.getInt("DC_RoadID");
		}
		
		// isNull covers both a missing key and JSON null, and either one leaves roadName at its
		// empty default.
		if(targetObj.isNull("DC_RoadName") == false)
		{
			roadName = targetObj.getString("DC_RoadName");
		}
		
		happenTime = targetObj.getString("DC_HappenTime");
		updateTime = targetObj.getString("DC_UpdateTime");
	}

	public String getContent() {
		return content;
	}

	public String getText() {
		return content;
	}

	public String getRoadName() {
		return roadName;
	}

	public long getPointX() {
		return pointX;
	}

	public long getPointY() {
		return pointY;
	}

	public String getEventType() {
		return eventType;
	}

	public int getRoadId() {
		return roadId;
	}

	public double getLongitude() {
		// Example: a pointX of 121500000 becomes 121.5.
		return pointX / 1E6;
	}

	public double getLatitude() {
		return pointY / 1E6;
	}

}
