/*
 * Lets the user turn the VR beep sound on or off as a two-way choice. onCreate checks the button
 * that matches the stored beep type. Each tap checks one button, unchecks the other and writes the
 * matching type at once.
 */
package com.tortafen.ui.settings;

import android.os.Bundle;
import android.view.View;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsSelectButtonWidget;

public class UiPrefSettingVoiceN5 extends BaseActivity {

	SettingsButtonWidget
			voiceControlButton;		
	SettingsSelectButtonWidget
			vrOnButton,
			vrOffButton;		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		restoreVoiceSetting();
	}
	
	private void restoreVoiceSetting() {
		
		int type = NaviSettings.VrBeepSound.getVrBeepSoundType(this);
		// Type 0 means on and 1 means off; any other value leaves both buttons as the layout set
		// them.
		switch (type) {
		case 0:
			vrOnButton.setChecked(true);
			vrOffButton.setChecked(false);
			break;
		case 1:
			vrOnButton.setChecked(false);
			vrOffButton.setChecked(true);
			break;
		}
	}

	@Override
	protected void onInitExtras(Bundle extras) {
		
	}

	@Override
	public void bindViews() {
		super.bindViews();
		
		voiceControlButton = (SettingsButtonWidget) findViewById(R.id.btn_widget_voice_control);
		vrOnButton = (SettingsSelectButtonWidget) findViewById(R.id.button_vr_on);
		vrOffButton = (SettingsSelectButtonWidget) findViewById(R.id.button_vr_off);
	}

	@Override
	public int getLayoutId() {
		return R.layout.setting_pref_voice_n5;
	}

	@Override
	public void setClickListeners() {
		vrOnButton.setOnClickListener(optionClickListener);
		vrOffButton.setOnClickListener(optionClickListener);
	}

	private View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SettingsSelectButtonWidget button = (SettingsSelectButtonWidget)v;
			// Buttons are compared by identity, so only the two bound buttons match, and each
			// writes the type that restoreVoiceSetting reads back.
			if (button.equals(vrOnButton)) {
				vrOnButton.setChecked(true);
				vrOffButton.setChecked(false);
				NaviSettings.VrBeepSound.setVrBeepSoundType(UiPrefSettingVoiceN5.this, 0);
			} else if (button.equals(vrOffButton)) {
				vrOnButton.setChecked(false);
				vrOffButton.setChecked(true);
				NaviSettings.VrBeepSound.setVrBeepSoundType(UiPrefSettingVoiceN5.this, 1);
			}
		}
	};

}
