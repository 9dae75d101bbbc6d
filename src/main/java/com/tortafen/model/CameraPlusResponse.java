/*
 * Reads the first entry of the GetCameraPlusJSON array into link, image, type and record-time
 * fields. initDefaults runs in the base constructor before parsing, and these fields have no
 * initializers. So if parsing fails before a field is reached, type stays -1 and recordTime stays
 * empty.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraPlusResponse extends ServerResponse {
	String url;
	String imageUrl;
	int type;
	String recordTime;

	public CameraPlusResponse(String jsonText) {
		super(jsonText);
	}

	@Override
	protected void initDefaults() {
		type = -1;
		recordTime = "";
	}

	@Override
	public void parseData(JSONArray data) {
		try {
			// A missing key or wrong value type throws JSONException, which stops parsing at that
			// point but keeps the fields already read.
			JSONObject mainObject = data.getJSONObject(0);

			JSONArray jsonData = null;
			jsonData = mainObject.getJSONArray("GetCameraPlusJSON");

			JSONObject cameraObj = jsonData.getJSONObject(0);
			
			url = cameraObj.getString("DC_Url");
			imageUrl = cameraObj.getString("DC_Image");
			type = cameraObj.getInt("DC_Type");
			
			recordTime = cameraObj.getString("DC_RecordTime");
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUrl() {
		return url;
	}
	
}
