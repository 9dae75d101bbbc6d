/*
 * Parses a server reply whose output_data is an array of banners into AdBanner objects with Gson,
 * so callers can take the first one.
 */
package com.tortafen.ads.api2;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdBannerResponse extends ApiResponse {
	private ArrayList<AdBanner> items;
	
	public AdBannerResponse(String input){
		super(input, true);
	}

	/**
	 * Returns null when the reply had no output_data, parsing failed or the array was empty, so
	 * callers must check.
	 */
	public AdBanner getFirstItem(){
		if(items != null && items.size() > 0){
			return items.get(0);
		}
		return null;
	}
	
	@Override
	public void handleArray(JSONArray jsonArray){
		try {			
			ArrayList<AdBanner> response = new ArrayList<AdBanner>();
			Gson gson = new Gson();
			// The TypeToken keeps the generic element type, so Gson builds AdBanner objects rather
			// than maps.
			Type listType = new TypeToken<ArrayList<AdBanner>>() {}.getType();
			items = gson.fromJson(jsonArray.toString(), listType);
		} catch (JsonSyntaxException e) {
			// On malformed data items stays null.
			e.printStackTrace();
		}
	}
	
	@Override
	public void handleObject(JSONObject jsonObject) {
		
	}
}
