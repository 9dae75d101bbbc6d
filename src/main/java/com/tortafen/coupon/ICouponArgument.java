package com.tortafen.coupon;

/**
 * The coupon service's three calls: where each is posted, the table its request names and the
 * table its answer comes in.
 */
public interface ICouponArgument {

	interface SM_VERIFY_CODE {
		String URL_LINK = "http://www.coupon-site.example/coupon/GetVerifyCode";
		String JSON_TABLE_NAME = "VerifyCode";
		String RETURN_JSON_TABLE_NAME = "VerifyCode";
	}

	interface SM_NEAR_POC {
		String URL_LINK = "http://www.coupon-site.example/coupon/GetNearPOC";
		String JSON_TABLE_NAME = "NearPOC";
		String RETURN_JSON_TABLE_NAME = "POCData";
	}

	interface SM_COUPON_DATA {
		String URL_LINK = "http://www.coupon-site.example/coupon/GetCouponData";
		String JSON_TABLE_NAME = "CouponData";
		String RETURN_JSON_TABLE_NAME = "CouponData";
	}
}
