/*
 * Runs the over-speed reminder page, made of two groups of three radio buttons: one picks how the
 * reminder sounds and one picks the speed rule. refresh reads the sound from
 * SettingEngine.RoadLimit and the rule from NaviSettings, then checks the matching button in each
 * group. When a button becomes checked, it stores its value and asks its group to uncheck the
 * others, so each group keeps one button on. Unchecking a button stores nothing.
 */
package com.tortafen.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.tortafen.navi.SettingEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.SettingsRadioButtonWidget;
import com.tortafen.widget.SettingsRadioGroupWidget;

public class UIPrefSettingNaviForSpeedLimit extends BaseSettingsActivity {

	private SettingsRadioGroupWidget speedLimitVoiceGroup;
	private SettingsRadioGroupWidget speedLimitRuleGroup;

	private SettingsRadioButtonWidget voiceButton;
	private SettingsRadioButtonWidget ringButton;
	private SettingsRadioButtonWidget closeButton;

	private SettingsRadioButtonWidget normalSpeedButton;
	private SettingsRadioButtonWidget over5SpeedButton;
	private SettingsRadioButtonWidget over10SpeedButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, so the buttons are already bound. Registration order
		// gives each button an index in its group (voice 0, ring 1, close 2; normal 0, over-5 1,
		// over-10 2), and the listeners pass these same indices to setOtherRadioButtonUncheck.
		bindGroups();
	}

	@Override
	public String getPageTitle() {
		return getString(R.string.ga_page_limit_or_over_speed);
	}

	@Override
	public void bindViews() {
		speedLimitVoiceGroup = (SettingsRadioGroupWidget) findViewById(R.id.radio_group_overSpeedRemindVoice);
		speedLimitRuleGroup = (SettingsRadioGroupWidget) findViewById(R.id.radio_group_overSpeedRemindRule);
		voiceButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_hint_voice);
		ringButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_hint_ring);
		closeButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_hint_close);
		normalSpeedButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_remind_normal_speed);
		over5SpeedButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_remind_over_five_speed);
		over10SpeedButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_remind_over_ten_speed);
	}

	private void bindGroups() {
		speedLimitVoiceGroup.registerButton(voiceButton);
		speedLimitVoiceGroup.registerButton(ringButton);
		speedLimitVoiceGroup.registerButton(closeButton);
		speedLimitRuleGroup.registerButton(normalSpeedButton);
		speedLimitRuleGroup.registerButton(over5SpeedButton);
		speedLimitRuleGroup.registerButton(over10SpeedButton);
	}

	@Override
	public void refresh() {
		refreshCheckStates();
	}

	private void refreshCheckStates() {
		// 提醒音設定頁面
		int voice = SettingEngine.RoadLimit.getRoadLimitRing();
		// All three are cleared first, so a stored value outside 0 to 2 leaves no button checked
		// instead of a stale one.
		voiceButton.setChecked(false);
		ringButton.setChecked(false);
		closeButton.setChecked(false);
		// Stored value to button: 0 is close, 1 is ring, 2 is voice. This runs opposite to the
		// registration indices; for example, value 2 checks voiceButton, which is index 0 in its
		// group.
		switch (voice) {
			case 0:
				closeButton.setChecked(true);
				break;
			case 1:
				ringButton.setChecked(true);
				break;
			case 2:
				voiceButton.setChecked(true);
				break;
		}

		// 超速距離設定頁面
		int trafficRuleRingType = NaviSettings.getShowRoadLimitRuleRingType();
		normalSpeedButton.setChecked(false);
		over5SpeedButton.setChecked(false);
		over10SpeedButton.setChecked(false);
		// Here the stored value equals the registration index: 0 is normal, 1 is over-5, 2 is
		// over-10.
		switch (trafficRuleRingType) {
			case 0:
				normalSpeedButton.setChecked(true);
				break;
			case 1:
				over5SpeedButton.setChecked(true);
				break;
			case 2:
				over10SpeedButton.setChecked(true);
				break;
		}
	}

	@Override
	public void bindListeners() {
		voiceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener acts only when isChecked is true, so the unchecks the group makes
				// on the other buttons write nothing back.
				if (isChecked) {
					SettingEngine.RoadLimit.setRoadLimitRing(UIPrefSettingNaviForSpeedLimit.this, 2);
					// Passes this button's own registration index, 0, while the stored ring value
					// is 2.
					speedLimitVoiceGroup.setOtherRadioButtonUncheck(0);
				}
			}
		});

		ringButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SettingEngine.RoadLimit.setRoadLimitRing(UIPrefSettingNaviForSpeedLimit.this, 1);
					speedLimitVoiceGroup.setOtherRadioButtonUncheck(1);
				}
			}
		});


		closeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SettingEngine.RoadLimit.setRoadLimitRing(UIPrefSettingNaviForSpeedLimit.this, 0);
					speedLimitVoiceGroup.setOtherRadioButtonUncheck(2);
				}
			}
		});


		normalSpeedButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The rule is saved to NaviSettings, which refresh reads back, and then
					// applied to SettingEngine right away. The ring listeners instead store only
					// through SettingEngine.RoadLimit.
					NaviSettings.setShowRoadLimitRuleRingType(0);
					SettingEngine.RoadLimit.applyRoadLimitRule(0);
					speedLimitRuleGroup.setOtherRadioButtonUncheck(0);
				}
			}
		});

		over5SpeedButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					NaviSettings.setShowRoadLimitRuleRingType(1);
					SettingEngine.RoadLimit.applyRoadLimitRule(1);
					speedLimitRuleGroup.setOtherRadioButtonUncheck(1);
				}
			}
		});

		over10SpeedButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					NaviSettings.setShowRoadLimitRuleRingType(2);
					SettingEngine.RoadLimit.applyRoadLimitRule(2);
					speedLimitRuleGroup.setOtherRadioButtonUncheck(2);
				}
			}
		});
	}

	@Override
	public void handleBundle(Bundle savedInstanceState) {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_navi_over_speed;
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
