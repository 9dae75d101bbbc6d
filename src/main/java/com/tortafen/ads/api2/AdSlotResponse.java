/*
 * Parses the output_data array of a server reply into AdSlot objects with Gson and exposes the
 * list.
 */
package com.tortafen.ads.api2;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSlotResponse extends ApiResponse {

	private ArrayList<AdSlot> items;

	public AdSlotResponse(String input) {
		super(input,true);
	}
	
	/**
	 * Null when the reply had no output_data, since handleArray is then skipped.
	 */
	public ArrayList<AdSlot> getItems(){
		return items;		
	}

	@Override
	public void handleArray(JSONArray jsonArray) {
		try {
			items = new ArrayList<AdSlot>();
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<AdSlot>>() {}.getType();
			// If the array is malformed, Gson throws before assigning, so items keeps the empty
			// list created above instead of null.
			items = gson.fromJson(jsonArray.toString(), listType);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleObject(JSONObject jsonObject) {

	}
}
