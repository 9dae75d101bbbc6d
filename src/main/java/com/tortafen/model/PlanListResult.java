/*
 * Collects each element of the response's JSON array as a plan object; getCode exposes the
 * outputCode inherited from ServerResponse.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanListResult extends ServerResponse {
	
	private final String resultName = "GetPlanListResult";
	private ArrayList<JSONObject> plans;

	public PlanListResult(String xml) {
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
			// Null or empty data returns before the list is created, so getPlans then returns
			// null.
			if(array == null || array.length() <= 0) {
				DebugLog.logDebug(resultName, "output_data is null");
				return;
			}
			
			plans = new ArrayList<JSONObject>();
			for(int i = 0; i < array.length(); i++) {
				// getJSONObject throws for a non-object element, which stops the copy while
				// keeping the earlier plans.
				plans.add(array.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
