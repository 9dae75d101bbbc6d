/*
 * Parses an ad API reply whose payload is a JSON array, taking the pass code and message from the
 * first element's "code" and "msg" keys; only the array path does any work, and handleObject
 * ignores object payloads.
 */
package com.tortafen.ads.response;

import com.tortafen.ads.api2.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse extends ApiResponse {

    private String passCode;
    private String dataMessage;

    public AdResponse(String responseString) {
        super(responseString, true);
    }

    @Override
    public void handleObject(JSONObject jsonObject) {
    }

    @Override
    public void handleArray(JSONArray jsonArray) {

        if (jsonArray != null) {
            try {
                // Only index 0 is read, and any later elements are ignored; on an empty array
                // getJSONObject(0) throws, and so does the fallback below, so both fields stay
                // null.
                JSONObject json0 = jsonArray.getJSONObject(0);

                if (hasValue(json0, "code")) {
                    passCode = json0.getString("code");
                }

                if (hasValue(json0, "msg")) {
                    dataMessage = json0.getString("msg");
                }
            } catch (JSONException e) {
                // If the first element is not an object, such as a plain string, its text form
                // becomes the message instead.
                try {
                    dataMessage = jsonArray.get(0).toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }

    public String getPassCode() {
        return passCode;
    }
}
