/*
 * Parses a trip plan delete reply: from the first data entry it keeps the "del_error" array in
 * deleteFailData and logs its text. getStatus() returns the inherited outputCode.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class TripDeletePlanResult extends ServerResponse {

    private final String resultName = "TripDeleetePlanResult";
    private JSONArray deleteFailData;

    public TripDeletePlanResult(String json) {
        super(json);
    }

    public int getStatus() {
        return outputCode;
    }

    @Override
    public void parseData(JSONArray outputData) {
        try {

            // An empty array throws a JSONException at getJSONObject(0), which is only printed. A
            // missing or null "del_error" leaves deleteFailData null and writes no debug log.
            if (outputData != null && outputData.getJSONObject(0) != null) {
                if (!outputData.getJSONObject(0).isNull("del_error")) {
                    this.deleteFailData = outputData.getJSONObject(0).getJSONArray("del_error");
                    DebugHelper.logDebug(resultName, "mDeleteFailData result:\n" + deleteFailData.toString());
                }
            } else {
                DebugHelper.logDebug(resultName, "output_data is null");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
