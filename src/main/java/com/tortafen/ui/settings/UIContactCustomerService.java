/*
 * Backs the customer-service page: two handlers dial phone numbers held in string resources, and a
 * third starts feedback by email. These handlers have the public void (View) shape a layout
 * onClick attribute needs, and setListeners registers nothing. When log files exist, the email
 * path first goes to UISelectGpsFiles; otherwise it sends the mail directly with the support
 * address, a built subject and support info.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.FeedbackHelper;

import java.io.File;

public class UIContactCustomerService extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMenuResId(0);
	}

	@Override
	protected void onInitExtra(Bundle bundle) {

	}

	@Override
	public int getLayoutId() {
		return R.layout.info_contact_customer_service;
	}

	@Override
	public String getPageName() {
		return getString(R.string.ga_page_view_pref_contact_customer_service);
	}

	@Override
	public void setListeners() {

	}

	public void onClickPayCall(View v) {
		AppUtils.dialPhone(UIContactCustomerService.this, getString(R.string.ui_customer_service_phone_number));
	}

	public void onClickfreeCall(View v) {
		AppUtils.dialPhone(UIContactCustomerService.this, getString(R.string.ui_free_customer_service_phone_number));
	}

	public void onClickContactByEmail(View v) {
		// The file selection screen is used only when there is at least one log to choose from.
		if (hasGpsFiles()) {
			startActivity(new Intent(UIContactCustomerService.this, UISelectGpsFiles.class));
		} else {
			// With no logs, mail is composed at once with the address, subject and body all built
			// here.
			FeedbackHelper.sendEmail(UIContactCustomerService.this, new String[] { getString(R.string.ui_tv_tortafen_e_mail) }, FeedbackHelper
					.buildEmailSubject(UIContactCustomerService.this), FeedbackHelper.buildSupportInfo(UIContactCustomerService.this));
		}
	}

	/**
	 * check log file existence. </br> if log file exist return true, otherwise return false.
	 * 
	 * @return If log file exist return true.
	 */
	private boolean hasGpsFiles() {
		File[] logs = DataDirectoryHelper.getLogFiles(UIContactCustomerService.this);
		// A null array and an empty array both count as no files.
		return (logs != null && logs.length > 0);
	}

}
