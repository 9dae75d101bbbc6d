/*
 * Lets the user pick the GPS source, either the system provider or NMEA. onCreate initialises
 * LocationService and then checks the radio that matches the stored setting. Checking a radio
 * stores its SystemLocationType, switches the live LocationService to that source, and unchecks
 * the other radio. The stored value is the enum ordinal, so the order of SystemLocationType
 * constants fixes what saved values mean.
 */
package com.tortafen.ui.settings;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.SettingsRadioButtonWidget;
import com.tortafen.widget.SettingsRadioGroupWidget;

public class UIPrefModeGps extends BaseSettingsActivity {

	SettingsRadioGroupWidget modeGroup;
	SettingsRadioButtonWidget systemRadio;
	SettingsRadioButtonWidget nmeaRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the select methods, which fetch LocationService.getInstance.
		LocationService.init(getBaseContext());

		updateModeSelection();
	}

	@Override
	public void onInitData() {
	}

	@Override
	public void onInitExtra(Bundle bundle) {
	}

	@Override
	public String getPageName() {
		return getString(R.string.ga_event_gps_mode);
	}

	@Override
	public int getLayoutId() {
		return R.layout.setting_navi_gps_mode;
	}

	@Override
	public void findViews() {
		modeGroup = (SettingsRadioGroupWidget) findViewById(R.id.radio_group_widget_gps_setting);
		systemRadio = (SettingsRadioButtonWidget) findViewById(R.id.radio_btn_gps_system);
		nmeaRadio = (SettingsRadioButtonWidget) findViewById(R.id.radio_btn_gps_advance_nmea);
	}

	@Override
	public void setListeners() {
		systemRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the newly checked radio acts. Each select method unchecks the other radio,
				// and that fires its listener with false, which returns here at once.
				if (!isChecked) return;
				selectSystemMode();
			}
		});

		nmeaRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) return;

				selectNmeaMode();
			}
		});
	}

	private void updateModeSelection() {
		int gpsType = NaviSettings.SystemLocation.getSystemLocationIndex(this);
		// The stored index is compared with enum ordinals; any other value leaves both radios
		// unchecked.
		if (gpsType == LocationService.SystemLocationType.SYSTEM.ordinal()) {
			systemRadio.setChecked(true);
		} else if (gpsType == LocationService.SystemLocationType.NMEA.ordinal()) {
			nmeaRadio.setChecked(true);
		}
	}

	void selectSystemMode() {
		final LocationService locationService = LocationService.getInstance();
		// When no LocationService instance exists, nothing is stored and the NMEA radio stays
		// checked alongside this one.
		if (locationService != null) {
			NaviSettings.SystemLocation.setSystemLocationIndex(this, LocationService.SystemLocationType.SYSTEM);
			locationService.setGpsSourceToSystem(this);
			nmeaRadio.setChecked(false);
		}
	}

	void selectNmeaMode() {
		final LocationService locationService = LocationService.getInstance();

		// The NMEA choice is stored before the live source is switched, so the preference holds
		// even if switching fails.
		NaviSettings.SystemLocation.setSystemLocationIndex(this, LocationService.SystemLocationType.NMEA);
		locationService.setGpsSourceToNmea(this);
		systemRadio.setChecked(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button just closes this page instead of navigating up.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
