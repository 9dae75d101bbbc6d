package com.tortafen.model;

/**
 * Reply of RegisterSN_Member (moving a serial licence to the member): status and result code,
 * read as a RegisterNfcResultAlt.
 */
public class RegisterSnMemberResult extends RegisterNfcResultAlt {

	public RegisterSnMemberResult(String json) {
		super(json);
	}
}
