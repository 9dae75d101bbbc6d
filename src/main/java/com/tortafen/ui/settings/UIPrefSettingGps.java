/*
 * Shows the GPS options: a button that opens the GPS mode page with the current source as its
 * summary, a switch for GPS log recording, and a switch for receiving GPS in the background.
 * onResume reloads the summary and both switches from stored settings whenever the page comes back
 * to the front. Each switch change is written back at once, and the log switch also starts or
 * stops recording.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.utility.LocationSource;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.geo.GpsLogRecorder;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsSwitchWidget;

public class UIPrefSettingGps extends BaseSettingsActivity {
	public String analyticsCategory;

	@Override
	public String getGaPageName() {
		return getString(R.string.ga_event_gps_setting);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the category that the switch listeners pass along on each click; it must be set
		// before any click arrives.
		initCategory();
		showRecordSwitch();
	}

	private void initCategory() {
		analyticsCategory = getString(R.string.ga_category_about_navi_setting);
	}

	@Override
	public void findViews() {
		openModeButton = (SettingsButtonWidget)findViewById(R.id.btn_openUIPrefSettingGpsMode);
		gpsLogSwitch = (SettingsSwitchWidget) findViewById(R.id.btn_recored_gps_log);
		backgroundCloseSwitch = (SettingsSwitchWidget)findViewById(R.id.btn_userBackgourdCloseGps);
	}
	
	SettingsButtonWidget openModeButton;
	SettingsSwitchWidget gpsLogSwitch;
	SettingsSwitchWidget backgroundCloseSwitch;

	void showRecordSwitch() {
		gpsLogSwitch.setVisibility(View.VISIBLE);
	}

	@Override
	public void setListeners() {
		openModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the GPS mode page marked as coming from settings; CLEAR_TOP reuses a copy
				// already in the task and closes the pages above it.
				Intent intent = new Intent(UIPrefSettingGps.this, UIPrefModeGps.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isParentFromSetting", true);
				startActivity(intent);
			}
		});

		gpsLogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean result) {
				showAlertByResId(analyticsCategory, R.string.ga87_action_about_navi_setting_click_record_gps_log);

				// The enabled flag is saved first, then recording is started or stopped to match
				// it.
				GpsLogRecorder.setRecordEnabled(UIPrefSettingGps.this, result);
				if (result) {
					GpsLogRecorder.startRecording(UIPrefSettingGps.this);
				} else {
					GpsLogRecorder.stopRecording(UIPrefSettingGps.this);
				}
			}
		});

		backgroundCloseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkbox, boolean get) {
				showAlertByResId(analyticsCategory, R.string.ga87_action_about_navi_setting_click_get_gps_signal_if_free_navi);
				NaviSettings.setBackgroundReceiveGpsSignal(UIPrefSettingGps.this, get);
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

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume shows a GPS mode chosen on the mode page as soon as this page
		// is back in front.
		loadSettings();
		MemberHelper.syncChangedData(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void loadSettings() {
		updateGpsModeSummary();
		backgroundCloseSwitch.setChecked(NaviSettings.isBackgroundReceiveGpsSignal(this));
		gpsLogSwitch.setChecked(GpsLogRecorder.isRecordEnabled(this));
	}

	private void updateGpsModeSummary() {
		int locationIndex = NaviSettings.SystemLocation.getSystemLocationIndex(this);
		// The stored value is compared with SystemLocationType ordinals; a value that matches
		// neither SYSTEM nor NMEA leaves the summary as it was.
		if (locationIndex == LocationSource.SystemLocationType.SYSTEM.ordinal()) {
			openModeButton.setSummary(getString(R.string.setting_navi_gps_system));
		}
		else if (locationIndex == LocationSource.SystemLocationType.NMEA.ordinal()) {
			openModeButton.setSummary(getString(R.string.setting_navi_gps_advance_nmea));
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.setting_navi_gps;
	}

	@Override
	public void readExtras(Bundle data) {

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

	}
}
