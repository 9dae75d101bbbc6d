/*
 * Parses the favourites download response and exposes the favourites list and the inherited output
 * code. From the first element of the result array it reads a nested DownloadFavorites.Favorites
 * list and a top-level lastuploadtime value.
 */
package com.tortafen.model;

import android.util.Log;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFavoriteResult extends ServerResponse {

	
	JSONArray favorites;
	long lastUploadTime;
	private final String resultName = "DownloadFavoriteResult";
	
	public DownloadFavoriteResult(String json) {
		super(json);
	}
	
	public JSONArray getFavorites() {
		return this.favorites;
	}
	
	public int getStatusCode() {
		return this.outputCode;
	}
	
	
	@Override
	public void parseData(JSONArray jsonResult) {
		
		// An empty array returns early and leaves favorites null. jsonResult itself must be
		// non-null.
		if (jsonResult.length() == 0) {
			
			if (DebugHelper.isDebugEnabled())
				Log.i(resultName, "_jsonResult == null");
			
			return;
		}
		
		try {
			
			JSONObject json = jsonResult.getJSONObject(0);

			if (!json.isNull("DownloadFavorites")) {
	
				JSONObject objFavorite = json.getJSONObject("DownloadFavorites");
	
				if (!objFavorite.isNull("Favorites")) {
					// Favorites is read as a string and reparsed, which accepts either a nested
					// JSON array or an array serialized into a string value.
					favorites = new JSONArray(objFavorite.getString("Favorites"));
				}
			}
			
			json = jsonResult.getJSONObject(0);
			
			if (!json.isNull("lastuploadtime")) {
				lastUploadTime = json.getLong("lastuploadtime");
			}
			
		} catch (JSONException e) {
			// A parse error can leave favorites set while lastUploadTime is still 0.
			e.printStackTrace();
		}
	}

}
