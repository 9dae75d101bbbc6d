/*
 * Keeps a parsed server reply as its raw output array plus that array's first object, and exposes
 * the array and the inherited outputCode.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupSettingResult2 extends ServerResponse {
	private JSONArray outputArray;
	private JSONObject outputData;
	private final String tag = "BackupSettingValueResult";

	public BackupSettingResult2(String jsonSource) {
		super(jsonSource);

	}

	public int getStatusCode() {
		return outputCode;
	}

	public JSONArray getOutputArray() {
		return outputArray;
	}

	@Override
	public void parseData(JSONArray joOutput) {
		try {
			outputArray = joOutput;

			// A null or empty array leaves outputData unset, and only a log line marks the case.
			if (outputArray != null && outputArray.length() > 0) {
				outputData = outputArray.getJSONObject(0);
			} else {
				// no outputArray
				DebugHelper.logDebug(tag, "output_data is null");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
