/*
 * Holds one API call: its function name, the target URL made by appending that name to the base
 * URL, and the JSON body.
 */
package com.tortafen.json;

public class WebRequest {

	String functionName;
	String fullUrl;
	String jsonData;

	public WebRequest(String fnName, String baseUrl) {
		functionName = fnName;
		// Plain concatenation, so the base URL must already end with its separator.
		fullUrl = baseUrl + functionName;
	}

	public String getFunctionName() {
		return functionName;
	}

	public String getFullUrl() {
		return fullUrl;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public String getJsonData() {
		return jsonData;
	}
}
