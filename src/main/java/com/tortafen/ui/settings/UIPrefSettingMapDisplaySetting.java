/*
 * Activity page for map display options: buttons open the icon-category and colour sub-pages, two
 * switches store the city model and landmark flags, and five buttons open
 * UIPrefSettingMapChangeCarMark for different vehicle marks. Switch changes are stored through
 * NaviSettings, and onSharedPreferenceChanged applies the two flags to SettingEngine.CityModel.
 * syncSwitchStates and onResume fill the mapColorMode field from NaviSettings, and
 * updateColorSummary turns it into the colour button's summary. After a vehicle-mark page returns,
 * onActivityResult reads the chosen mark and sends it to EvvovoApi.VehicleApi. Non-premium users
 * see neither the city model switch nor the vehicle marks.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.callbacks.VehicleKey;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsSwitchWidget;

public class UIPrefSettingMapDisplaySetting extends BaseSettingsActivity {

	SettingsButtonWidget iconMenuButton;
	SettingsButtonWidget colorButton;

	SettingsSwitchWidget cityModelSwitch;
	SettingsSwitchWidget landMarkSwitch;

	LinearLayout carMarkLayout;
	SettingsButtonWidget carMarkButton;
	SettingsButtonWidget bigBikeMarkButton;
	SettingsButtonWidget scooterMarkButton;
	SettingsButtonWidget truckMarkButton;
	SettingsButtonWidget bigTruckMarkButton;

	/**
	 * Colour mode: 0, 1 and 2 pick the sun, night and auto summary strings in updateColorSummary,
	 * and any other value shows no summary text.
	 */
	private int mapColorMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dereferences cityModelSwitch and carMarkLayout, so the views must already be bound by
		// this point.
		hideUnsupportedViews();
		// Reads mapColorMode, which syncSwitchStates and onResume set. Until one has run, the field
		// is 0 and the summary shows the sun setting.
		updateColorSummary();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reload the color mode so a change made on the color page shows on return.
		this.mapColorMode = NaviSettings.getNaviColorType();
		updateColorSummary();
	}

	@Override
	public String getPageTitle() {
		return getString(R.string.ga_page_view_pref_map_display);
	}

	@Override
	public void initViews() {
		this.iconMenuButton = (SettingsButtonWidget) findViewById(R.id.btn_openUIPrefSettingMapDisplayIconMenu);
		this.colorButton = (SettingsButtonWidget) findViewById(R.id.btn_openUIPrefSettingMapDisplayColor);

		this.cityModelSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_city_model);
		this.landMarkSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_land_mark);

		this.carMarkLayout = (LinearLayout) findViewById(R.id.layout_3d_carmark_setting);
		this.carMarkButton = (SettingsButtonWidget) findViewById(R.id.btn_car_mark_car);
		this.bigBikeMarkButton = (SettingsButtonWidget) findViewById(R.id.btn_car_mark_big_bike);
		this.scooterMarkButton = (SettingsButtonWidget) findViewById(R.id.btn_car_mark_scooter);
		this.truckMarkButton = (SettingsButtonWidget) findViewById(R.id.btn_car_mark_truck);
		this.bigTruckMarkButton = (SettingsButtonWidget) findViewById(R.id.btn_car_mark_big_truck);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Runs for every result, whatever the request or result code and including a cancelled
		// pick, so the mark is read back from settings and sent to the engine each time.
		int mark = NaviSettings.VehicleMark.getVehicleMarkIndexFromQuery(this);
		EvvovoApi.VehicleApi.setVehicleMark(mark,
				NaviSettings.VehicleMark.getVehicleMarkIndex(this, new VehicleKey(mark)));
	}

	@Override
	public void initExtras(Bundle extras) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// Up simply closes this page, returning to whatever started it.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void syncSwitchStates() {
		this.cityModelSwitch.setChecked(NaviSettings.isShowCityModel());
		this.landMarkSwitch.setChecked(NaviSettings.isShowLandMark());
		// Also refreshes the cached colour mode that updateColorSummary reads.
		this.mapColorMode = NaviSettings.getNaviColorType();
	}

	private void hideUnsupportedViews() {
		// Non-premium users lose the city model switch and the whole vehicle-mark block; the
		// landmark switch and the two sub-page buttons stay visible.
		if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
			cityModelSwitch.setVisibility(View.GONE);
			carMarkLayout.setVisibility(View.GONE);
		}
	}

	private void updateColorSummary() {
		String colorString = "";

		// Example: mapColorMode 1 sets the summary to R.string.map_color_night; a value such as 3
		// matches no case and keeps the initial string.
		switch (mapColorMode) {
		case 0:
			colorString = getString(R.string.map_color_sun);
			break;
		case 1:
			colorString = getString(R.string.map_color_night);
			break;
		case 2:
			colorString = getString(R.string.map_color_auto);
			break;
		}
		colorButton.setSummary(colorString);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		// Only these two keys act; the new value is read back through the NaviSettings getters
		// rather than from prefs and applied to SettingEngine.CityModel.
		if (key.equals("showCitymodel")) {

			SettingEngine.CityModel.applyCityModel(NaviSettings
					.isShowCityModel());

		} else if (key.equals("showLandMark")) {

			SettingEngine.CityModel.applyLandMark(NaviSettings.isShowLandMark());
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_settings_map_display;
	}

	@Override
	public void bindListeners() {

		// When the colour page returns, onResume reloads the mode, so the summary shows the new
		// choice.
		this.iconMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UIPrefSettingMapDisplaySetting.this.launchActivity(UIPrefSettingMapDisplaySetting.this,
						UIPrefSettingMapDisplayIconMenu.class);
			}
		});

		this.colorButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				UIPrefSettingMapDisplaySetting.this.launchActivity(UIPrefSettingMapDisplaySetting.this,
						UIPrefSettingMapDisplayColor.class);
			}
		});

		this.cityModelSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				NaviSettings.setShowCityModel(isChecked);
			}
		});

		this.landMarkSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				NaviSettings.setShowLandMark(isChecked);
			}
		});

		carMarkButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The five vehicle buttons differ only in the index passed to createIntent, 0 for
				// car through 4 for big truck, and all use request code 0, so onActivityResult
				// cannot tell them apart and re-reads the mark instead.
				Intent intent = UIPrefSettingMapChangeCarMark
						.createIntent(UIPrefSettingMapDisplaySetting.this, 0);
				startActivityForResult(intent, 0);

			}
		});

		bigBikeMarkButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = UIPrefSettingMapChangeCarMark
						.createIntent(UIPrefSettingMapDisplaySetting.this,
								1);
				startActivityForResult(intent, 0);

			}
		});

		scooterMarkButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = UIPrefSettingMapChangeCarMark
						.createIntent(UIPrefSettingMapDisplaySetting.this,
								2);
				startActivityForResult(intent, 0);

			}
		});

		truckMarkButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = UIPrefSettingMapChangeCarMark
						.createIntent(UIPrefSettingMapDisplaySetting.this, 3);
				startActivityForResult(intent, 0);

			}
		});

		bigTruckMarkButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = UIPrefSettingMapChangeCarMark
						.createIntent(UIPrefSettingMapDisplaySetting.this,
								4);
				startActivityForResult(intent, 0);

			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}
