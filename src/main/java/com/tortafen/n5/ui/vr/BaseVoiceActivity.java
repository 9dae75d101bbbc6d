/*
 * Base screen for voice control that turns recognizer messages into UI changes, prompt playback
 * and navigation to a saved home or office. VrSdkHandler receives recording and recognition
 * messages, drives the amplitude and rotation images, switches the mic image and title through
 * setVoiceState, and passes results to subclasses through onRecognitionMessage and
 * onMessageHandled. Prompts go through playPromptFull, which queues synthesized speech and a wave
 * prompt on mVrSdk; nothing plays until a subclass has set that field. The buttonPressed flag is
 * set in onPause and cleared in onResume, and while it is set the handler drops every message.
 */
package com.tortafen.n5.ui.vr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.debug.Debug;
import com.prilaren.utility.CNPMessage;
import com.prilaren.utility.Recognizer;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.TargetPoint;
import com.tortafen.jni.WavNtvEngine;
import com.tortafen.voice.BluetoothHeadsetHelper;
import com.tortafen.voice.VoiceResources;
import com.tortafen.voice.VrPrompts;
import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.BaseRoutingPlanTask;
import com.tortafen.navi.RouteEndpoints;
import com.tortafen.navi.RoutePlanError;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.info.BasePoiInfoActivity;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.navi.UINaviMenu;
import com.tortafen.ui.settings.HomeShortcutInfo;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.navi.jni.EngineApi;
import com.velvalia.asr.BaseVoiceSdk;

import java.io.File;

