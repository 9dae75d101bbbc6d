/*
 * Parses the first element of a user-profile reply into username, image, birthday, sex, email and
 * score, and keeps its raw JSON text. The result code comes from the inherited outputCode.
 */
package com.tortafen.model;

import android.util.Log;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataResult extends ServerResponse {
    private final String resultTag = "LKUserDataResult";
    String username;
    String userImage;
    String birthday;
    String sex;
    String email;
    int score;
    String rawJson;

    public UserDataResult(String resultResponse) {
        super(resultResponse);
    }

    public int getResultCode() {
        return outputCode;
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getUsername() {
        return username;
    }

    public int getScore() {
        return score;
    }

    @Override
    public void parseData(JSONArray jsonArray) {
        // An empty array only logs here. The next getJSONObject(0) then throws, so the catch
        // leaves every field unset.
        if (jsonArray.length() == 0 && DebugHelper.isDebugEnabled()) Log.i(resultTag, "_jsonResult == null");

        try {
            JSONObject newObject = jsonArray.getJSONObject(0);
            // Captured before the field reads, so rawJson is set even when a later key fails to
            // parse.
            rawJson = newObject.toString();

            // Each key is read only when present and non-null. A missing key leaves its field at
            // the previous value, null or 0.
            if (!newObject.isNull("username")) username = newObject.getString("username");
            if (!newObject.isNull("userimage")) userImage = newObject.getString("userimage");
            if (!newObject.isNull("birthday")) birthday = newObject.getString("birthday");
            if (!newObject.isNull("sex")) sex = newObject.getString("sex");
            if (!newObject.isNull("email")) email = newObject.getString("email");
            // A score that is not numeric throws here, but the string fields read above keep their
            // values.
            if (!newObject.isNull("score")) score = newObject.getInt("score");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
