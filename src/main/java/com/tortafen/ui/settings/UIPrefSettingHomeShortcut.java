/*
 * Shows the saved home and company places, each as a button with a summary, and opens the setup
 * page or the saved place's info page when a button is tapped. refreshSummaries loads both places
 * into fields that openHomeOrCompany reads later. It runs in onCreate and again in onResume, so
 * the summaries and the data used on a tap stay current after returning from those pages.
 */
package com.tortafen.ui.settings;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.ui.info.UIInfoHomeOrCompany;
import com.tortafen.ui.info.UIInfoHomeOrCompanyInfo;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.SettingsButtonWidget;

public class UIPrefSettingHomeShortcut extends BaseSettingsActivity {
	/**
	 * Values passed on to the info pages to say which place is meant; openHomeOrCompany treats any
	 * value other than TYPE_HOME as the company.
	 */
	private static final int TYPE_HOME = 2;
	private static final int TYPE_COMPANY = 4;

	private final String logTag = "UIPrefSettingHomeShortcut";
	public String analyticsCategory;
	/**
	 * Filled by refreshSummaries and read by openHomeOrCompany when a button is tapped.
	 */
	HomeShortcutInfo homeShortcutInfo;
	HomeShortcutInfo companyShortcutInfo;

	@Override
	public String getGaPageName() {
		return getString(R.string.ga_event_home_cut_setting);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the buttons from findViews, and must run before any tap, since openHomeOrCompany
		// reads the loaded info.
		refreshSummaries();
		initCategory();
	}

	private void initCategory() {
		analyticsCategory = getString(R.string.ga_category_about_navi_setting);
	}

	@Override
	public void findViews() {
		homeButton = (SettingsButtonWidget) findViewById(R.id.btn_setting_home);
		companyButton = (SettingsButtonWidget) findViewById(R.id.btn_setting_company);
	}
	
	SettingsButtonWidget homeButton;
	SettingsButtonWidget companyButton;
	
	@Override
	public void setListeners() {
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertByResId(analyticsCategory, R.string.ga85_action_about_navi_setting_click_home);
				openHomeOrCompany(TYPE_HOME);
			}
		});
		companyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertByResId(analyticsCategory, R.string.ga86_action_about_navi_setting_click_company);
				openHomeOrCompany(TYPE_COMPANY);
			}
		});
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * The saved name takes priority over the address, and when both are empty the "not set up"
	 * text is shown.
	 */
	public void refreshSummaries() {
		homeShortcutInfo = NaviSettings.getHomeLocation(this);
		companyShortcutInfo = NaviSettings.getOfficeLocation(this);
		// For example, an empty name with the address X shows X, while an empty name and an empty
		// address reach the not-set-up text below.
		String homeSummary = homeShortcutInfo.name.length() == 0 ? homeShortcutInfo.address : homeShortcutInfo.name;
		String companySummary = companyShortcutInfo.name.length() == 0 ? companyShortcutInfo.address : companyShortcutInfo.name;


		String unSetupText = getString(R.string.tv_un_setup);
		homeButton.setSummary(homeSummary.length() > 0 ? homeSummary : unSetupText);
		companyButton.setSummary(companySummary.length() > 0 ? companySummary : unSetupText);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads after returning from the info pages, where the place may have been saved or
		// changed.
		refreshSummaries();
		MemberHelper.syncChangedData(this);
	}

	private void openHomeOrCompany(int type) {
		// Records which place was opened before the matching page is started.
		entryType = type;
		boolean isLocationUnset;
		String title;
		String description;
		if(type==TYPE_HOME){
			// The address becomes the info page title and the region its description.
			title = homeShortcutInfo.address;
			description = homeShortcutInfo.region;
			isLocationUnset = homeShortcutInfo.isUnset();
		} else {
			title = companyShortcutInfo.address;
			description = companyShortcutInfo.region;
			isLocationUnset = companyShortcutInfo.isUnset();
		}

		// A location not yet saved opens its setup page. Otherwise the saved place opens with the
		// stored title and description.
		if(isLocationUnset) {
			startActivity(UIInfoHomeOrCompany.createIntent(this, UIInfoHomeOrCompany.class, type));
		} else {
			startActivity(UIInfoHomeOrCompanyInfo.createIntent(this, UIInfoHomeOrCompanyInfo.class, title, description, type));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void loadSettings() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_info_setting_home_shortcut;
	}

	@Override
	public void readExtras(Bundle data) {

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

	}
}
