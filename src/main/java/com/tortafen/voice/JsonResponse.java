/*
 * Parses server replies that wrap their payload in an envelope of output_code, an optional
 * output_msg and optional output_data. The constructor parses the reply and passes the payload to
 * onArrayData or onObjectData, depending on the flag. Those overrides run during superclass
 * construction, before any field initializers in the subclass. Parse errors are printed and
 * swallowed, so code can stay STATUS_UNSET.
 */
package com.tortafen.voice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponse {

    /**
     * Remains -2 if parsing fails before output_code is read.
     */
    protected int code = STATUS_UNSET;
    public static final int STATUS_UNSET = -2;
    protected String message;

    public JsonResponse(String jsonData, boolean flagDataIsArray){
        try {
            if (flagDataIsArray) {
                JSONArray result = parseArray(jsonData);
                // When output_data is missing or JSON null, the handler receives null.
                onArrayData(result);
            } else {
                JSONObject result = parseObject(jsonData);
                onObjectData(result);
            }
        } catch (JSONException e) {
            // If the text is not a JSON object, or output_code is missing or not a number, parsing
            // throws here and no handler is called.
            e.printStackTrace();
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public JSONArray parseArray(String jsonData) throws JSONException {
        JSONArray result = null;
        // Null input returns null without touching code, and onArrayData is then called with null.
        if(jsonData == null) return result;
        JSONObject jsonObject = new JSONObject(jsonData);
        if(jsonObject != null){
            // getInt throws JSONException when the field is missing or not numeric.
            code = jsonObject.getInt("output_code");
            if(hasField(jsonObject, "output_msg")){
                message = jsonObject.getString("output_msg");
            }
            if(hasField(jsonObject, "output_data")){
                result = jsonObject.getJSONArray("output_data");
            }
        }

        return result;
    }

    public JSONObject parseObject(String jsonData) throws JSONException {
        JSONObject result = null;
        JSONObject jsonObject = new JSONObject(jsonData);
        if(jsonObject != null){
            code = jsonObject.getInt("output_code");
            if(hasField(jsonObject, "output_msg")){
                message = jsonObject.getString("output_msg");
            }
            if(hasField(jsonObject,"output_data")){
                result = jsonObject.getJSONObject("output_data");
            }
        }
        return result;
    }

    public abstract void onArrayData(JSONArray data);
    public abstract void onObjectData(JSONObject data);


    public int getCode() {
        return code;
    }

    /**
     * True only when the field is present and not JSON null.
     */
    public static boolean hasField(JSONObject jsonObject, String field) {
        return jsonObject.has(field) && !jsonObject.isNull(field);
    }
}
