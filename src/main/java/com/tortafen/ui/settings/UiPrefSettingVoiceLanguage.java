/*
 * Shows the voice choices for navigation guidance, marks the one currently stored, and saves a new
 * choice when a button is tapped. onCreate sets which buttons are visible from the premium status
 * and the voice data on the device. It then checks the stored voice, and shows the airwaves option
 * when its time check passes. A tap checks only the tapped button; saveSelectedVoice then turns it
 * into a voice type and speaker. applyVoiceAsync writes the pair on a background task, and the
 * switching flag keeps one write running at a time.
 */
package com.tortafen.ui.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.prefs.AirwavesAdManager;
import com.tortafen.widget.SettingsSelectButtonWidget;

import java.util.concurrent.Executors;

public class UiPrefSettingVoiceLanguage extends BaseActivity {

	/**
	 * The seven mutually exclusive voice options; exactly one is checked after selectCurrentVoice
	 * or a click, and saveSelectedVoice reads them in this order.
	 */
	SettingsSelectButtonWidget
			chineseButton,
			chineseVrN5Button,
			chineseVr3dManButton,
			chineseVr3dWomanButton,
			taiwaneseButton,
			englishButton,
			airwavesButton;		

	/**
	 * Last type and speaker chosen by a click; -1 means nothing has been picked yet, so nothing is
	 * saved.
	 */
	int voiceType = -1;
	int voiceSpeaker = 0;
	/**
	 * True while an apply task runs; it is set on the UI thread in onPreExecute and cleared in
	 * onPostExecute.
	 */
	boolean switching;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The button fields must already be bound when super.onCreate returns, because visibility
		// and selection dereference them here.
		updateButtonVisibility();		
		initSelection();
		
