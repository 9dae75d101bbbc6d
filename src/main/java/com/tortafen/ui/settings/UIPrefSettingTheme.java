/*
 * Runs a page with a single switch for the AirwaveTheme setting in NaviSettings. onResume reads
 * the stored state into the switch. Each toggle logs an analytics event, saves the new state, and
 * sets the home recreate flag.
 */
package com.tortafen.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.utility.AnalyticsHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.SettingsSwitchWidget;

public class UIPrefSettingTheme extends BaseSettingsActivity {

	SettingsSwitchWidget themeSwitch;

	@Override
	public void onResume() {
		super.onResume();

		// The state is read on every resume, so a change made elsewhere shows when the page comes
		// back.
		boolean isOpen = NaviSettings.AirwaveTheme.isAirwaveThemeOpen(this);
		themeSwitch.setChecked(isOpen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getPageTitle() {
		return getString(R.string.ga_event_setting_theme);
	}

	@Override
	public void bindViews() {
		this.themeSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_ad_theme);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void bindListeners() {

		this.themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				AnalyticsHelper.logEventWithValue(
					UIPrefSettingTheme.this,
					getString(R.string.ga_action_setting_click_airwaves_theme),
					getString(R.string.ga_action_theme_setting),
					getString(R.string.ga_action_label_theme_setting_airwaves),
					toGaValue(isChecked));

				NaviSettings.AirwaveTheme.setAirwaveThemeOpen(UIPrefSettingTheme.this, isChecked);
				// This is set on every toggle, turning off as well as on, so a recreate is
				// requested either way.
				NaviSettings.AirwaveTheme.setAirwaveThemeHomeRecreate(UIPrefSettingTheme.this, true);
			}
		});
	}

	private long toGaValue(boolean isChecked) {

		// Checked maps to 0 and unchecked to 1, the reverse of the mapping on the voice ad page.
		return (isChecked ? 0 : 1);
	}

	@Override
	public void handleBundle(Bundle savedInstanceState) {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_info_setting_theme;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
