package com.tortafen.model.navi;

/**
 * One row of the traffic event list: a city event or a sign message, with its distance from the
 * user as text (km), filled in by the list.
 */
public class CMSData {

	/** The type name of sign messages in the event type table. */
	public static final String TYPE_CMS = "公告資訊";

	String type;
	int roadID;
	int cityID;
	long x;
	long y;
	String roadName = "";
	String content;
	String location;
	String dist;

	public static CMSData Parsing(DT_CityEvent event) {
		CMSData data = new CMSData();
		data.type = event.getType();
		data.roadID = event.getRoadID();
		data.cityID = event.getCityID();
		data.x = event.getX();
		data.y = event.getY();
		data.roadName = event.getRoadName();
		data.content = event.getContent();
		return data;
	}

	public static CMSData Parsing(DT_CityCMS cms) {
		CMSData data = new CMSData();
		data.type = TYPE_CMS;
		data.roadID = cms.getRoadId();
		data.cityID = cms.getCityId();
		data.x = cms.getX();
		data.y = cms.getY();
		data.content = cms.getContent();
		String location = cms.getLocation();
		data.location = location != null && location.length() > 0 ? location : null;
		return data;
	}

	public String getType() { return type; }
	public int getRoadID() { return roadID; }
	public int getCityID() { return cityID; }
	public long getX() { return x; }
	public long getY() { return y; }
	public String getRoadName() { return roadName; }
	public String getContent() { return content; }
	/** The sign's location text; null for city events and signs without one. */
	public String getLocation() { return location; }
	public String getDist() { return dist; }
	public void setDist(String dist) { this.dist = dist; }
}
