/*
 * Displays and speaks one hint picked by ttsType, then routes to the next voice screen.
 * readIntentExtras stores the type, name, address and a fail-count flag, and copies the entry page
 * into the shared VoiceResources. onCreate may bump the shared retry counter, and onResume calls
 * initEngines, which creates the voice SDK, recognizer and player once, fills the title and
 * message from a HintInfo and plays its prompt. onMessageHandled then chooses between restarting,
 * the voice main screen and UiVoiceMain using the retry counter and ttsType.
 */
package com.tortafen.n5.ui.vr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.tortafen.voice.VoiceFilePaths;
import com.tortafen.voice.VoiceResources;
import com.tortafen.voice.VrTtsUtils;
import com.tortafen.n5.ui.vr.BaseVoiceActivity.VrSdkHandler;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugLog;

public class UIVoiceHint extends BaseVoiceControlActivity {	

	// The item to determine the prompt to play
	private int ttsType;
	private String address;
	private String name;
	private boolean addRecognizeFailCount;

	@Override
	public void onMessageHandled(Message message) 
	{
		// The retry check comes first, so it wins for any ttsType: with the counter at two or more
		// and ttsType 5, the activity restarts and forceDefaultPrompt is not set.
		if (VoiceResources.retryCounter.isAtLeastTwo()) {
			VoiceResources.retryCounter.reset();
			restartActivity();
		} else if (ttsType == 5) {
			VoiceResources.retryCounter.reset();
			VoiceResources.forceDefaultPrompt = true;
			startVoiceMain(this);
		} else if (ttsType == 6 ||
				   ttsType == 4 ||
				   ttsType == 3 ||
				   ttsType == 0 ||
				   ttsType == 7 ||
				   ttsType == 8 ||
				   ttsType == 11) 
		{			
			VoiceResources.retryCounter.reset();
			startVoiceMain(this);
		} else {
			// Unlisted types, for example 2, go here without resetting the retry counter, so
			// failures keep adding up across hints.
			startActivity(UiVoiceMain.createIntent(this, VoiceResources.entryPage.getValue()));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		checkRecognizeFailure();
		
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		initEngines();
	}
	
	/**
	 * On any playback exception it calls onMessageHandled directly, which ignores its message
	 * argument, so the screen still moves on as if the prompt had finished.
	 */
	void speakPrompt(HintInfo hintInfo) {
		try {
			DebugLog.logDebug("VRUtils", getClass().getSimpleName() + ":Play TTS");
			playPrompt(false, hintInfo.getTtsPrefix(), hintInfo.getPromptPath());
		} 
		catch (Exception e) {
			Log.e("VRUtils", "Play TTS fail.", e);
			onMessageHandled(null);
		}
	}
	
	@Override
	public void bindListeners() {
		
	}

	@Override
	public void readIntentExtras(Bundle extras) {
		if(extras == null)
			return;
		
		// getInt returns 0 when the key is absent, and type 0 routes to the voice main screen in
		// onMessageHandled.
		this.ttsType = extras.getInt("BUNDLE_TTS_TYPE");
		this.address = extras.getString("BUNDLE_ADDRESS", "");
		this.name = extras.getString("BUNDLE_NAME", "");
		this.addRecognizeFailCount = extras.getBoolean("BUNDLE_ADD_RECOGZINE_FAIL_COUNT", false);
		// Writes the shared entry page; createIntent copies that same shared value into the next
		// intent, so it carries over from one hint to the next.
		VoiceResources.entryPage.setValue(extras.getInt("BUNDLE_VOICE_ENTRY_PAGE"));
	}
	
	/**
	 * The key strings must match readIntentExtras exactly, including the
	 * BUNDLE_ADD_RECOGZINE_FAIL_COUNT spelling; note that name comes before address in this
	 * signature.
	 */
	public static Intent createIntent(Activity from, int ttsType, String name, String address, boolean addRecognizeFailCount)
	{
		Intent i = new Intent(from, UIVoiceHint.class);
		i.putExtra("BUNDLE_TTS_TYPE", ttsType);
		i.putExtra("BUNDLE_ADDRESS", address);
		i.putExtra("BUNDLE_NAME", name);
		i.putExtra("BUNDLE_VOICE_ENTRY_PAGE", VoiceResources.entryPage.getValue());
		i.putExtra("BUNDLE_ADD_RECOGZINE_FAIL_COUNT", addRecognizeFailCount);		
		
		return i;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.setContentView(R.layout.vr_hint);
		this.initViews();		
		// Re-inflates the layout and re-finds the views, then reapplies currentState to the new
		// views.
		this.setVoiceState(this.currentState);
	}
	
	public void checkRecognizeFailure() {
		// Relies on addRecognizeFailCount having been read already; if it has not, the field is
		// false and nothing is counted.
		if(this.addRecognizeFailCount) {
			VoiceResources.retryCounter.increment();
		}
	}

	public void initEngines() 
	{
		// The null check makes this run once per instance, so later onResume calls neither rebuild
		// the engines nor replay the prompt.
		if (vrSdk == null) 
		{
			VoiceFilePaths.getBasePath(this);

			if (handler == null) {
				handler = new VrSdkHandler();
			}

			createVrSdk(handler);
			
			// A nonzero result from either create call returns early, leaving title and message
			// unset and no prompt played.
			if (vrSdk.createRecognizer() != 0) {
				Log.v("VRUtils", "Create recognizer fail.");
				return;
			}

			if (vrSdk.createPlay() != 0) {
				Log.v("VRUtils", "Create TTS fail.");
				return;
			}

			HintInfo hintInfo = VrTtsUtils.buildTtsResult(this, ttsType, this.name, address);
						
	        this.hintTitleView.setText(hintInfo.getTitle());
	        this.hintMessageView.setText(hintInfo.getMessage());		
			
			speakPrompt(hintInfo);
			
		}
	}
	
	@Override
	public int getRecordingStringRes() {
		return -1;
	}

	@Override
	public int getPlayingStringRes() {
		return -1;
	}
	
	@Override
	public void onRecognitionMessage(Message msg) {
		
	}
			
	@Override
	public int getLayoutId() {
		return R.layout.vr_hint;
	}

}
