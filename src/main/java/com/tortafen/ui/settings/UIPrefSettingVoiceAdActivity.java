/*
 * Runs a page with two switches, each turning a voice prefix on or off for one ad activity,
 * identified by code 102 or 104. onCreate hides each switch whose availability check fails, and
 * refresh sets each switch from its stored prefix flag. A toggle logs an analytics event, then
 * saveAdSetting stores the flag and passes the same choice to the engine.
 */
package com.tortafen.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.utility.AnalyticsHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.ad_activity.AdActivity;
import com.tortafen.utility.ad_activity.NaviAdScheduler;
import com.tortafen.utility.prefs.AirwavesAdManager;
import com.tortafen.widget.SettingsSwitchWidget;

public class UIPrefSettingVoiceAdActivity extends BaseSettingsActivity {

	SettingsSwitchWidget mcdonaldSwitch;
	SettingsSwitchWidget airwavesSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hiding happens once, in onCreate. A hidden switch is still bound, refreshed and listened
		// to; it is only not shown.
		hideUnavailableSwitches();
	}

	private void hideUnavailableSwitches() {

		if (!AirwavesAdManager.AirwavesTimeChecker.isTimeAvailable(this)) {
			airwavesSwitch.setVisibility(View.GONE);
		}

		if (!NaviAdScheduler.NaviTimeWindow.isAvailable(this)) {

			mcdonaldSwitch.setVisibility(View.GONE);
		}
	}

	@Override
	public String getPageTitle() {
		return getString(R.string.ga_page_view_pref_voice);
	}

	@Override
	public void bindViews() {
		this.mcdonaldSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_widget_voice_ad_mcdonald);
		this.airwavesSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_widget_voice_ad_airwaves);
	}

	@Override
	public void refresh() {
		// A new AdActivity is built on each call, with the same code its listener uses, so reading
		// and writing refer to the same ad.
		mcdonaldSwitch.setChecked(NaviSettings.AdActivityExpiry.isAdActivityVoicePreFix(this, new AdActivity(102)));
		airwavesSwitch.setChecked(NaviSettings.AdActivityExpiry.isAdActivityVoicePreFix(this, new AdActivity(104)));
	}

	@Override
	public void bindListeners() {
		mcdonaldSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				AnalyticsHelper.logEventWithValue(UIPrefSettingVoiceAdActivity.this,
					getString(R.string.ga_category_voice_setting),
					getString(R.string.ga_action_ad_voice_setting),
					getString(R.string.ga_label_ad_voice_setting_Mcdonald),
					toGaValue(checked));
				// The analytics event is logged before the setting is saved, so it is sent even if
				// saving then fails.
				saveAdSetting(new AdActivity(102), checked);
			}
		});

		airwavesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				AnalyticsHelper.logEventWithValue(UIPrefSettingVoiceAdActivity.this,
					getString(R.string.ga_category_voice_setting),
					getString(R.string.ga_action_ad_voice_setting),
					getString(R.string.ga_label_ad_voice_setting_Airwaves),
					toGaValue(checked));
				saveAdSetting(new AdActivity(104), checked);
			}
		});
	}

	private void saveAdSetting(AdActivity ad, boolean voicePreFixOn) {

		NaviSettings.AdActivityExpiry.setAdActivityVoicePreFix(this, ad, voicePreFixOn);
		// Saved in preferences and sent to the engine so both agree. The engine gets the id from
		// ad.getCode(), the same ad that was stored.
		EngineApi.GUIDE_EnableADNavi(ad.getCode(), voicePreFixOn);
	}

	private long toGaValue(boolean checked) {
		// Checked is sent as 1 and unchecked as 0.
		return checked ? 1 : 0;
	}

	@Override
	public void handleBundle(Bundle savedInstanceState) {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_settings_voice_ad_acitvity;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
