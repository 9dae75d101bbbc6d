/*
 * Holds the summary fields of one saved travel plan, filled either with defaults or from a JSON
 * object, and can turn its planJson text into a full TravelPlan.
 */
package com.tortafen.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanSummary {
	public String planId;
	public String name;
	public String updateTime;
	public int updateTimeUtcReal;
	public int planDays;
	public String planImageUrl;
	public boolean haveCp;
	public int planType;
	public String memberId;
	public String planJson;
	public int copies;
	public String planShare;
	public String replacePlanId;

	public long timestamp;

	/**
	 * Defaults are empty strings and zeros, except planDays, which starts at 1.
	 */
	public PlanSummary() {
		planId = "";
		name = "";
		updateTime = "";
		updateTimeUtcReal = 0;
		planDays = 1;
		planImageUrl = "";
		haveCp = false;
		planType = 0;
		memberId = "";
		planJson = "";
		copies = 0;
		planShare = "";
		replacePlanId = "";
		timestamp = 0;
	}

	/**
	 * Missing keys leave fields null or 0 here, including planDays 0. planJson, memberId,
	 * replacePlanId and timestamp are never set from JSON.
	 */
	public PlanSummary(JSONObject joPlan) {
		// A key that holds the wrong type throws, which skips every key read after it.
		try {
			if (!joPlan.isNull("planid"))
				planId = joPlan.getString("planid");
			if (!joPlan.isNull("name"))
				name = joPlan.getString("name");
			if (!joPlan.isNull("updatetime_utc_real"))
				updateTimeUtcReal = joPlan.getInt("updatetime_utc_real");
			if (!joPlan.isNull("updatetime"))
				updateTime = joPlan.getString("updatetime");
			if (!joPlan.isNull("planimageurl"))
				planImageUrl = joPlan.getString("planimageurl");
			// havecp counts as true only when it is 1.
			if (!joPlan.isNull("havecp"))
				haveCp = joPlan.getInt("havecp") == 1;
			if (!joPlan.isNull("plandays"))
				planDays = joPlan.getInt("plandays");

			if (!joPlan.isNull("plantype"))
				planType = joPlan.getInt("plantype");

			if (!joPlan.isNull("copies"))
				copies = joPlan.getInt("copies");

			if (!joPlan.isNull("planshare"))
				planShare = joPlan.getString("planshare");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when planJson is null, empty or not valid JSON, because the parse error is
	 * swallowed; otherwise returns a TravelPlan built by its JSON constructor.
	 */
	public TravelPlan parsePlan() {
		if (planJson != null && planJson.length() > 0) {
			try {
				JSONObject joPlan = new JSONObject(planJson);
				return new TravelPlan(joPlan);
			} catch (JSONException e) {
			}
		}

		return null;
	}
}
