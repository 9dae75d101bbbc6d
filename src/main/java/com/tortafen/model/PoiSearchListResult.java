package com.tortafen.model;

/**
 * Reply of GetPOISearchList: the rating, review count and coupon flags per UK code, read as a
 * CouponResult2.
 */
public class PoiSearchListResult extends CouponResult2 {

	public PoiSearchListResult(String json) {
		super(json);
	}
}
