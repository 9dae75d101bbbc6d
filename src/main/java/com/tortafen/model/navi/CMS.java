package com.tortafen.model.navi;

import android.content.Context;

import com.tortafen.model.guide.TrafficDataSet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The road-info reply (GetRoadInfo) read as lists: road speeds, cameras by road, city events,
 * sign messages and accident-prone sections, all from the first element of the array. A section
 * that is missing gives null.
 */
public class CMS {

	public static class View_RoadSpeed {
		int roadId;
		int speed;

		View_RoadSpeed(JSONObject obj) throws JSONException {
			roadId = obj.getInt("RoadID");
			speed = obj.getInt("Speed");
		}

		public int getRoadId() { return roadId; }
		public int getSpeed() { return speed; }
	}

	public static class GetCCTVByRoadID {
		int roadId;
		int cameraId;
		String cameraName;
		double lon;
		double lat;
		/** The road speed, filled from View_RoadSpeed by the caller. */
		public int mSpeed;

		GetCCTVByRoadID(JSONObject obj) throws JSONException {
			roadId = obj.getInt("RoadID");
			cameraId = obj.getInt("Camera_ID");
			cameraName = obj.optString("Camera_Name", "");
			lon = obj.optDouble("Lon", 0);
			lat = obj.optDouble("Lat", 0);
		}

		public int getRoadId() { return roadId; }
		public int getCameraId() { return cameraId; }
		public String getCameraName() { return cameraName; }
		public double getLon() { return lon; }
		public double getLat() { return lat; }
		public void setSpeed(int speed) { mSpeed = speed; }
	}

	private ArrayList<View_RoadSpeed> roadSpeed;
	private ArrayList<GetCCTVByRoadID> cctvByRoadId;
	private ArrayList<DT_CityEvent> cityEvent;
	private ArrayList<DT_CityCMS> cityCMS;
	private ArrayList<DT_AccidentProne> accidentProne;

	public CMS(JSONArray jArray) throws JSONException {
		JSONObject obj = jArray.getJSONObject(0);

		JSONArray list = obj.optJSONArray("View_RoadSpeed");
		if (list != null) {
			roadSpeed = new ArrayList<View_RoadSpeed>();
			for (int i = 0; i < list.length(); i++) roadSpeed.add(new View_RoadSpeed(list.getJSONObject(i)));
		}
		list = obj.optJSONArray("GetCCTVByRoadID");
		if (list != null) {
			cctvByRoadId = new ArrayList<GetCCTVByRoadID>();
			for (int i = 0; i < list.length(); i++) cctvByRoadId.add(new GetCCTVByRoadID(list.getJSONObject(i)));
		}
		list = obj.optJSONArray("DT_CityEvent");
		if (list != null) {
			cityEvent = new ArrayList<DT_CityEvent>();
			for (int i = 0; i < list.length(); i++) cityEvent.add(new DT_CityEvent(list.getJSONObject(i)));
		}
		list = obj.optJSONArray("DT_CityCMS");
		if (list != null) {
			cityCMS = new ArrayList<DT_CityCMS>();
			for (int i = 0; i < list.length(); i++) cityCMS.add(new DT_CityCMS(list.getJSONObject(i)));
		}
		list = obj.optJSONArray("DT_AccidentProne");
		if (list != null) {
			accidentProne = new ArrayList<DT_AccidentProne>();
			for (int i = 0; i < list.length(); i++) accidentProne.add(new DT_AccidentProne(list.getJSONObject(i)));
		}
	}

	public ArrayList<View_RoadSpeed> getRoadSpeed() { return roadSpeed; }
	public ArrayList<GetCCTVByRoadID> getCCTVByRoadId() { return cctvByRoadId; }
	public ArrayList<DT_CityEvent> getCityEvent() { return cityEvent; }
	public ArrayList<DT_CityCMS> getCityCMS() { return cityCMS; }
	public ArrayList<DT_AccidentProne> getAccidentProne() { return accidentProne; }

	/** The date of the last traffic update, sent so that only newer accident data comes back. */
	public static String getUpdateTime(Context context) {
		return TrafficDataSet.getDataDate(context);
	}

	/** A date in the future, sent where the newest notes are wanted whatever was stored. */
	public static String getUpdateTimeByFutureTime(Context context) {
		return TrafficDataSet.getFallbackDate(context);
	}
}
