/*
 * Holds a route-planning result code and turns it into user-facing text from Android string
 * resources. getErrorMessage always appends the code in parentheses to a generic failure string,
 * while describeError returns a specific reason or an empty string. isValid counts 0 and 1012 as
 * success.
 */
package com.tortafen.navi;

import android.content.Context;

import com.tortafen.naviking.std.R;

import kr.co.evvovo.engine.wrap.WrapInt;

public class RoutePlanError {
	int errorCode = 0;

	public RoutePlanError(int errorCode) {
		this.errorCode = errorCode;
	}

	public RoutePlanError(WrapInt errorCode) {
		// Takes the wrapper's int value once, so later changes to the WrapInt are not seen.
		this(errorCode.value);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage(Context ctx) {
		return ctx.getString(R.string.route_plan_fail) + "(" + errorCode + ")";
	}

	public String describeError(Context ctx) {
		String retMessage = "";
		
		// Listed codes without a reason and all unlisted codes return an empty string; 1009 and 25
		// share one message.
		switch (errorCode) {
		case 1000:
		case 1001:
		case 1002:
		case 1006:
		case 1011:
			retMessage = "";
			break;
		case 1003:
			retMessage = ctx.getString(R.string.rp_error_code_too_close_start_end);
			break;
		case 1004:
			retMessage = ctx.getString(R.string.rp_error_code_too_close_start_via);
			break;
		case 1005:
			retMessage = ctx.getString(R.string.rp_error_code_too_close_via_end);
			break;
		case 1007:
			retMessage = ctx.getString(R.string.rp_error_code_wrong_start_pos);
			break;
		case 1008:
			retMessage = ctx.getString(R.string.rp_error_code_wrong_end_pos);
			break;
		case 1009:
			retMessage = ctx.getString(R.string.rp_error_code_because_avoid);
			break;
		case 1010:
			retMessage = ctx.getString(R.string.rp_error_code_is_olated_via_end);
			break;
		case 25:
			retMessage = ctx.getString(R.string.rp_error_code_because_avoid);
			break;
		case 14:
		case 21:
		case 22:
		case 23:
		case 24:
			retMessage = "";
			break;
		default:
			break;
		}

		return retMessage;
	}

	public boolean isValid(){
		return errorCode == 0 || errorCode == 1012;
	}
}
