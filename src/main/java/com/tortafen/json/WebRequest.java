package com.tortafen.json;

public class WebRequest {

	String functionName;
	String fullUrl;
	String passCode;

	public WebRequest(String fnName, String baseUrl) {
		functionName = fnName;
		// The function name is appended directly, so baseUrl must end with the path separator.
		fullUrl = baseUrl + functionName;
	}

	public String getFunctionName() {
		return functionName;
	}

	public String getFullUrl() {
		return fullUrl;
	}

	public void setPassCode(String jsonData) {
		passCode = jsonData;
	}

	public String getPassCode() {
		return passCode;
	}
}
