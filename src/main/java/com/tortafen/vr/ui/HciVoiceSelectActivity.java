/*
 * A destination-choice screen for voice control, opened with a target point in its intent. Once
 * the service is ready, and on each later resume, it plays a prompt that depends on the current
 * route target state. Playback statuses then replay the prompt, restart recording, or press one of
 * three buttons, each of which stops voice activity and updates the route. Recognized speech is
 * routed through CategoryDispatcher, and the resulting command codes open prompts or other
 * screens.
 */
package com.tortafen.vr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortafen.model.TargetPoint;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.RouteEndpoints;
import com.tortafen.vr.CategoryDispatcher;
import com.tortafen.vr.PlayCallback;
import com.tortafen.vr.VoicePrompts;
import com.tortafen.vr.recog.RecordConstants;

/**
 * 選擇地點頁
 *
 */
public class HciVoiceSelectActivity extends HciVoiceBaseActivity {

    private Button extendButton, replaceButton, insertButton;
	
	/**
	 * Read from the launch intent. It stays null if the extra is absent, and then every button
	 * passes null to the navigation manager.
	 */
	TargetPoint targetPoint;
	
	public static Intent createIntent(Activity activity,TargetPoint targetPoint){
		
		Intent intent=new Intent(activity,HciVoiceSelectActivity.class);
		intent.putExtra("bundle_target_point", targetPoint);
		return intent;
	}
	
	@Override
	public void readIntentExtras(final Bundle bundle) {
		super.readIntentExtras(bundle);
		
		if(bundle!=null){
			
			targetPoint=(TargetPoint) bundle.get("bundle_target_point");
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();

		// On the first resume the service is not bound yet, so onServiceReady plays the first
		// prompt instead.
		if (serviceBound) promptForTargetState();
	}

	@Override
	public TargetPoint getRouteItem() {
		return targetPoint;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.vr_select;
	}

	@Override
	public int getTitleResId() {
		return R.string.vr_dest_setting;
	}

	@Override
	public int getSummaryResId() {
		return R.string.vr_dest_setting;
	}
	
	@Override
	public void initViews() {
		super.initViews();
		
		extendButton = (Button) findViewById(R.id.btn_extend);
		replaceButton = (Button) findViewById(R.id.btn_replace);
		insertButton = (Button) findViewById(R.id.btn_insert);
	}
	
	@Override
	public void bindListeners() {
		
		extendButton.setOnClickListener(v->{
			// Recognition and playback are stopped before the route changes, so the voice session
			// does not keep running during routing.
			if (hciService != null) {
				hciService.stopRecognition();
				hciService.stopPlayer(HciVoiceSelectActivity.this);
			}
			extendButton.setTextColor(getResources().getColor(R.color.text_highlight));
			getNaviManager().replaceDest(getRouteItem());
			startRouteTask();
		});
		replaceButton.setOnClickListener(v ->{
			if (hciService != null) {
				hciService.stopRecognition();
				hciService.stopPlayer(HciVoiceSelectActivity.this);
			}
			replaceButton.setTextColor(getResources().getColor(R.color.text_highlight));
			getNaviManager().setDest(getRouteItem());// 換掉目的地
			startRouteTask();
		});
		insertButton.setOnClickListener(v -> {
			if (hciService != null) {
				hciService.stopRecognition();
				hciService.stopPlayer(HciVoiceSelectActivity.this);
			}
			insertButton.setTextColor(getResources().getColor(R.color.text_highlight));
			getNaviManager().setPrevDest(getRouteItem());// 插入路線為新目的地
			startRouteTask();
		});
	}

	@Override
	void onServiceReady() {
		promptForTargetState();
	}

	// Plays the prompt that fits the current route targets
	private void promptForTargetState() {
		RouteEndpoints.TargetState state = getNaviManager().getState();
		// Only these two states play a prompt. In the full state, only the replace button stays
		// visible.
		switch (state) {
			case DEST_ONLY:
				VoicePrompts.showReplaceDestPrompt(this);
				break;
			case FULL:
				VoicePrompts.showReplaceDestAltPrompt(this);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						extendButton.setVisibility(View.GONE);
						insertButton.setVisibility(View.GONE);
					}
				});
				break;
			default:
				break;
		}
	}


	@Override
	void handleTtsResult(int status, String result) {

		if (!isResumed) return;

		switch(status) {
			// Statuses 11 to 13 press the matching button, so a spoken choice follows the same
			// path as a tap. Status 3 closes the screen, and other statuses are ignored.
			case 8:
				promptForTargetState();
				break;
			case 9:
			case 10:
				if (hciService == null) closeVr();
				else hciService.startRecord(0, RecordConstants.STATE_RUNNING);
				break;
			case 11:
				runOnUiThread(()->{
					extendButton.performClick();
				});
				break;
			case 12:
				runOnUiThread(()->{
					insertButton.performClick();
				});
				break;
			case 13:
				runOnUiThread(()->{
					replaceButton.performClick();
				});
				break;
			case 3:
				closeVr();
				break;
			default:
				break;
		}
	}

	@Override
	void handleRecognitionResult(String text, boolean isLocalCommand) {
		startVoiceDialog(text, isLocalCommand);
	}

	private void startVoiceDialog(final String result, boolean isLocalCommand) {
		if(!isResumed) return;
		
		//區別是否為各功能的Local command
		new CategoryDispatcher().dispatch(this, result, isLocalCommand, new PlayCallback() {

			@Override
			public void onStatus(int command, String result) {
				if(!isResumed) return;
				// The dispatcher reports the command it found, and onFinished shows the timeout
				// hint.
				handleVoiceCommand(command);
			}

			@Override
			public void onFinished() {
				if(!isResumed) return;
				showTimeout();
			}
		});
	}

	private void handleVoiceCommand(int command) {
		switch (command) {
			case 63:
				openMainActivity(this);
				break;
			case 56:
				VoicePrompts.showReplacePrompt(this);
				break;
			case 52:
				VoicePrompts.showExtendPrompt(this);
				break;
			case 53:
				VoicePrompts.showMidPointPrompt(this);
				break;
			case 70:
				VoicePrompts.showOfficePrompt(this);
				break;
			case 51:
				openMapView();
				break;
			case 54:
				openHelp();
				break;
			case 55:
				exitToMap();  //only return to Map View with VR Mute flag
				break;
			case 66:
			case 81:
				VoicePrompts.showReplacePrompt(this);
				break;
			case 67:
				VoicePrompts.showClose2Prompt(this);
				break;
			case 80:
				VoicePrompts.showCommandPrompt(this);
				break;
			default:
				// Any command not listed here shows the no-voice-input hint.
				showNoVoiceInput();
				break;
		}
	}
	
}
