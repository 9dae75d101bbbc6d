/*
 * Parses a trip plan upload reply the same way as the copy result: from the first data entry it
 * keeps "planid" and "updatetime_utc", and getStatus() returns the inherited outputCode.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class TripUploadPlanResult extends ServerResponse {

    private final String resultName = "TripUploadPlanResult";
    private String planId;
    private int updateTime;

    public TripUploadPlanResult(String json) {
        super(json);
    }

    public int getStatus() {
        return outputCode;
    }

    public String getPlanId() {
        return planId;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    @Override
    public void parseData(JSONArray outputData) {
        try {

            // A null array only writes a debug line. An empty array throws a JSONException at
            // getJSONObject(0), which is caught and printed, so planId and updateTime keep null
            // and 0.
            if (outputData != null && outputData.getJSONObject(0) != null) {
                if (!outputData.getJSONObject(0).isNull("planid")) {
                    this.planId = outputData.getJSONObject(0).getString("planid");
                }
                if (!outputData.getJSONObject(0).isNull("updatetime_utc")) {
                    this.updateTime = outputData.getJSONObject(0).getInt("updatetime_utc");
                }
            } else {
                DebugHelper.logDebug(resultName, "output_data is null");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
