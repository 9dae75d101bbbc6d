/*
 * Collects the JSON objects in the response array as plans; getCode returns the inherited
 * outputCode.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripPlanListResult extends ServerResponse {
	
	private final String resultName = "TripCommonGetPlanListResult";
	private ArrayList<JSONObject> allPlans;
	private ArrayList<JSONObject> plans;

	public TripPlanListResult(String xml) {
		super(xml);
	}
	
	public int getCode() {
		return outputCode;
	}
	
	public ArrayList<JSONObject> getPlans() {
		return plans;
	}
	
	@Override
	public void parseData(JSONArray array) {
		try {
			// Both lists are created before the checks, so getPlans returns an empty list, not
			// null, when there is no data.
			allPlans = new ArrayList<JSONObject>();
			plans = new ArrayList<JSONObject>();
			// An empty array makes getJSONObject(0) throw JSONException, which the catch handles,
			// leaving plans empty again.
			if (array == null || array.getJSONObject(0) == null || array.getJSONObject(0).equals("[]")) {
				DebugLog.logDebug(resultName, "output_data is null");
				return;
			}
			for (int i = 0; i < array.length(); i++) {
				if (array.getJSONObject(i) != null) {
					plans.add(array.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
