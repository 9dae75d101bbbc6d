package com.tortafen.web;

/**
 * One call to the old JSON gateway: the action (operation) name, the URL it is posted to
 * (base URL + action) and the JSON body.
 */
public class WebItem {

	private final String mActionName;
	private final String mRequestUrl;
	private String mPostData;

	public WebItem(String actionName, String baseUrl) {
		mActionName = actionName;
		mRequestUrl = baseUrl + actionName;
	}

	public String getActionName() {
		return mActionName;
	}

	public String getRequestUrl() {
		return mRequestUrl;
	}

	public void setPostData(String postData) {
		mPostData = postData;
	}

	public String getPostData() {
		return mPostData;
	}
}
