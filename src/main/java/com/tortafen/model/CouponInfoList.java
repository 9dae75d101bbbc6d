/*
 * Builds the JSON request body for a coupon-list query: the inherited pass code plus one object
 * holding the update time and, optionally, a position.
 */
package com.tortafen.model;

import com.tortafen.model.json.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

public class CouponInfoList extends WebPostImpl {
	
	String mUpdateTime = "";
	int mLat;
	int mLon;
	public CouponInfoList(String updatetime) {
		mUpdateTime = updatetime;
		mLat = 0;
		mLon = 0;
	}
	
	/**
	 * Longitude comes before latitude in the argument order.
	 */
	public CouponInfoList(String updatetime, int lon, int lat) {
		mUpdateTime = updatetime;
		mLat = lat;
		mLon = lon;
	}
	
	public String getUpdateTime() {
		return mUpdateTime;
	}
	
	@Override
	public String getJSONResult() {
		String result = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			
			jsonText.object();
			jsonText.key("updatetime");
			jsonText.value(mUpdateTime);
			// Coordinates are sent only when both are nonzero, so the first constructor never
			// sends them. In that case the output is
			// {"input_code":…,"input_datas":[{"updatetime":"…"}]}.
			if (mLat != 0 && mLon != 0) {
				jsonText.key("lat").value(mLat);
				jsonText.key("lon").value(mLon);
			}
			jsonText.endObject();
			
			jsonText.endArray();
			jsonText.endObject();
			result = jsonText.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns null when building fails.
		return result;
	}
}
