/*
 * Parses a login reply into one user-facing message string. It picks the message from the first
 * array element or, failing that, from the inherited outputCode.
 */
package com.tortafen.model;

import android.util.Log;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCodeResult extends ServerResponse {

    private final String resultTag = "LoginCodeResult";
    /**
     * Per instance, so each result keeps the message from its own parse.
     */
    String loginMessage;

    public String getLoginMessage() {
        return loginMessage;
    }

    public int getResultCode() {
        return outputCode;
    }

    public LoginCodeResult(String resultResponse) {
        super(resultResponse);
    }

    @Override
    public void parseData(JSONArray jsonArray) {
        // With no elements, the message depends only on the code: 1 gives "finished", and 5 gives
        // "Error code is 5".
        if (jsonArray.length() == 0) {
            if (DebugHelper.isDebugEnabled()) Log.i(resultTag, "_jsonResult == null");

            if (outputCode == 1) {
                loginMessage = "finished";
            } else {
                loginMessage = "Error code is " + outputCode;
            }
            return;
        }

        try {
            JSONObject newObject = jsonArray.getJSONObject(0);

            // Priority is "msg", then "register", then the whole object as text when the code is
            // 1, and otherwise an error text such as "Error code is 2".
            if (!newObject.isNull("msg")) {
                loginMessage = newObject.getString("msg");
            } else if (!newObject.isNull("register")) {
                loginMessage = newObject.getString("register");
            } else if (outputCode == 1) {
                loginMessage = newObject.toString();
            } else {
                loginMessage = "Error code is " + outputCode;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
