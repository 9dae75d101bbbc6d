/*
 * Response that extracts a single message string, taking the first element of output_data.
 */
package com.tortafen.api.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageResponse extends BaseResponse{
	private String responseMessage;

	public MessageResponse(String responseData){
		// The response is always parsed as an array, so handleArray runs. responseMessage must
		// stay without an initializer, or the initializer would reset it after super() assigns it.
		super(responseData, true);
	}

	@Override
	public void handleObject(JSONObject jsonObject) {
		try {
			if(hasNonNull(jsonObject, "msg"))
				responseMessage = jsonObject.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void handleArray(JSONArray jsonArray) {
		try {
			if(jsonArray != null && jsonArray.length() > 0)
				responseMessage = jsonArray.get(0).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}			
	}
}
