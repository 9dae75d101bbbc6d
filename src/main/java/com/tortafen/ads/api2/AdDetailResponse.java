/*
 * Turns the output_data array of a server reply into a list of AdDetail objects with Gson.
 */
package com.tortafen.ads.api2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdDetailResponse extends ApiResponse {
	private ArrayList<AdDetail> items;
	
	public AdDetailResponse(String input){
		super(input, true);
	}
	
	/**
	 * Null when the reply had no output_data, because handleArray is then never called.
	 */
	public ArrayList<AdDetail> getItems(){
		return items;	
	}
	
	@Override
	public void handleArray(JSONArray jsonArray){
		items = new ArrayList<AdDetail>();
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<AdDetail>>() { }.getType();
		// No JsonSyntaxException is caught here or in the ApiResponse constructor, so a malformed
		// array is thrown to whoever constructs this response.
		items = gson.fromJson(jsonArray.toString(), listType);		
	}
	
	@Override
	public void handleObject(JSONObject jsonObject) {
		
	}
}
