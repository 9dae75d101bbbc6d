/*
 * Extracts a single result string from the first element of the data array, turning a missing or
 * JSON-null result into an empty string.
 */
package com.tortafen.response;

import com.tortafen.model.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultResponse extends ServerResponse {
    String result;

    public ResultResponse(String sResponse) {
        super(sResponse);
    }

    @Override
    public void parseData(JSONArray dataArray) {
        try {
            // An empty array makes this throw, and the catch leaves result null rather than "".
            JSONObject dataObject = dataArray.getJSONObject(0);
            if (!dataObject.isNull("result")) {
                result = dataObject.getString("result");
            } else {
                result = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getResult() {
        return result;
    }
}
