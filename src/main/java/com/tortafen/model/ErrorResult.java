/*
 * Holds an error code and message from a server reply, either parsed from the first object of the
 * output array or given directly to the int-and-message constructor.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResult extends ServerResponse {
	/**
	 * These fields belong to each ErrorResult and hold the code and message of that instance.
	 */
	private String errorCode;
	private String errorMessage;

	public ErrorResult(int errorOutputCode, String errorMessage) {
		super("{\"output_code\":1,\"output_data\":[{\"code\":\"\"}]}");
		// setError runs after the base constructor, so the outputCode passed in replaces any value
		// set while the fixed source was handled.
		setError(errorOutputCode, errorMessage);
	}

	public ErrorResult(String jsonSource) {
		super(jsonSource);
	}

	public String getErrorCode() {
		return errorCode;
	}

	/** The pass code that GetPass returns in "code". */
	public String getCode() {
		return errorCode;
	}

	public String getPassCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getStatusCode() {
		return outputCode;
	}

	@SuppressWarnings("static-access")
	public void setError(int code, String msg) {
		outputCode = code;
		errorCode = msg;
		errorMessage = "";
	}

	@Override
	public void parseData(JSONArray joOutput) {
		try {
			JSONObject joData = joOutput.getJSONObject(0);

			// An absent or null code or msg key leaves that field unchanged, and an empty array
			// throws and changes neither field.
			if (!joData.isNull("code"))
				errorCode = joData.getString("code");
			if (!joData.isNull("msg"))
				errorMessage = joData.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
