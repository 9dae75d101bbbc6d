package com.tortafen.ads.response;

/**
 * The member (phone and password) kept for the ads login, with its operator and ad ids and its
 * login status.
 */
public class LocalMemberInfo {
	private final String phone;
	private final String password;
	private final String opid;
	private final String adid;
	private final int status;

	public LocalMemberInfo(String phone, String password, String opid, String adid, int status) {
		this.phone = phone;
		this.password = password;
		this.opid = opid;
		this.adid = adid;
		this.status = status;
	}

	public String getPhone() {
		return phone;
	}

	public String getPassword() {
		return password;
	}
}
