/*
 * Parses only the reply envelope so callers can read output_code and output_msg; output_data is
 * ignored.
 */
package com.tortafen.ads.api2;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmptyResponse extends ApiResponse {
	
	public EmptyResponse(String input){
		super(input,true);
	}

	@Override
	public void handleArray(JSONArray jsonArray){}	

	@Override
	public void handleObject(JSONObject jsonObject) {
		
	}
}
