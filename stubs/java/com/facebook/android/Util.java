// Stand-in for the Facebook Android SDK 3.x JSON helper (a sign-in service, not rebuilt).
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    /** Parses a Graph answer; an answer that carries an error throws it. */
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            throw new FacebookError(json.getJSONObject("error").optString("message"));
        }
        return json;
    }
}
