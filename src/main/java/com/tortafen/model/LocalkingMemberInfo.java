package com.tortafen.model;

/**
 * The signed-in Localking member as stored in the settings: account id, name, password, e-mail,
 * sex and birthday. The account id is what GetPass takes with the password.
 */
public class LocalkingMemberInfo {

	private final String mId;
	private final String mName;
	private final String mPassword;

	public LocalkingMemberInfo(String id, String name, String password, String email, String sex, String birthday) {
		mId = id;
		mName = name;
		mPassword = password;
	}

	public String getId() { return mId; }
	public String getMemberId() { return mId; }
	public String getAccount() { return mId; }
	public String getName() { return mName; }
	public String getPassword() { return mPassword; }
}