		showAirwavesIfSupported();
	}

	/**
	 * Only ever sets VISIBLE, so when the check fails the GONE from updateButtonVisibility stays.
	 */
	private void showAirwavesIfSupported() {
		boolean canShowAirwavesOption = 
				AirwavesAdManager.AirwavesTimeChecker.isTimeAvailable(this) 
				&& AirwavesAdManager.isAfterLaunchDate(this);
		
		if (canShowAirwavesOption) {
			airwavesButton.setVisibility(View.VISIBLE);
		}
	}
	
	String getAnalyticsCategory() {
		return getString(R.string.ga_category_voice_setting);
	}

	/**
	 * chineseButton is never changed here, so it keeps its layout visibility. The rest depends on
	 * premium status and whether the second voice data set is present.
	 */
	void updateButtonVisibility() {
		boolean isOfflineVoice = NaviTypeHelper.isAllowed(this);
		boolean isVoiceRestoreNeeded = VoiceHelper.isVoiceRestoreNeeded(this);
		boolean isVoiceDataV2Available = VoiceHelper.hasVoiceDataV2(this);		

		boolean isFreeMember = NaviTypeHelper.PremiumCheck.isNotPremium(this);
		boolean isBlockoutAirwaves = !AirwavesAdManager.AirwavesTimeChecker.isTimeAvailable(this) ||
				!AirwavesAdManager.isAfterLaunchDate(this);

		int
				n5ButtonVisibility,
				manButtonVisibility,
				womanButtonVisibility,
				taiwaneseButtonVisibility,
				englishButtonVisibility,
				airwavesBtnVisibility;
		
		// For free members the 3D man and woman voices are always hidden; N5 appears only when
		// offline voice is allowed and a voice restore is needed. Taiwanese and English appear
		// only with the second voice data set.
		if (isFreeMember) {
			if (!isVoiceDataV2Available) {
				if (isOfflineVoice && isVoiceRestoreNeeded) {
					n5ButtonVisibility = View.VISIBLE;
				} 
				else {
					n5ButtonVisibility = View.GONE;
				}
				
				manButtonVisibility = View.GONE;
				womanButtonVisibility = View.GONE;
				taiwaneseButtonVisibility = View.GONE;
				englishButtonVisibility = View.GONE;
			} 
			else {
				if (isOfflineVoice && isVoiceRestoreNeeded) {
					n5ButtonVisibility = View.VISIBLE;
				} 
				else {
					n5ButtonVisibility = View.GONE;
				}
				
				manButtonVisibility = View.GONE;
				womanButtonVisibility = View.GONE;
				taiwaneseButtonVisibility = View.VISIBLE;
				englishButtonVisibility = View.VISIBLE;
			}
		}
		else {
			// Premium members never see N5 and always see man and woman; the data set again gates
			// Taiwanese and English.
			n5ButtonVisibility = View.GONE;
			if (!isVoiceDataV2Available) {
				manButtonVisibility = View.VISIBLE;
				womanButtonVisibility = View.VISIBLE;
				taiwaneseButtonVisibility = View.GONE;
				englishButtonVisibility = View.GONE;
			} 
			else {
				manButtonVisibility = View.VISIBLE;
				womanButtonVisibility = View.VISIBLE;
				taiwaneseButtonVisibility = View.VISIBLE;
				englishButtonVisibility = View.VISIBLE;
			}
		}
		
		airwavesBtnVisibility = isBlockoutAirwaves ? View.GONE : View.VISIBLE;

		chineseVrN5Button.setVisibility(n5ButtonVisibility);
		chineseVr3dManButton.setVisibility(manButtonVisibility);
		chineseVr3dWomanButton.setVisibility(womanButtonVisibility);
		taiwaneseButton.setVisibility(taiwaneseButtonVisibility);
		englishButton.setVisibility(englishButtonVisibility);
		airwavesButton.setVisibility(airwavesBtnVisibility);
	}
	
	private void initSelection() {
		selectCurrentVoice();
	}

	/**
	 * Clears every button, then checks one from the stored language and tonic, so at most one ends
	 * up checked.
	 */
	void selectCurrentVoice() {
		boolean isPremium = !NaviTypeHelper.PremiumCheck.isNotPremium(this);
		
		int voiceLanguage = SettingEngine.VoiceLanguage.getVoiceLanguage(this);
		
		int tonic = SettingEngine.TtsTonic.getTtsTonic(this);
		
		uncheckAll();
		
		// Language 4 is shared by three buttons. Premium users get man when the stored tonic is 1,
		// otherwise woman; free users get N5. Example: saving man writes type 4, speaker 1, and
		// reopening as premium checks man again if the tonic reads back as 1.
		if (voiceLanguage == 4) {
			// Only on Premium
			if (isPremium) {
				boolean isMan = tonic == 1;
				if (isMan) {
					chineseVr3dManButton.setChecked(true);
				}
				else {
					chineseVr3dWomanButton.setChecked(true);
				}
			}
			else {
				chineseVrN5Button.setChecked(true);
			}
		}
		else if (voiceLanguage == 3) {
			englishButton.setChecked(true);
		}
		else if (voiceLanguage == 1) {
			taiwaneseButton.setChecked(true);
		}
		else if (voiceLanguage == 104) {
			airwavesButton.setChecked(true);
		}
		else {
			// CHINESE
			chineseButton.setChecked(true);
		}
	}
	
	private void uncheckAll() {
		chineseButton.setChecked(false);
		chineseVrN5Button.setChecked(false);
		chineseVr3dManButton.setChecked(false);
		chineseVr3dWomanButton.setChecked(false);
		taiwaneseButton.setChecked(false);
		englishButton.setChecked(false);
		airwavesButton.setChecked(false);
	}
	
	@Override
	protected void onInitExtras(Bundle extras) {
		
	}

	@Override
	public void bindViews() {
		super.bindViews();
		
		chineseButton = (SettingsSelectButtonWidget) findViewById(R.id.button_language_chinese);
		chineseVrN5Button = (SettingsSelectButtonWidget) findViewById(R.id.button_language_chinese_and_vr_n5);
		chineseVr3dManButton = (SettingsSelectButtonWidget) findViewById(R.id.button_language_chinese_and_vr_3d_man);
		chineseVr3dWomanButton = (SettingsSelectButtonWidget) findViewById(R.id.button_language_chinese_and_vr_3d_women);
		taiwaneseButton = (SettingsSelectButtonWidget) findViewById(R.id.button_language_taiwanese);
		englishButton = (SettingsSelectButtonWidget) findViewById(R.id.button_language_english);
		airwavesButton = (SettingsSelectButtonWidget) findViewById(R.id.button_language_airwaves);
	}

	@Override
	public int getLayoutId() {
		return R.layout.setting_pref_voice_language;
	}

	@Override
	public void setClickListeners() {
		chineseButton.setOnClickListener(optionClickListener);
		chineseVrN5Button.setOnClickListener(optionClickListener);
		chineseVr3dManButton.setOnClickListener(optionClickListener);
		chineseVr3dWomanButton.setOnClickListener(optionClickListener);
		taiwaneseButton.setOnClickListener(optionClickListener);
		englishButton.setOnClickListener(optionClickListener);
		airwavesButton.setOnClickListener(optionClickListener);
	}

	private View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unchecks all first so the tapped button becomes the only checked one before it is
			// saved.
			uncheckAllButtons();
			// Check the clicked view
			SettingsSelectButtonWidget button = (SettingsSelectButtonWidget)v;
			button.setChecked(true);
			
			saveSelectedVoice();
		}
	};

	void uncheckAllButtons() {
		uncheckButtons(chineseButton, chineseVrN5Button, chineseVr3dManButton, chineseVr3dWomanButton, taiwaneseButton, englishButton, airwavesButton);
	}

	void uncheckButtons(
			SettingsSelectButtonWidget ...checkboxes) {
		for (SettingsSelectButtonWidget button : checkboxes) {
			button.setChecked(false);
		}
	}

	/**
	 * Maps the checked button to a voice type and speaker and sends an analytics event. N5 and
	 * woman both give type 4, speaker 2; man gives speaker 1; the other voices use speaker 0.
	 */
	void saveSelectedVoice() {
		if (chineseButton.isChecked()) {
			voiceType = 0;
			voiceSpeaker = 0;
			sendGaEvent(getAnalyticsCategory(), getString(R.string.ga108_action_voice_setting), getString(R.string.ga108_label_voice_setting_mandarin_molly));
		}
		else if (chineseVrN5Button.isChecked()) {
			voiceType = 4;
			voiceSpeaker = 2;
			sendGaEvent(getAnalyticsCategory(), getString(R.string.ga108_action_voice_setting), getString(R.string.ga108_label_voice_setting_mandarin_knight_rider_maike));
		}
		else if (chineseVr3dManButton.isChecked()) {
			voiceType = 4;
			voiceSpeaker = 1;
			sendGaEvent(getAnalyticsCategory(), getString(R.string.ga108_action_voice_setting), getString(R.string.ga108_label_voice_setting_mandarin_knight_rider_maike));
		}
		else if (chineseVr3dWomanButton.isChecked()) {
			voiceType = 4;
			voiceSpeaker = 2;
			sendGaEvent(getAnalyticsCategory(), getString(R.string.ga108_action_voice_setting), getString(R.string.ga108_label_voice_setting_mandarin_knight_rider_molly));
		}
		else if (taiwaneseButton.isChecked()) {
			voiceType = 1;
			voiceSpeaker = 0;
			sendGaEvent(getAnalyticsCategory(), getString(R.string.ga108_action_voice_setting), getString(R.string.ga108_label_voice_setting_taiwanese_suki));
		}
		else if (englishButton.isChecked()) {
			voiceType = 3;
			voiceSpeaker = 0;
			sendGaEvent(getAnalyticsCategory(), getString(R.string.ga108_action_voice_setting), getString(R.string.ga108_label_voice_setting_english_emily));
		}
		else if (airwavesButton.isChecked()) {
			voiceType = 104;
			voiceSpeaker = 0;
			sendGaEvent(getAnalyticsCategory(), getString(R.string.ga108_action_voice_setting), getString(R.string.ga108_label_voice_setting_mandarin_airwaves));
		}
		
		// Only save once a voice has been selected
		if (voiceType > -1) {
			applyVoiceAsync(voiceType, voiceSpeaker);
		}
	}

	@Override
	public String getPageName() {
		return getString(R.string.ga_page_view_pref_voice);
	}
	
	/**
	 * A tap during a running switch returns early, but its pair is already stored in voiceType and
	 * voiceSpeaker, so onPostExecute picks it up.
	 */
	private void applyVoiceAsync(final int type, final int speaker) {
		// Skip while a switch is already running
		if (switching) {
			return;
		}
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background work, so a second tap already sees
				// switching as true.
				switching = true;
			}

			@Override
			protected Void doInBackground(Void... params) {

				// Set voice and apply
				SettingEngine.VoiceLanguage.changeVoiceLanguage(UiPrefSettingVoiceLanguage.this, type);
				
				// Short delay between changing the voice language and the tonic
				pause();
				
				// The language is written first and the tonic after a 200 ms pause, both off the
				// UI thread.
				SettingEngine.TtsTonic.applyTtsTonic(UiPrefSettingVoiceLanguage.this, speaker);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				switching = false;
				
				// Check if new value is applied
				if (type != voiceType || speaker != voiceSpeaker) {
					// Catches up with taps skipped during the run. Example: applying (0,0) while
					// the user picks man ends with voiceType 4, voiceSpeaker 1, so a second task
					// applies (4,1).
					applyVoiceAsync(voiceType, voiceSpeaker);
				}
			}
			
			private void pause() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		
		// Each call builds a new cached thread pool, so this task does not wait behind other
		// AsyncTasks on the serial default executor.
		task.executeOnExecutor(Executors.newCachedThreadPool());
	}
}