public abstract class BaseVoiceActivity
		extends BasePoiInfoActivity {

	public static String TAG = "BaseVoiceActivity";
	public static String BUTTON_PRESS_TAG = "ButtonPress";
	/**
	 * Set in onPause and cleared in onResume; isCancelled returns it, so handler messages that
	 * arrive while the screen is paused are ignored.
	 */
	boolean buttonPressed;

	protected boolean cancelled = false;
	public BaseVoiceSdk mVrSdk;
	/**
	 * Holds the ordinal of the last VoiceState given to setVoiceState, or the raw int passed to
	 * onVoiceStateChanged(int).
	 */
	public int currentState;
	public int voiceStatus;
	/**
	 * 304 after a TTS prompt, 301 after any other prompt; stopByType in the subclass reads it to
	 * pick which recognizer to stop.
	 */
	protected int playMode = 0;
	protected int pendingAction = 0;
	protected ImageView mRotateView;
	protected ImageView mAmplitudeView;
	protected ImageView mVoiceStatus;
	protected TextView hintTitleView, hintMessageView, mBluetoothTip;
	public VrSdkHandler handler;
	private HomeShortcutInfo mCachePoiInfo;
	private Animation mRotate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// same id is handled in onOptionsItemSelected()
		this.addMenuItem(134217728);
		DebugLog.logDebug(TAG, "onCreate()");
	}


	protected void showAmplitude() {
		mAmplitudeView.setVisibility(View.VISIBLE);
		// Scale goes back to 1 so the ratio from the previous updateAmplitude doesn't carry into a
		// new recording.
		mAmplitudeView.setScaleX(1.f);
		mAmplitudeView.setScaleY(1.f);
	}

	protected void hideAmplitude() {
		mAmplitudeView.setVisibility(View.INVISIBLE);
	}

	protected void startRotation() {
		mRotateView.setVisibility(View.VISIBLE);
		// Pivot is the view's centre (0.5 of its own width and height), with one full turn every
		// 3000 ms; a repeat count of -1 is Animation.INFINITE, so it spins until stopRotation
		// clears it.
		mRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotate.setDuration(3000);
		mRotate.setRepeatCount(-1);
		mRotate.setFillAfter(true);
		mRotateView.setAnimation(mRotate);
		mRotate.startNow();
	}

	protected void stopRotation() {
		mRotateView.clearAnimation();
		mRotateView.setVisibility(View.INVISIBLE);
	}

	/**
	 * For example, amplitude 50 over time 100 gives a scale of 1.5, and zero amplitude keeps the
	 * image at its normal size.
	 */
	protected void updateAmplitude(float amplitude, float time) {
		float ratio = (amplitude / time) + 1.f; //+1 for default size
		mAmplitudeView.setScaleX(ratio);
		mAmplitudeView.setScaleY(ratio);
	}

	/**
	 * Returns the mean of the squared samples, not its root; sqrtToInt turns it into an RMS value.
	 * Each square is at most 32768 * 32768 = 2^30, so it fits an int, and the sum is a double.
	 * Example: samples {3, -4} give (9 + 16) / 2 = 12. An empty buffer returns 0 instead of
	 * dividing by zero.
	 */
	public static int computeAmplitude(short[] iBuffer) {
		double sumAmp = 0.0;
		for (int i = 0; i < iBuffer.length; i++) {
			sumAmp += (iBuffer[i] * iBuffer[i]);
		}
		if (iBuffer.length > 0) {
			return (int) (sumAmp / (float) iBuffer.length);
		}
		return 0;
	}

	/**
	 * Truncates toward zero, so 12.0 gives 3.
	 */
	public static int sqrtToInt(double value) {
		return (int) Math.sqrt(value);
	}

	/**
	 * Voice is disabled before leaving. CLEAR_TOP brings the screen chosen by getActivityClass to
	 * the front and removes the activities above it, and then this one finishes.
	 */
	public void restartActivity() {
		VoiceHelper.setVoiceEnabled(false);
		Intent i = new Intent(BaseVoiceActivity.this, getActivityClass());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@SuppressWarnings("rawtypes")
	public static Class getActivityClass() {
		Class result;

		// Value 2 leads to UINaviMenu, 3 to MapViewActivity, and every other value to UIHome.
		switch (VoiceResources.ValueHolder.getValue()) {
			case 2:
				result = UINaviMenu.class;
				break;
			case 3:
				result = MapViewActivity.class;
				break;
			default:
				result = UIHome.class;
		}

		return result;
	}

	public void markStopped() {
		cancelled = true;
	}

	/**
	 * Ordinals 0, 1 and 2 are what setVoiceState compares against and stores in currentState; only
	 * the first two change the UI.
	 */
	enum VoiceState {
		SW_GROUP_VR_PLAYING,
		SW_GROUP_VR_RECORDING,
		SW_GROUP_VR_RECORDE_DONE
	}

	public boolean hasHomeLocation() {
		return !NaviSettings.getHomeLocation(this).isEmpty();
	}

	public boolean hasOfficeLocation() {
		return !NaviSettings.getOfficeLocation(this).isEmpty();
	}

	public void goHome() {
		Intent act = new Intent(this, UIHome.class);
		act.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(act);
	}

	/************************************************************/
	/*********************** Prompts & Hints ********************/
	/************************************************************/

	protected void showHintIdle() {
		showHintByType(0, false);
	}

	protected void showRouteHint(RoutePlanError re) {
		// Type 21 uses the route error's message as the title and its description as the body.
		showHint2(21, false, re.getErrorMessage(this), re.describeError(this));
	}


	protected void showHintType6() {
		showHintByType(6, false);
	}

	protected void showHintWithText(String title, String msg) {
		showHint2(3, false, title, msg);
	}

	protected void showHintTimeout() {
		showHintByType(1, true);
	}


	public void showHintType5() {
		showHintByType(5, false);
	}

	public void showHintType8() {
		showHintByType(8, false);
	}

	public void showHintType11() {
		showHintByType(11, false);
	}

	public void showNotFoundHint() {
		showHintByType(9, false);
	}

	private void showHintByType(final int type, final boolean press) {
		showHint2(type, press, "", "");
	}

	/**
	 * Logs, then posts the start of the hint screen to the UI thread, so handler code and other
	 * threads can call it. When the premium check reports not premium, the intent comes from
	 * UIVoiceHint.createIntent with the type, title, message and press flag. The fixed hints pass
	 * empty title and message.
	 */
	private void showHint2(final int type, final boolean press, final String title, final String msg) {

		DebugLog.logDebug(TAG, "showHint(),type=" + type + ",count=" + VoiceResources.RetryCounter.getCount());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DebugLog.logDebug(TAG, "showHint(),press=" + buttonPressed);
				Intent i = new Intent();

				if (NaviTypeHelper.PremiumCheck.isNotPremium(BaseVoiceActivity.this))
					i = UIVoiceHint.createIntent(BaseVoiceActivity.this, type, title, msg, press);

				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
			}

		});

	}

	/**
	 * Every phrase goes to addCommand with the same commandId and the fixed arguments false and 1;
	 * a null SDK makes this a no-op.
	 */
	protected void addCommands(BaseVoiceSdk vrSdk, String[] strings, int commandId) {

		if (vrSdk != null) {
			for (String cmd : strings) {
				vrSdk.addCommand(cmd, false, commandId, 1);
			}
		}
	}

	/************************************************************/
	/*********************** TTS & Prompts ********************/
	/************************************************************/

	void playPrompt(boolean isTTS, String hint_tts, String voiceWavFileName) {
		playPromptFull(isTTS, hint_tts, voiceWavFileName, true, false);
	}

	void playPromptNoCut(boolean isTTS, String hint_tts, String voiceWavFileName, boolean playTts) {
		playPromptFull(isTTS, hint_tts, voiceWavFileName, playTts, false);
	}

	/**
	 * Replaces whatever is queued. ClearPlay empties the queue, the synthesized text is added
	 * first and the wave second, then StartPlay(wait) plays them. When mVrSdk is null nothing
	 * plays and playMode keeps its old value.
	 */
	public void playPromptFull(boolean isTTS, String hint_tts, String voiceWavFileName, boolean playTts, boolean wait) {

		DebugLog.logDebug("VRUtils", "play(" + hint_tts + "," + voiceWavFileName);

		// With playTts set, exactly one source is kept: the wave file when usePromptFiles is set, otherwise
		// the TTS text. With playTts clear, both are queued.
		if (playTts) {
			if (VoiceResources.usePromptFiles) {
				hint_tts = "";
			}
			if (!VoiceResources.usePromptFiles) {
				voiceWavFileName = "";
			}
		}

		if (mVrSdk != null) {
			// 304 marks a TTS prompt so that stopByType stops the CNP recognizer; 301 is the value
			// resetPlayback restores.
			playMode = isTTS ? 304 : 301;
			mVrSdk.ClearPlay();
			if (hint_tts != null && !hint_tts.isEmpty()) {

				// Digits in the text go through VoiceResources.digitsToChinese before the engine
				// synthesizes it; a null buffer is skipped.
				short[] ttsBuff = EngineApi.SND_GetTTSBuffer(VoiceResources.digitsToChinese(hint_tts));
				if (ttsBuff != null) {
					mVrSdk.AddWaveBufferToPlay(ttsBuff);
				}
			}

			// loadVoiceWave returns null when the engine handle is 0, the folder is missing or the
			// lookup fails, and then only the TTS part plays.
			short[] wavBuff = loadVoiceWave(this, voiceWavFileName);
			if (wavBuff != null) {
				mVrSdk.AddWaveBufferToPlay(wavBuff);
			}
			mVrSdk.StartPlay(wait);
		}

	}

	public void playCloseHint() {
		playPrompt(false, getString(R.string.vr_btn_msg_close2), VrPrompts.getPromptFile(this, VrPrompts.PROMPT_CLOSE));
	}

	void playHintSound() {
		playPrompt(false, "", VrPrompts.getPromptFile(this, VrPrompts.PROMPT_HINT));
	}

	public void playCloseHintAgain() {
		playPrompt(false, getString(R.string.vr_btn_msg_close2), VrPrompts.getPromptFile(this, VrPrompts.PROMPT_CLOSE));
	}

	void playGoHomeHint() {
		playPrompt(false, getString(R.string.vr_navigation_to_home), VrPrompts.getPromptFile(this, VrPrompts.PROMPT_GO_HOME));
	}

	void playGoOfficeHint() {
		playPrompt(false, getString(R.string.vr_navigation_to_office), VrPrompts.getPromptFile(this, VrPrompts.PROMPT_GO_OFFICE));
	}

	/**
	 * Opens a native WAV engine on the prompt folder, looks the prompt up by the file name up to
	 * its first dot ("close.wav" becomes "close"), and destroys the engine before returning. The
	 * first 50 samples of a prompt that is found are set to 0.
	 */
	public static short[] loadVoiceWave(Context context, String mWavName) {

		short[] result = null;
		String wavFolderName = VrPrompts.getWavFolder(context);
		File mWavFile = new File(wavFolderName);
		int mNagiWAVEngine = WavNtvEngine.NewWAVEngine(mWavFile.getAbsolutePath());

		if (mNagiWAVEngine != 0) {
			if (mWavFile.exists()) {
				result = WavNtvEngine.GetWAVResult1(mNagiWAVEngine, mWavName.split("\\.")[0].toCharArray());

				if (result != null) {
					for (int i = 0; i < 50; i++) {
						result[i] = 0;
					}
				}

			}
		}

		WavNtvEngine.DestroyWAVEngine(mNagiWAVEngine);
		return result;
	}

	/**
	 * The handler calls this on MSG_RECOGNITION_END, after the UI has moved to the playing state.
	 */
	public abstract void onRecognitionMessage(Message msg);

	/**
	 * The handler calls this for message codes 2 and 18.
	 */
	public abstract void onMessageHandled(Message msg);

	/**
	 * Title shown in the playing state; getRecordingStringRes gives the title for the recording
	 * state.
	 */
	public abstract int getPlayingStringRes();

	public abstract int getRecordingStringRes();

	/************************************************************/
	void logRecognitionMessage(Message msg) {
		// Only logs. Codes outside these cases print nothing, and some cases log through Debug.d
		// while others use Log.d.
		switch (msg.what) {

			case CNPMessage.MSG_RECOGNITION_START:
				android.util.Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_START");
				break;
			case CNPMessage.MSG_RECOGNITION_END:
				android.util.Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_END");
				break;
			case CNPMessage.MSG_RECOGNITION_OK:
				android.util.Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_OK");
				break;
			case CNPMessage.MSG_RECORD_FAIL:
				Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECORD_FAIL");
				break;
			case CNPMessage.MSG_RECOGNITION_OPEN_WAVE_FAIL:
				android.util.Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_OPEN_WAVE_FAIL");
				break;
			case CNPMessage.MSG_RECORD_START:
				Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECORD_START");
				break;
			case CNPMessage.MSG_RECORD_END:
				Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECORD_END");
				break;
			case CNPMessage.MSG_RECOGNITION_ABORT:
				android.util.Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_ABORT");
				break;
			case CNPMessage.MSG_RECOGNITION_FAIL:
				Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_FAIL");
				break;
			case CNPMessage.MSG_RECOGNITION_TIMEOUT:
				android.util.Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_TIMEOUT");
				break;
			case CNPMessage.MSG_RECOGNITION_CONNECT_TIMEOUT:
				android.util.Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_CONNECT_TIMEOUT");
				break;
		}
	}

	/**
	 * Handler the recognizer reports to. Every message is dropped while isCancelled is true, which
	 * means from onPause until the next onResume.
	 */
	final class VrSdkHandler extends Handler {
		final String TAG = "VrSDKHandler";

		@Override
		public void handleMessage(Message msg) {

			if (isCancelled()) {
				return;
			}

			switch (msg.what) {
				case Recognizer.MSG_RECORDER_INITIALIZE_FAIL:
					Log.d(TAG, "MSG_RECORDER_INITIALIZE_FAIL");
					showHintIdle();
					break;
				case CNPMessage.MSG_RECOGNITION_START:
					Log.d(TAG, "MSG_RECOGNITION_START");
					// Recording has begun, so the amplitude image returns to normal size and the
					// state switches to mic-on.
					showAmplitude();
					onRecordingStarted();
					break;
				case CNPMessage.MSG_RECOGNITION_TIMEOUT:
					Log.d(TAG, "MSG_RECOGNITION_TIMEOUT");
					showHintTimeout();
					break;
				case CNPMessage.MSG_RECOGNITION_END:
					Log.d(TAG, "MSG_RECOGNITION_END");
					stopRotation();
					hideAmplitude();
					// The UI returns to the playing state before the subclass sees the result.
					onVoiceStateChanged(VoiceState.SW_GROUP_VR_PLAYING);
					onRecognitionMessage(msg);
					break;
				case 2:
				case 18:
					onMessageHandled(msg);
					break;
				case CNPMessage.MSG_RECORD_ING:
					// arg1 is passed as the amplitude and arg2 as the time.
					updateAmplitude(msg.arg1, msg.arg2);
					break;
				// Code 36 swaps the amplitude image for the spinning one.
				case 36:
					hideAmplitude();
					startRotation();
					break;
				case CNPMessage.MSG_RECOGNITION_CONNECT_TIMEOUT:
					Log.d(TAG, "MSG_RECOGNITION_CONNECT_TIMEOUT");
					hideAmplitude();
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}


	public boolean isCancelled() {
		return isButtonPressed("stopIfActionCancle");
	}

	/**
	 * Views are looked up here, so the show, hide, rotation and setVoiceState methods need
	 * initViews to have run first.
	 */
	@Override
	public void initViews() {
		super.initViews();
		mRotateView = findViewById(R.id.imageViewRotate);
		mAmplitudeView = findViewById(R.id.imageViewAmplitude);
		mVoiceStatus = findViewById(R.id.imageVoiceStatus);
		hintTitleView = findViewById(R.id.textHintTitle);
		mBluetoothTip = findViewById(R.id.text_bluetooth_tip);
		hintMessageView = this.findViewById(R.id.textHintMessage);
		updateBluetoothTip();
	}

	/**
	 * Hides the tip when no headset is connected; when one is connected, the visibility from the
	 * layout stays.
	 */
	private void updateBluetoothTip() {

		final boolean connected = BluetoothHeadsetHelper.isHeadsetConnected(this);
		if (!connected && mBluetoothTip != null) {
			mBluetoothTip.setVisibility(View.GONE);
		}
	}

	public void onVoiceStateChanged(VoiceState state) {
		setVoiceState(state.ordinal());
	}

	public void onVoiceStateChanged(int state) {
		setVoiceState(state);
	}

	public void setVoiceState(VoiceState state) {
		setVoiceState(state.ordinal());
	}

	/**
	 * Stores the value in currentState first. Only the playing and recording ordinals change the
	 * mic image and the title, so SW_GROUP_VR_RECORDE_DONE or any other number only updates
	 * currentState. Exceptions, for example from views not yet found, are printed and swallowed.
	 */
	public void setVoiceState(int state) {
		currentState = state;
		try {
			if (state == VoiceState.SW_GROUP_VR_PLAYING.ordinal()) {
				mVoiceStatus.setImageResource(R.drawable.mic_off);
				hintTitleView.setText(getPlayingStringRes());
			} else if (state == VoiceState.SW_GROUP_VR_RECORDING.ordinal()) {
				mVoiceStatus.setImageResource(R.drawable.mic_on);
				hintTitleView.setText(getRecordingStringRes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onRecordingStarted() {
		setVoiceState(VoiceState.SW_GROUP_VR_RECORDING.ordinal());
	}

	/**
	 * Start VoiceMain Activity with current voice source value.
	 */
	protected static void startVoiceMain(Activity act) {
		if (NaviTypeHelper.PremiumCheck.isNotPremium(act)) {
			act.startActivity(UiVoiceMain.createIntent(act, VoiceResources.ValueHolder.getValue()));
		}
	}

	/**
	 * Clears the inherited result fields and mCachePoiInfo, so getRouteItem falls back to the
	 * superclass result.
	 */
	protected void resetState() {
		ndbResult = null;
		poiResult = null;
		wgs84Position = new GeoPoint(0.0, 0.0);
		targetName = "";
		mCachePoiInfo = null;
	}

	/**
	 * A saved home that equals the current start or destination shows hint 5; otherwise navigation
	 * to it starts. With no saved home, hint 8 shows.
	 */
	void checkHomeAndNavigate() {
		if (hasHomeLocation()) {
			mCachePoiInfo = NaviSettings.getHomeLocation(this);
			if (isRouteEndpoint(new TargetPoint(mCachePoiInfo.longitude, mCachePoiInfo.latitude,
					mCachePoiInfo.roadId, mCachePoiInfo.name))) {
				showHintType5();
			} else {
				useHomeLocation();
			}
		} else {
			showHintType8();
		}
	}

	/**
	 * Same check as checkHomeAndNavigate but for the office; no saved office shows hint 11.
	 */
	void checkOfficeAndNavigate() {
		if (hasOfficeLocation()) {
			mCachePoiInfo = NaviSettings.getOfficeLocation(this);
			if (isRouteEndpoint(new TargetPoint(mCachePoiInfo.longitude, mCachePoiInfo.latitude,
					mCachePoiInfo.roadId, mCachePoiInfo.name))) {
				showHintType5();
			} else {
				useOfficeLocation();
			}
		} else {
			showHintType11();
		}
	}

	/**
	 * True when test matches the current start or the current destination according to
	 * RouteEndpoints.isSameLocation.
	 */
	protected boolean isRouteEndpoint(final TargetPoint test) {
		TargetPoint origin = getNaviManager().getStart();
		TargetPoint destination = getNaviManager().getDest();
		return RouteEndpoints.isSameLocation(origin, test)
				|| RouteEndpoints.isSameLocation(destination, test);
	}

	/**
	 * resetState has to run first because it nulls mCachePoiInfo. The home point is then cached,
	 * so getRouteItem returns it from then on.
	 */
	protected void useHomeLocation() {
		resetState();
		mCachePoiInfo = NaviSettings.getHomeLocation(this);
		onGotoClicked();
	}

	protected void useOfficeLocation() {
		resetState();
		mCachePoiInfo = NaviSettings.getOfficeLocation(this);
		onGotoClicked();
	}

	/**
	 * When a home or office point is cached, it replaces the superclass result; the super call
	 * runs in both cases.
	 */
	@Override
	protected TargetPoint getRouteItem() {
		TargetPoint targetPoint = super.getRouteItem();
		return mCachePoiInfo != null ?
				new TargetPoint(mCachePoiInfo.longitude, mCachePoiInfo.latitude, mCachePoiInfo.roadId, mCachePoiInfo.name) :
				targetPoint;
	}

	protected void startMapView() {
		VoiceHelper.setVoiceEnabled(false);

		Intent act = new Intent(this, MapViewActivity.class);
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(act);
	}

	protected void showVoiceHelp() {
		Intent i = new Intent(this, UIVoiceHelp.class).putExtra("comefromwherekey", 1);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugLog.logDebug(TAG, "onPause()");
		// Makes isCancelled return true, so VrSdkHandler drops messages until onResume.
		buttonPressed = true;
	}

	/**
	 * Applies the route state, then shows hint 21 built from the error; it reports the result as
	 * handled every time.
	 */
	@Override
	public boolean onRouteResult(RoutePlanError result) {
		BaseRoutingPlanTask.applyRouteState(this, result, true, false, null, false);
		showRouteHint(result);
		return true;
	}

	/**
	 * Logs the caller's tag only while the flag is set.
	 */
	boolean isButtonPressed(String tag) {
		if (buttonPressed) DebugLog.logDebug(BUTTON_PRESS_TAG, "hasAnyButtonPressed(),won't execute function =" + tag);
		return buttonPressed;
	}

	@Override
	public void onResume() {
		super.onResume();
		buttonPressed = false;
	}


	@Override
	protected void startRouteTask() {
		super.startRouteTask();
		// Voice is switched off after the route task has started.
		VoiceHelper.setVoiceEnabled(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.logDebug(TAG, "onDestroy()");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// The same id is added in onCreate: the target screen restarts, then the retry counter
		// resets. The method returns true for every item.
		if (item.getItemId() == 134217728) {
			restartActivity();
			VoiceResources.RetryCounter.reset();
		}
		return true;
	}

}//end
