/*
 * Parses a JSON result whose first object may carry an integer "new" flag, and keeps the raw JSON
 * text alongside it.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponInfoCheckStateResult extends WebResultAbstract {

	static protected String TAG = "CouponInfoCheckNewResult";
	public static final String JSON_KEY_NEW = "new";
	public static int COUPON_INFO_NEW = -99;

	int mCouponInfoState;
	String mRawJsonData;

	public CouponInfoCheckStateResult(String jsonData) {
		super(jsonData);
		mRawJsonData = jsonData;
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {
		try {
			// Only the first array element is read.
			JSONObject jsonResult = _jsonResult.getJSONObject(0);

			if (checkObjNotEmpty(jsonResult, JSON_KEY_NEW)) {
				mCouponInfoState = jsonResult.getInt(JSON_KEY_NEW);
			} else {
				// A missing key and a JSON error both leave the state at 0, so getCouponInfoState
				// returns false.
				mCouponInfoState = 0;
			}

		} catch (JSONException e) {
			mCouponInfoState = 0;
			e.printStackTrace();
		}
	}

	public String getRawData() {
		return mRawJsonData;
	}

	public boolean getCouponInfoState() {
		// True only for exactly 1.
		return mCouponInfoState == 1;
	}

}
