package com.tortafen.model;

import android.content.Context;

import com.tortafen.naviking.std.R;

/**
 * The live information of one gas station: its name and prices when known, and the fuels it sells
 * with full service (business) and at self-service pumps, each a "、"-joined list.
 */
public class GasPriceInfo {

	private final String mName;
	private final String mBusiness;
	private final String mPrice92;
	private final String mPrice95;
	private final String mPrice98;
	private final String mSelf;
	private final String mUkCode;

	public GasPriceInfo(String name, String business, String price92, String price95, String price98,
			String self, String ukCode) {
		mName = name;
		mBusiness = business;
		mPrice92 = price92;
		mPrice95 = price95;
		mPrice98 = price98;
		mSelf = self;
		mUkCode = ukCode;
	}

	/** The prices that are known, "92/95/98", or "" when none is. */
	public String getPriceSummary() {
		StringBuilder sb = new StringBuilder();
		for (String price : new String[] { mPrice92, mPrice95, mPrice98 }) {
			if (price != null && price.length() > 0) {
				sb.append(sb.length() > 0 ? "/" : "").append(price);
			}
		}
		return sb.toString();
	}

	/** The station's name, or its known prices when it has none. */
	public String getLabel() {
		return mName != null && mName.length() > 0 ? mName : getPriceSummary();
	}

	/** The full-service and self-service fuels, each with its caption. */
	public String getPriceText(Context context) {
		StringBuilder sb = new StringBuilder();
		if (mBusiness != null && mBusiness.length() > 0) {
			sb.append(context.getString(R.string.gas_price_business, mBusiness));
		}
		if (mSelf != null && mSelf.length() > 0) {
			sb.append(sb.length() > 0 ? "　" : "").append(context.getString(R.string.gas_price_self, mSelf));
		}
		return sb.toString();
	}

	public String getPriceSummary(Context context) {
		return getPriceText(context);
	}

	public String getLabelText(Context context) {
		return getPriceText(context);
	}
}
