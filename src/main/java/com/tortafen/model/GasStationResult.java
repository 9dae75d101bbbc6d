/*
 * Builds a map of gas station entries, keyed by each element's "ukcode", from the JSON array
 * passed to parseData. Each object's "gasself" and "gasbusiness" string arrays are flattened into
 * one string apiece. Both strings are stored with the code in a GasPriceInfo, and getStations
 * returns the map from the last parseData call.
 */
package com.tortafen.model;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasStationResult extends ServerResponse {
	
	HashMap<String, GasPriceInfo> stationsByCode;
	
	public GasStationResult(String xml) {
		super(xml);
	}
	
	@Override
	public void parseData(JSONArray array) {
		try {
			// The map is created on each call, and a later element with the same ukcode replaces
			// the earlier entry.
			this.stationsByCode = new HashMap<String, GasPriceInfo>();
			for(int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String sName = "";
				String bName = "";
				String ukcode = obj.optString("ukcode");
				JSONArray sArray = obj.optJSONArray("gasself");
				if (sArray != null) {
					if (sArray.length() == 0) {
						sName = "";
					} else if (sArray.length() == 1) {
						sName = sArray.optString(0);
					} else {
						// Puts "、" between elements but not after the last, so ["A","B","C"]
						// becomes "A、B、C"; a missing field leaves the name empty.
						for (int j = 0; j < sArray.length(); j++) {
							if (j == sArray.length() - 1) {
								sName += sArray.optString(j);
							} else {
								sName += sArray.optString(j) + "、";
							}
						}
					}
				}
				JSONArray bArray = obj.optJSONArray("gasbusiness");
				if (bArray != null) {
					if (bArray.length() == 0) {
						bName = "";
					} else if (bArray.length() == 1) {
						bName = bArray.optString(0);
					} else {
						for (int j = 0; j < bArray.length(); j++) {
							if (j == bArray.length() - 1) {
								bName += bArray.optString(j);
							} else {
								bName += bArray.optString(j) + "、";
							}
						}
					}
				}
				GasPriceInfo gasPriceInfo = new GasPriceInfo(
						null, bName, null, null, null, sName ,ukcode);
				stationsByCode.put(ukcode, gasPriceInfo);
			}


		} catch (JSONException e) {
			// A malformed element ends the loop, and entries already stored stay in the map.
			e.printStackTrace();
		}
	}
	
	public HashMap<String, GasPriceInfo> getStations() {
		return stationsByCode;
	}
}
