/*
 * Keeps the result string from the first object of an array payload that JsonResponse passes to
 * onArrayData. Object payloads are ignored. A result that is absent or JSON null becomes an empty
 * string.
 */
package com.tortafen.model;

import com.tortafen.voice.JsonResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultResponse extends JsonResponse {

	String result;

	public ResultResponse(String jsonText) {
		super(jsonText, true);
	}

	@Override
	public void onArrayData(JSONArray data) {

		try {

			JSONObject mainObject = data.getJSONObject(0);

			if ( !mainObject.isNull("result")) {
				result = mainObject.getString("result");
			} else {
				result = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Null if onArrayData never ran or threw before assigning.
	 */
	public String getResult() {
		return result;
	}

	/** The verify number that CheckDeviceActiveState returns as its result. */
	public String getVerifyNumber() {
		return result;
	}

	@Override
	public void onObjectData(JSONObject data)
	{
		
	}
}
