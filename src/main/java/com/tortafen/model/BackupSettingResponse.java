/*
 * Keeps up to three JSON arrays (download options, HAC download options, plan list) from the first
 * output_data object of a server reply so the getters can return them. The base constructor calls
 * parseData, so the arrays are set before this constructor returns. These fields have no
 * initializers, so values set during that call are not reset afterwards. A JSON error is printed
 * and swallowed, leaving any arrays not yet read as null.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupSettingResponse extends ServerResponse {

	private final String logTag = "BackupSettingValueResult";

	private JSONArray downloadOptions;
	private JSONArray hacDownloadOptions;
	private JSONArray lastFavorites;
	private JSONArray planList;

	public BackupSettingResponse(String jsonText) {
		super(jsonText);
	}

	/**
	 * Returns the output_code the base parser read, or -2 if it never read one.
	 */
	public int getCode() {
		return outputCode;
	}

	public JSONArray getDownloadOptions() {
		return downloadOptions;
	}

	public JSONArray getHacDownloadOptions()
	{
		return hacDownloadOptions;
	}
	
	public JSONArray getPlanList()
	{
		return planList;
	}

	private JSONObject dataObject;

	@Override
	public void parseData(JSONArray data) {
		try {
			if (data != null && data.length() > 0) {

				dataObject = data.getJSONObject(0);

				if (dataObject != null) {

					// isNull is true for both an absent key and a JSON null, so either case leaves
					// the field null.
					if (!dataObject.isNull("CheckLastFavorites")) {
						lastFavorites = dataObject.getJSONArray("CheckLastFavorites");
					}
					
					if (!dataObject.isNull("NaviKingOption_Download")) {
						downloadOptions = dataObject.getJSONArray("NaviKingOption_Download");
					}
					
					if (!dataObject.isNull("NaviKingOption_HAC_Download")) {
						hacDownloadOptions = dataObject.getJSONArray("NaviKingOption_HAC_Download");
					}

					if (!dataObject.isNull("GetPlanList")) {
						planList = dataObject.getJSONArray("GetPlanList");
					}
				}
			} else {
				DebugHelper.logDebug(logTag, "output_data is null");
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}

}
