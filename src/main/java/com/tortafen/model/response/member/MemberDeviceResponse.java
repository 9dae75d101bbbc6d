package com.tortafen.model.response.member;

import com.tortafen.response.ResultResponse;

/**
 * Reply of CheckDeviceActiveState for a member's device: its "result" is the verify number.
 */
public class MemberDeviceResponse extends ResultResponse {

	public MemberDeviceResponse(String json) {
		super(json);
	}

	public String getVerifyNumber() {
		return getResult();
	}
}
