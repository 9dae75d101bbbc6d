/*
 * Base for JSON reply models. The String and JSONObject constructors read output_code and
 * output_data, then pass an array to the subclass's parseData, all while the object is still being
 * constructed. initDefaults and parseData run before subclass field initializers. A subclass field
 * that has its own initializer is therefore overwritten after parsing. JSON errors are printed and
 * swallowed.
 */
package com.tortafen.model;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerResponse {

    private String jsonSource;

    /**
     * -2 remains when no output_code was read; isSuccess treats only 1 as success.
     */
    protected int outputCode = -2;
    String message = "";

    public abstract void parseData(JSONArray data);
    
    // Called before parsing so subclasses can reset their fields
    protected void initDefaults()
    {
    	
    }

    public ServerResponse(String json) {
        jsonSource = json;

        initDefaults();
        
        // Only this constructor catches NullPointerException, which parseJson throws for null
        // text. The JSONObject constructor lets that exception propagate.
        try {
            JSONArray data = parseJson(json);
            parseData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
        	e.printStackTrace();
        }
    }

    /**
     * jsonSource stays null for replies built from an object.
     */
    public ServerResponse(JSONObject jsonObject) {
    	initDefaults();
    	
    	try
    	{
    		JSONArray data = parseJsonObject(jsonObject);
    		parseData(data);
    	}
    	catch(JSONException exp)
    	{
    		exp.printStackTrace();
    	}
    }
    
    /**
     * Does nothing: no initDefaults, no parsing, and outputCode stays -2.
     */
    public ServerResponse(Parcel in)
    {
    
    }

    public JSONArray parseJson(String jsonText) throws JSONException {

        if (jsonText == null) {
            throw new NullPointerException("JSON data cant not be null");
        }

        JSONArray data = null;

        JSONObject dataObj = new JSONObject(jsonText);

        if (dataObj != null) {
            // getInt throws if output_code is missing, so outputCode stays -2 and parseData is
            // never called.
            outputCode = dataObj.getInt("output_code");

            // output_data may be an array or a single object. An object is wrapped into a
            // one-element array, so parseData can always read index 0. If output_data is absent,
            // that one entry is whatever optJSONObject returns for it, which is null.
            data = dataObj.optJSONArray("output_data");

            if (data == null) {
                data = wrapAsArray(dataObj);
            }
        }

        return data;
    }

    JSONArray wrapAsArray(JSONObject obj) {
        JSONArray array = new JSONArray();

        array.put(obj.optJSONObject("output_data"));

        return array;
    }
    
    public JSONArray parseJsonObject(JSONObject obj) throws JSONException
    {
        JSONArray data = null;

        if (obj != null) {
            outputCode = obj.getInt("output_code");

            data = obj.optJSONArray("output_data");

            if (data == null) {
                data = wrapAsArray(obj);
            }
        }

        return data;
    }

    public int getOutputCode() {
        return outputCode;
    }

    public boolean isSuccess() {
        return outputCode == 1;
    }

    /**
     * True only when the key exists and its value is not JSON null; a key mapped to null gives
     * false.
     */
    public static boolean hasNonNull(JSONObject obj, String key) {
        return obj.has(key) && !obj.isNull(key);
    }

    public String getJsonSource() {
        return jsonSource;
    }
}
