package com.tortafen.coupon;

import com.tortafen.coupon.model.CouponData;
import com.tortafen.coupon.model.POCData;

/**
 * Answers of the coupon service calls, delivered on the call's own thread.
 */
public interface CouponCallback {

	interface VerifyCodeCallback {
		void onSuccess(String verifyCode);
	}

	interface POCDataCallback {
		void getCouponPOCDone(POCData[] pocs);
	}

	interface CouponDataCallback {
		void getCouponDataDone(CouponData[] coupons);
	}
}
