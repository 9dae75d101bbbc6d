package com.tortafen.ads.account;

/**
 * The Facebook user kept for the ads login (AdPreferences): the user id and the app id that
 * GetPass takes as its token.
 */
public class FacebookCredentials {
	private final String userId;
	private final String imageUrl;
	private final String name;
	private final String sex;
	private final String email;
	private final String birthday;
	private final String appId;

	public FacebookCredentials(String userId, String imageUrl, String name, String sex, String email, String birthday, String appId) {
		this.userId = userId;
		this.imageUrl = imageUrl;
		this.name = name;
		this.sex = sex;
		this.email = email;
		this.birthday = birthday;
		this.appId = appId;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return appId;
	}
}
