package com.tortafen.model.web.response;

import com.tortafen.model.response.member.MemberDeviceResponse;

/**
 * The "result" reply as the gateway returns it for device checks by account.
 */
public class ResultResponse extends MemberDeviceResponse {

	public ResultResponse(String json) {
		super(json);
	}
}
