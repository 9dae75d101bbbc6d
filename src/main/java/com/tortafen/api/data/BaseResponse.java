/*
 * Parses a JSON response envelope inside the constructor. It reads output_code and output_msg into
 * the shared fields, then passes output_data to the subclass handler as an object or an array.
 * code stays -2 when the string is rejected or output_code is missing.
 */
package com.tortafen.api.data;

import com.tortafen.api.device.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {
	protected int code = -2;
	protected String message;

    public BaseResponse(String jsonStr, boolean isArray){
    	try {
            // JSON and null-pointer failures here are printed and swallowed, including those
            // thrown by subclass handlers, so construction never fails on bad input.
            if (DeviceUtils.isValidString(jsonStr)) {
            	if (isArray) {
            		handleArray(parseArray(jsonStr));
            	} else {
            		handleObject(parseObject(jsonStr));
            	}
            }
        } catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
    }

	public JSONObject parseObject(String jsonString) throws JSONException{
		
    	JSONObject jsonObj = new JSONObject(jsonString);
    	
    	if (jsonObj == null)
    	{
       	   return null;
    	}
    	
    	code = jsonObj.getInt("output_code");
    	if(hasNonNull(jsonObj, "output_msg"))
    		message = jsonObj.getString("output_msg");
    	
    	// output_data reaches handleObject only when it is present and its string form passes
    	// isValidString; otherwise the handler receives null.
    	if(hasNonNull(jsonObj, "output_data")){
    		if (DeviceUtils.isValidString(jsonObj.getString("output_data")) ){
        		return jsonObj.getJSONObject("output_data");
    		}
    	}
    	return null;
	}
	
	public JSONArray parseArray(String jsonString) throws JSONException{
    	if(jsonString== null)
           return null;
		JSONObject jsonObj = new JSONObject(jsonString);
		if(jsonObj != null){
			code = jsonObj.getInt("output_code");
			if(hasNonNull(jsonObj, "output_msg"))
				message = jsonObj.getString("output_msg");
			
			// Unlike parseObject, this returns output_data without a string check, so an empty
			// array still reaches handleArray.
			if(hasNonNull(jsonObj, "output_data"))
				return jsonObj.getJSONArray("output_data");
			else 
				return null;
		}else{
	    	return null;
	    }
	}
	
	public int getCode(){
		return code;
	}
	
	public abstract void handleObject(JSONObject jsonObj);
	
	public abstract void handleArray(JSONArray jsonArray);

	public static boolean hasNonNull(JSONObject obj, String name) {
		return obj.has(name) && !obj.isNull(name);
	}
}
