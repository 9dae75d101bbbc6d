/*
 * Serializes one coupon id under the key couponid inside a one-element input_datas array, next to
 * the inherited input_code.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class CouponRequest extends BaseRequest {
	String couponId;

	/**
	 * Leaves couponId null and inputCode at the base default until both are set some other way.
	 */
	public CouponRequest() {
		
	}
	
	public CouponRequest(String inputCode,String couponId) {
		this.inputCode = inputCode;
		this.couponId = couponId;
	}

	@Override
	public String toJson() {
		// Returned as null if the stringer throws.
		String json = null;

		try {
			JSONStringer js = new JSONStringer();
			js.object();

			js.key("input_code");
			js.value(inputCode);

			js.key("input_datas");
			js.array();
			js.object();
			js.key("couponid");
			js.value(couponId);
			js.endObject();
			js.endArray();

			js.endObject();
			json = js.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

}
