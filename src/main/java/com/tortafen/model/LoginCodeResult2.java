/*
 * Wraps a server reply whose first data entry carries a "result" string of comma-separated parts.
 * parseData stores that string, and splitResponseParts checks it against getExpectedPartCount(),
 * which is 3 here and 4 in LoginCodeVerifyResult. isSuccessful tests the output code.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login code result whose response text is a comma-separated list of parts.
 */
public class LoginCodeResult2 extends ServerResponse {

    final private String resultName = "LoginCodeResult";
    String responseText;
    public int expectedPartCount;

    public LoginCodeResult2(String serverResponse) {
        super(serverResponse);
    }

    public int getResultCode() {
        return outputCode;
    }

    public String getResponseText() {
        return responseText;
    }

    /**
     * Throws NullPointerException both when no text was parsed and when the part count differs.
     * For example, "a,b,c" yields three parts, while "a,b" and "a,b," both throw, because split
     * drops trailing empty strings.
     */
    public String[] splitResponseParts() {
        String rawCode = getResponseText();
        if (rawCode == null) {
            throw new NullPointerException();
        }

        String[] resultCodes = rawCode.split(",");
        if (resultCodes == null || resultCodes.length != getExpectedPartCount()) {
            throw new NullPointerException();
        }

        return resultCodes;
    }

    /**
     * Number of comma-separated parts the response text must have.
     */
    public int getExpectedPartCount() {
        // The field is set on every call, so expectedPartCount holds 3 only after this method has
        // run.
        expectedPartCount = 3;
        return expectedPartCount;
    }

    public static boolean isSuccessful(LoginCodeResult2 result) {
        // A null result counts as unsuccessful; only an output code of exactly 1 passes.
        return result != null && result.getOutputCode() == 1;
    }

    @Override
    public void parseData(JSONArray array) {

        if(array == null) return;
        if(array.length() == 0) return;

        try {
            JSONObject listItem = array.getJSONObject(0);
            if(!listItem.isNull("result")) {
                responseText = listItem.getString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
