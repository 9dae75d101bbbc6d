/*
 * Holds one travel plan with its tags and POIs kept as raw JSON objects, reads it from a JSON
 * object, writes it back with toJson using the same keys, and groups its POIs by day on demand.
 * The no-argument constructor fills defaults through resetDefaults. The JSON constructor does not,
 * so keys absent there leave fields null or 0 and leave tags or pois null.
 */
package com.tortafen.model;

import com.tortafen.utility.TripManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TravelPlan {

	public int host;
	public String name;
	public String planId;
	public String username;
	public String userId;
	public int days;
	public String updateTime;
	public int updateTimeUtc;
	public String desc;
	public int views;
	public int copies;
	public boolean haveCp;
	public int status;
	public String planShare;
	public String userImage;

	public ArrayList<JSONObject> tags;
	public ArrayList<JSONObject> pois;
	/**
	 * Holds the result of the last groupPoisByDay call: one list per day, with day 1 first.
	 */
	public ArrayList<ArrayList<PoiInfo>> dayGroups;

	public TravelPlan() {
		resetDefaults();
	}

	public TravelPlan(JSONObject joPlan) {
		try {

			if (!joPlan.isNull("host"))
				host = joPlan.getInt("host");
			if (!joPlan.isNull("name"))
				name = joPlan.getString("name");
			if (!joPlan.isNull("planid"))
				planId = joPlan.getString("planid");
			if (!joPlan.isNull("username"))
				username = joPlan.getString("username");
			if (!joPlan.isNull("userid"))
				userId = joPlan.getString("userid");
			if (!joPlan.isNull("days"))
				days = joPlan.getInt("days");
			if (!joPlan.isNull("updatetime"))
				updateTime = joPlan.getString("updatetime");
			if (!joPlan.isNull("updatetime_utc"))
				updateTimeUtc = joPlan.getInt("updatetime_utc");
			if (!joPlan.isNull("desc"))
				desc = joPlan.getString("desc");
			if (!joPlan.isNull("views"))
				views = joPlan.getInt("views");
			if (!joPlan.isNull("copdies"))
				copies = joPlan.getInt("copdies");
			if (!joPlan.isNull("havecp"))
				haveCp = joPlan.getInt("havecp") == 1;
			if (!joPlan.isNull("status"))
				status = joPlan.getInt("status");
			if (!joPlan.isNull("userimage"))
				userImage = joPlan.getString("userimage");
			if (!joPlan.isNull("planshare"))
				planShare = joPlan.getString("planshare");

			// pois and tags are read as text and then parsed again, which matches toJson writing
			// each list as a JSON string rather than as a nested array.
			if (!joPlan.isNull("pois")) {
				JSONArray jaPois = new JSONArray(joPlan.getString("pois"));
				JSONObject joPoi;
				pois = new ArrayList<JSONObject>();
				for (int i = 0; i < jaPois.length(); i++) {
					joPoi = jaPois.getJSONObject(i);
					pois.add(joPoi);
				}
			}
			if (!joPlan.isNull("tags")) {
				JSONArray jaTags = new JSONArray(joPlan.getString("tags"));
				tags = new ArrayList<JSONObject>();
				for (int i = 0; i < jaTags.length(); i++)
					tags.add(jaTags.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when there are no POIs and leaves dayGroups as it was; a days value of 0 is
	 * raised to 1 in the field itself. For each day it rebuilds a PoiInfo from every POI and keeps
	 * those whose dayIndex matches, so POIs outside 1..days are dropped; e.g. days 2 with dayIndex
	 * values 1, 2, 2, 3 gives [[first], [second, third]].
	 */
	public ArrayList<ArrayList<PoiInfo>> groupPoisByDay() {
		if (pois == null || pois.size() == 0)
			return null;

		dayGroups = new ArrayList<ArrayList<PoiInfo>>();

		if (days == 0)
			days = 1;

		for (int day = 1; day <= days; day++) {
			ArrayList<PoiInfo> poiList = new ArrayList<PoiInfo>();
			for (JSONObject joPoi : pois) {
				PoiInfo poi = new PoiInfo(joPoi);
				if (poi.dayIndex == day)
					poiList.add(poi);
			}
			dayGroups.add(poiList);
		}
		return dayGroups;
	}

	/**
	 * Copies the list into a new list that holds the same JSONObject references; a null list
	 * throws.
	 */
	public void setPois(ArrayList<JSONObject> list) {
		pois = new ArrayList<JSONObject>();
		for (JSONObject joPoi : list)
			pois.add(joPoi);
	}

	void resetDefaults() {
		host = 1;
		name = "";
		planId = "";
		username = "";
		userId = "";
		days = 1;
		updateTime = "";
		updateTimeUtc = 0;
		desc = "";
		views = 0;
		copies = 0;
		haveCp = false;
		status = TripManager.DEFAULT_DAY;
		planShare = "";
		userImage = "";
		tags = new ArrayList<JSONObject>();
		pois = new ArrayList<JSONObject>();
	}

	/**
	 * tags and pois must be non-null for toJsonArray, which resetDefaults ensures. havecp is
	 * written as 1 or 0, and copies goes under the same copdies key that the constructor reads.
	 */
	public String toJson() {
		JSONStringer jsJson = new JSONStringer();

		try {
			jsJson.object();
			jsJson.key("host").value(host);
			jsJson.key("name").value(name);
			jsJson.key("planid").value(planId);
			jsJson.key("username").value(username);
			jsJson.key("userid").value(userId);
			jsJson.key("days").value(days);
			jsJson.key("updatetime").value(updateTime);
			jsJson.key("updatetime_utc").value(updateTimeUtc);
			jsJson.key("desc").value(desc);
			jsJson.key("views").value(views);
			jsJson.key("copdies").value(copies);
			jsJson.key("havecp").value(haveCp ? 1 : 0);
			jsJson.key("status").value(status);
			jsJson.key("planshare").value(planShare);
			jsJson.key("userimage").value(userImage);
			jsJson.key("tags").value(toJsonArray(tags));
			jsJson.key("pois").value(toJsonArray(pois));
			jsJson.key("tags").value(toJsonArray(tags));
			jsJson.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsJson.toString();
	}

	String toJsonArray(ArrayList<JSONObject> list) {
		JSONArray jaJson = new JSONArray();
		for (JSONObject jo : list)
			jaJson.put(jo);
		return jaJson.toString();
	}
}
