/*
 * Activity page with twelve switches that turn map point-of-interest icon categories on or off.
 * initViews binds the switches, and syncSwitchStates copies each stored NaviSettings flag into its
 * switch. bindListeners makes each switch write its new state back through the matching
 * NaviSettings setter. When one of the twelve display keys changes in shared preferences,
 * onSharedPreferenceChanged reads the stored value. applyDisplayPref then strips the key's prefix
 * to get a category name, looks up that category's icon levels with MapIconParser, and sets each
 * level on or off in SettingEngine.PoiCategory.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Toast;

import com.tortafen.navi.SettingEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.MapIconParser;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.SettingsSwitchWidget;

public class UIPrefSettingMapDisplayIconMenu extends BaseSettingsActivity {

	public final String logTag = "UIPrefSettingMapDisplayIconMenu";
	/**
	 * Returned as is by getPageTitle; being a literal, it does not change with the device
	 * language.
	 */
	public final String pageTitle = "地圖顯示圖示";

	/**
	 * Each switch field is null until initViews runs, and syncSwitchStates and bindListeners
	 * dereference all twelve, so both need initViews to have run first.
	 */
	SettingsSwitchWidget governmentSwitch;
	SettingsSwitchWidget financeSwitch;
	SettingsSwitchWidget educationSwitch;
	SettingsSwitchWidget foodSwitch;
	SettingsSwitchWidget transitSwitch;
	SettingsSwitchWidget gasStationSwitch;
	SettingsSwitchWidget parkingSwitch;
	SettingsSwitchWidget otherCarServiceSwitch;
	SettingsSwitchWidget shoppingSwitch;
	SettingsSwitchWidget medicalServiceSwitch;
	SettingsSwitchWidget travelSwitch;
	SettingsSwitchWidget othersSwitch;

	@Override
	public void initViews() {
		this.governmentSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_government);
		this.financeSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_finance);
		this.educationSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_education);
		this.foodSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_food);
		this.transitSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_transit);
		this.gasStationSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_gasStation);
		this.parkingSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_parking);
		this.otherCarServiceSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_other_car_service);
		this.shoppingSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_shopping);
		this.medicalServiceSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_medical_service);
		this.travelSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_travel);
		this.othersSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_icon_others);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up opens the parent display-settings page with FLAG_ACTIVITY_CLEAR_TOP, which returns to
		// an existing instance of it in the task by clearing the activities above it instead of
		// stacking a new copy; other items go to the base class.
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent i = new Intent(this, UIPrefSettingMapDisplaySetting.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * This page takes no extras.
	 */
	@Override
	public void initExtras(Bundle extras) {
	}

	@Override
	public void syncSwitchStates() {
		// Each switch gets its state from its own NaviSettings getter, so the page shows what is
		// stored rather than what the layout declares.
		this.governmentSwitch.setChecked(NaviSettings.isDisplayGovernment());
		this.financeSwitch.setChecked(NaviSettings.isDisplayFinance());
		this.educationSwitch.setChecked(NaviSettings.isDisplayEducation());
		this.foodSwitch.setChecked(NaviSettings.isDisplayFood());
		this.transitSwitch.setChecked(NaviSettings.isDisplayTransit());
		this.gasStationSwitch.setChecked(NaviSettings.isDisplayGasStation());
		this.parkingSwitch.setChecked(NaviSettings.isDisplayParking());
		this.otherCarServiceSwitch.setChecked(NaviSettings
				.isDisplayOtherCarService());
		this.shoppingSwitch.setChecked(NaviSettings.isDisplayShopping());
		this.medicalServiceSwitch.setChecked(NaviSettings
				.isDisplayMedicalService());
		this.travelSwitch.setChecked(NaviSettings.isDisplayTravel());
		this.othersSwitch.setChecked(NaviSettings.isDisplayOthers());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		// Only these twelve keys are acted on and any other key is ignored, so a new category
		// needs its key added here as well as its own switch, getter and setter calls.
		if (key.equals("displayGovernment") || key.equals("displayFinance")
				|| key.equals("displayEducation") || key.equals("displayFood")
				|| key.equals("displayTransit") || key.equals("displayGasStation")
				|| key.equals("displayParking")
				|| key.equals("displayOtherCarService")
				|| key.equals("displayShopping")
				|| key.equals("displayMedicalService")
				|| key.equals("displayTravel") || key.equals("displayOthers")) {

			// Reads the shared NaviSettings.settingsPrefs rather than the prefs argument. A key with no
			// stored value counts as shown.
			boolean isOn = NaviSettings.settingsPrefs.getBoolean(key, true);
			// The key itself, prefix and all, is what applyDisplayPref turns into icon levels.
			applyDisplayPref(key, isOn);

			Log.d("SharedPreference", "Changed!!" + prefs.toString());
		}
	}

	// The part of the key after "display" names the icon category
	private void applyDisplayPref(String prefID, boolean isOn) {
		// Example: "displayGasStation" loses its 7-character prefix, leaving "GasStation", which
		// MapIconParser.findIconLevels turns into the int values to toggle.
		int prefixLencth = "display".length();
		// A null key or one shorter than the prefix skips the engine update and shows a toast only
		// when DebugLog reports debugging enabled.
		if (prefID != null && prefID.length() >= prefixLencth) {
			String iconID = prefID.substring(prefixLencth, prefID.length());
			int[] resID = MapIconParser.findIconLevels(this, iconID);
			// A null array changes nothing; otherwise every returned level gets the same on/off
			// flag, so one category can switch several engine entries at once.
			if (resID != null) {
				int i = 0;
				for (i = 0; i < resID.length; i++) {
					SettingEngine.PoiCategory.setPoiCategory(resID[i], isOn);
				}
			}
		} else {
			if (DebugLog.isDebugEnabled()) {
				Toast.makeText(this, "Please check preference key",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_map_dispaly_icon;
	}

	@Override
	public void bindListeners() {
		
		// The listeners only store the new value through NaviSettings; applying it to the map is
		// left to onSharedPreferenceChanged.
		this.governmentSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						NaviSettings.setDisplayGovernment(isChecked);
					}
				});

		this.financeSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						NaviSettings.setDisplayFinance(isChecked);
					}
				});

		this.educationSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						NaviSettings.setDisplayEducation(isChecked);
					}
				});

		this.foodSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						NaviSettings.setDisplayFood(isChecked);
					}
				});

		this.transitSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						NaviSettings.setDisplayTransit(isChecked);
					}
				});

		this.gasStationSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						NaviSettings.setDisplayGasStation(isChecked);
					}
				});

		this.parkingSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						NaviSettings.setDisplayParking(isChecked);
					}
				});

		this.otherCarServiceSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						NaviSettings.setDisplayOtherCarService(isChecked);
					}
				});

		this.shoppingSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						NaviSettings.setDisplayShopping(isChecked);
					}
				});

		this.medicalServiceSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						NaviSettings.setDisplayMedicalService(isChecked);
					}
				});

		this.travelSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						NaviSettings.setDisplayTravel(isChecked);
					}
				});

		this.othersSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						NaviSettings.setDisplayOthers(isChecked);
					}
				});
	}

	@Override
	public String getPageTitle() {
		return this.pageTitle;
	}
}
