// Stand-in for the old Facebook SDK's Util (3.x only): reads a Graph API answer, turning its error forms into FacebookError.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
    private Util() {
    }

    /**
     * Parses a Graph API answer. "true"/"false" are the bare answers of some calls; an object
     * with "error" (or "error_code"/"error_msg" of the old REST API) becomes a FacebookError.
     */
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        if ("false".equals(response)) {
            throw new FacebookError("request failed");
        }
        if ("true".equals(response)) {
            response = "{\"value\" : true}";
        }
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            JSONObject error = json.optJSONObject("error");
            if (error == null) {
                throw new FacebookError(json.getString("error"), "Exception", 0);
            }
            throw new FacebookError(error.optString("message"), error.optString("type"), error.optInt("code"));
        }
        if (json.has("error_code") && json.has("error_msg")) {
            throw new FacebookError(json.getString("error_msg"), "", json.getInt("error_code"));
        }
        if (json.has("error_code")) {
            throw new FacebookError("request failed", "", json.getInt("error_code"));
        }
        if (json.has("error_msg")) {
            throw new FacebookError(json.getString("error_msg"));
        }
        if (json.has("error_reason")) {
            throw new FacebookError(json.getString("error_reason"));
        }
        return json;
    }
}
