package com.tortafen.coupon.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A coupon of the coupon service (CouponData table): its text, Base64 icon, page file and dates.
 */
public class CouponData {
	public String couponID;
	public String title;
	public String desc;
	public String icon;
	public String fileName;
	public String startDate;
	public String endDate;
	public String storeName;
	public boolean has_read;

	public void parsingJSONObject(JSONObject json) throws JSONException {
		couponID = json.getString("CouponID");
		title = json.optString("Title");
		desc = json.optString("Content");
		icon = json.optString("Icon");
		fileName = json.optString("FileName");
		startDate = json.optString("StartDate");
		endDate = json.optString("EndDate");
		storeName = json.optString("StoreName");
	}

	/**
	 * The end date as yyyy/MM/dd ("2030-12-31" gives "2030/12/31").
	 */
	public String getDateFormat() {
		return endDate == null ? "" : endDate.replace('-', '/').replaceAll("[ T].*$", "");
	}
}
