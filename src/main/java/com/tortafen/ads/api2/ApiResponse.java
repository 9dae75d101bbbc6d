/*
 * Parses a reply envelope of output_code, output_msg and output_data, records the code and
 * message, and hands the data to the subclass's handleArray or handleObject from inside the
 * constructor. Because the hook runs during super(...), any subclass field with an initializer is
 * reset after the hook has set it, so subclass result fields are declared without one.
 */
package com.tortafen.ads.api2;

import com.tortafen.ads.util.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponse {	
	protected String input,message;
	protected int code;
	protected String status;
	
	public ApiResponse(String input,boolean array){
		this.input = input;
		message = "";
		// -2 means no output_code was read; it stays when the input is rejected by isValidString,
		// is not valid JSON or lacks output_code, since the JSONException is caught below.
		code = -2;
		status = "";
		
		try {
			if(array){				
				JSONArray jsonArray = parseArray(input);
				// Skipped when output_data is absent or JSON null, leaving the subclass's list
				// unset.
				if(jsonArray != null){
					handleArray(jsonArray);	
				}
			}else{
				JSONObject jsonObject = parseObject(input);
				// Unlike the array path, handleObject is called even when output_data is missing
				// and the argument is null.
				handleObject(jsonObject);		
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}
	
	public JSONObject parseObject(String input) throws JSONException{
		JSONObject root = new JSONObject(input);
		if(root != null){
			// Read before output_data, so code and message are set even when the data part is
			// missing.
			code = root.getInt("output_code");
			if(hasValue(root, "output_msg")){
				message = root.getString("output_msg");
			}			
			if(hasValue(root, "output_data")){
				return root.getJSONObject("output_data");
			}		
		}
		return null;
	}
	
	public JSONArray parseArray(String input) throws JSONException{
		if(DeviceUtils.isValidString(input)){
			JSONObject root = new JSONObject(input);
			if(root != null){
				code = root.getInt("output_code");
				if(hasValue(root, "output_msg")){
					message = root.getString("output_msg");
				}			
				if(hasValue(root, "output_data")){
					return root.getJSONArray("output_data");
				}
			}	
		}		
		return null;
	}
	
	public int getCode(){
		return code;		
	}

	public String getMessage(){
		return message;		
	}

	/**
	 * True only when the key exists and its value is not JSON null.
	 */
	public static boolean hasValue(JSONObject object,String key){
		  return object.has(key) && !object.isNull(key);
	  }
	
	public abstract void handleArray(JSONArray jsonArray);

	public abstract void handleObject(JSONObject jsonObject);
}
