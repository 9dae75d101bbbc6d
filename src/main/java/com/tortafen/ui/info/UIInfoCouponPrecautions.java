/*
 * Shows the precautions for one coupon detail record, handed over by the detail page under the
 * "mCPData" key. showPrecautions runs from onCreate, picks a heading from the record's member flag
 * and fills the body from its intro; it does nothing while the record or a view is null.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortafen.model.CouponResponse;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;

public class UIInfoCouponPrecautions extends BaseActivity {

	protected static String logTag = UIInfoCouponPrecautions.class.getSimpleName();
	
	TextView subjectText;
	TextView precautionsText;
	CouponResponse.Coupon cpData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showPrecautions();
	}

	@Override
	public String getPageName() {
		return getString(R.string.ga_page_view_coupon_precaution);
	}

	@Override
	public void findViews() {
		super.findViews();
		
		precautionsText = (TextView) findViewById(R.id.coupon_precautions);
		subjectText = (TextView) findViewById(R.id.coupon_precautions_subject);
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			cpData = (CouponResponse.Coupon) savedInstanceState.getParcelable("mCPData");
		}
	}
	
	/**
	 * The record travels under "mCPData", the key restoreState reads back.
	 */
	public static Intent createIntent(Context context, CouponResponse.Coupon cpData) {
		Intent intent = new Intent(context, UIInfoCouponPrecautions.class);
		intent.putExtra("mCPData", cpData);
		
		return intent;
	}

	@Override
	public void setListeners() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	public void showPrecautions() {
		if (cpData != null) {
			
			if (subjectText != null) {
				// forMember is compared as text: "True" picks the member heading, "False" the
				// general one, and any other value hides the heading.
				if (cpData.forMember.equals("True")) {
				    subjectText.setText(getString(R.string.ui_coupon_detail_precautions_formember_text));
				    subjectText.setVisibility(View.VISIBLE);
				}
				else if (cpData.forMember.equals("False")) {
				    subjectText.setText(getString(R.string.ui_coupon_detail_precautions_text));
				    subjectText.setVisibility(View.VISIBLE);
				}
				else {
					subjectText.setVisibility(View.GONE);
				}
			}
			
			if (precautionsText != null) {
				// An empty intro leaves the body text as the layout set it.
				if (!cpData.intro.isEmpty()) {
				    precautionsText.setText(cpData.getIntroText());
				}
			}
		}
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_coupon_info_precautions;
	}
}
