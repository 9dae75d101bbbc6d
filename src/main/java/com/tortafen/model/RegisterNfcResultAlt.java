/*
 * Parses like RegisterNfcResult, storing the first entry's integer "result", or -99 when it is
 * null, and also exposes the inherited outputCode through getStatus().
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNfcResultAlt extends ServerResponse {

    final private String resultName = "RegisterNfcResult";
    final private int defaultCode = -99;
    int resultCode;

    public RegisterNfcResultAlt(String response) {
        super(response);
    }

    public int getStatus() {
        return outputCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public void parseData(JSONArray array) {
        // For a null or empty array, resultCode keeps 0, which is distinct from the -99 written
        // for an explicit null.
        if(array == null) return;
        if(array.length() == 0) return;

        // Only the first entry is parsed
        try {
            JSONObject listItem = array.getJSONObject(0);
            if(!listItem.isNull("result")) {
                resultCode = listItem.getInt("result");
            } else {
                resultCode = defaultCode;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
