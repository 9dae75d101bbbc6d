/*
 * Shows a voice hint screen for one TTS_HINT_STATUS type, plays it, and leaves when playback ends.
 * Callers set the type with setStatusType, and for the address case also call setNameAddress,
 * before the screen is entered. These values are static, so they outlive any one instance. onEnter
 * calls handleTTSAction to fill the title, the body and either the spoken text or the wave file,
 * then creates the voice SDK with VrSDKHandler and starts playback. When VrSDKHandler gets message
 * 2 or 18, it picks the next screen from mTTSType and the timeout count in mTTSCount.
 */
package com.tortafen.ui.vr;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.prilaren.utility.Recognizer;
import com.prilaren.utility.VrSdk;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

public class UIVoiceHint extends UIVRControl {

	final String TAG = "UIVoiceHint";
	private VrSDKHandler mVrHandler;
	/**
	 * Counts timeout hints across instances. A value of exactly 2 selects the goodbye text and,
	 * after playback, onBack2Activer. handleTTSAction resets it for every type except the two
	 * timeout types.
	 */
	private static int mTTSCount = 0;
	/**
	 * Static, so a type set through one instance is the one that onEnter and VrSDKHandler read on
	 * whichever instance is shown.
	 */
	private static int mTTSType;
	private static String mName = null;
	private static String mAddress = null;
	/**
	 * Filled by handleTTSAction. ttsSpeakWord and wavePlayingFile are then passed to playTTSOnly,
	 * so handleTTSAction must run first. When bWaveTTSEnabled is set, ttsSpeakWord is empty and
	 * wavePlayingFile holds a wave path; otherwise it is the other way round.
	 */
	String ttsTitle = null;
	String ttsBody = null;
	String ttsSpeakWord = null;
	String wavePlayingFile = null;

	@Override
	protected void init() {

		PrintLog("VRManager",   getClass().getSimpleName() + ":init() ,Enter");
		
		super.init();

		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnVoiceCommand = (CompositeButton) view
				.findViewById(R.id.btn_voice_command);
		mTxtBody = (TextView) view.findViewById(R.id.txtBody);

		mBtnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("VrSDKHandler", "GoHomeBtn");
				
				// Set before switching view. VrSDKHandler passes this flag to CheckBreakHandler
				// before acting on any message.
				bBtnPressed = true;
				
				SceneManager.setUIView(R.layout.home);
			}
		});

		PrintLog("VRManager",   getClass().getSimpleName() + ":init() ,Leave");
	}

	public static void addCount() {
		mTTSCount++;
	}

	public static void resetCount() {
		mTTSCount = 0;
	}

	public void setStatusType(int type) {
		mTTSType = type;
	}

	public static void setNameAddress(String strName, String strAddress) {
		mName = strName;
		mAddress = strAddress;
	}

	@Override
	protected void onEnter() {

		PrintLog("VRManager",   getClass().getSimpleName() + ":onEnter()->mIsRotae ="
				+ mIsRotate + ",Enter");

		super.onEnter();

		mBtnVoiceCommand.setEnabled(false);

		// Runs whether or not the SDK is created below, so the title and body are shown even when
		// playback never starts.
		this.handleTTSAction(mTTSType);

		// The SDK is created only when none exists, no dialog is shown and the sleep flag is off.
		// Otherwise the hint is shown but not played.
		if (mVrSdk == null && mIsDialogShow == false && VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED == false) {

			mVrHandler = new VrSDKHandler();
			setIsDialogShow(false);
			mVrSdk = new VrSdk(activity, mVrHandler);

			mVrSdk.specifyLanguage(VrSdk.LANG_CHINESE, VrSdk.SUBLANG_CHINESE_TRADITIONAL);
			mVrSdk.setLibResDir(DataDirectoryHelper.VR.getVRLibInnerDir(activity), DataDirectoryHelper.VR.getVRDir(activity));

			mVrSdk.setEngine();

			// A nonzero result from either create call returns before playTTSOnly, so no playback
			// is started from this screen.
			if (mVrSdk.createRecognizer() != 0) {
				Log.v("VRManager", "Create recognizer fail.");
				return;
			}

			if (mVrSdk.createPlay() != 0) {
				Log.v("VRManager", "Create TTS fail.");
				return;
			}

			try {
				PrintLog("VRManager",  getClass().getSimpleName() + ":Play TTS");

				playTTSOnly(ttsSpeakWord, wavePlayingFile);

			} catch (Exception e) {
				Log.e("VRManager", "Play TTS fail.", e);
				// Sending 18 makes a failed playback take the same path in VrSDKHandler as a
				// finished one, so the screen still moves on.
				mVrHandler.sendEmptyMessage(18);
			}
		}

		PrintLog("VRManager",   getClass().getSimpleName() + ":onEnter() ,Leave");
	}

	private void handleTTSAction(int type) {

		PrintLog("VRManager",   getClass().getSimpleName() + ":handleTTSAction() ,Enter");

		switch (type) {
		case TTS_HINT_STATUS_ROUTIND_FAILED: //重新定位鍵在路徑重算時出現
			ttsTitle = activity.getString(R.string.vr_tts_hint_voice_routing_failed);
			ttsBody = activity.getString(R.string.vr_tts_hint_voice_routing_failed2);
			ttsSpeakWord = VRUtils.bWaveTTSEnabled?"":activity.getString(R.string.vr_tts_hint_voice_routing_failed);
			wavePlayingFile = VRUtils.bWaveTTSEnabled?VRUtils.VoiceWaveFile.WAVES_18_FAIL_RECACULATING[0]:"";
			
			// This is the only case that stops recognition through StopCNPRecog.
			StopCNPRecog();
			
			break;
			
		case TTS_HINT_STATUS_ADDRESS_INVAILD: //名稱或電話找不到
			ttsTitle = activity.getString(R.string.vr_tts_hint_voice_addr_not_found);
			// Example: with mAddress set and mName null, the body is only the not-found text
			// formatted with the address. With mName set, the name text is put in front. In text
			// mode this whole body is also what gets spoken.
			ttsBody = activity.getString(R.string.vr_tts_hint_voice_addr_not_found2,  mAddress);
			if (mName != null) {
				
				String strTemp = activity.getString(R.string.vr_tts_hint_voice_addr_not_found_name,  mName);
				
				ttsBody = strTemp + ttsBody;
			}
			
			ttsSpeakWord = VRUtils.bWaveTTSEnabled?"":ttsBody;
			wavePlayingFile = VRUtils.bWaveTTSEnabled?VRUtils.VoiceWaveFile.WAVES_09_WRONG_ADD[0]:"";
			
			break;
			
		case TTS_HINT_STATUS_NO_MORE_ITEM: //下一頁或是說地址中沒有下一頁狀況
			ttsTitle = activity.getString(R.string.vr_tts_hint_voice_no_more_item);
			ttsBody = activity.getString(R.string.vr_tts_hint_voice_no_more_item2);
			ttsSpeakWord = VRUtils.bWaveTTSEnabled?"":activity.getString(R.string.vr_tts_hint_voice_no_more_item);
			wavePlayingFile = VRUtils.bWaveTTSEnabled?VRUtils.VoiceWaveFile.WAVES_05_NO_MORE_CHOICE[0]:"";
			
			break;
			
		case TTS_HINT_STATUS_TARGET_EXIST: //已經在目的地
			ttsTitle = activity.getString(R.string.vr_tts_hint_voice_target_exist);
			ttsBody = activity.getString(R.string.vr_tts_hint_voice_target_exist2);
			ttsSpeakWord = VRUtils.bWaveTTSEnabled?"":activity.getString(R.string.vr_tts_hint_voice_target_exist2);
			wavePlayingFile = VRUtils.bWaveTTSEnabled?VRUtils.VoiceWaveFile.WAVES_12_GOAL_ALREADY_EXSIT[0]:"";
			
			break;
			
		// Falls through to TTS_HINT_STATUS_TIME_OUT with the count forced to 2, so
		// TTS_HINT_STATUS_TIME_OUT_LEAVE always gets the goodbye message.
		case TTS_HINT_STATUS_TIME_OUT_LEAVE:
			// 直接視為第二次，接著執行下方處理
			mTTSCount = 2;
		// Example: a first TIME_OUT with count 0 shows the speak-again text. After playback,
		// VrSDKHandler finds TIME_OUT in none of its listed types and calls returnToPrevious. With
		// count 2 the goodbye text plays, and VrSDKHandler resets the count and calls
		// onBack2Activer.
		case TTS_HINT_STATUS_TIME_OUT:
			
			// 第二次
			if (mTTSCount == 2) {

				ttsTitle = activity.getString(R.string.vr_tts_hint_voice_null);
				ttsBody = activity.getString(R.string.vr_tts_hint_voice_null_bye);
				String wave = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_08_TIME_OUT2_LEAVE);
				
				ttsSpeakWord = VRUtils.bWaveTTSEnabled?"":ttsBody;
				wavePlayingFile = VRUtils.bWaveTTSEnabled?wave:"";
			} else { // 第一次
				ttsTitle = activity.getString(R.string.vr_tts_hint_voice_null);
				ttsBody = activity.getString(R.string.vr_tts_hint_voice_null_speak_again);
				String wave = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_07_TIME_OUT);

				ttsSpeakWord = VRUtils.bWaveTTSEnabled?"":ttsBody;
				wavePlayingFile = VRUtils.bWaveTTSEnabled?wave:"";
			}
			break;
			
		case TTS_HINT_STATUS_RECO_NO_RESULT:
			
			ttsTitle = activity.getString(R.string.vr_tts_hint_voice_recong_no_result);
			ttsBody = activity.getString(R.string.vr_tts_hint_voice_recong_no_result2);
			ttsSpeakWord = VRUtils.bWaveTTSEnabled?"":activity.getString(R.string.vr_tts_hint_voice_recong_no_result2);
			wavePlayingFile = VRUtils.bWaveTTSEnabled?VRUtils.VoiceWaveFile.WAVES_06_NO_RESULT[0]:"";
			
			break;
		
		case TTS_HINT_STATUS_HOME_NOT_SET:
			
			ttsTitle = activity.getString(R.string.vr_tts_hint_voice_home_not_set);
			ttsBody = activity.getString(R.string.vr_tts_hint_voice_home_not_set2);
			ttsSpeakWord = activity.getString(R.string.vr_tts_hint_voice_home_not_set);

			// The wave path is looked up first and kept only when bWaveTTSEnabled is set. The next
			// two cases follow the same pattern.
			wavePlayingFile = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_06_NO_HOME);
			
			ttsSpeakWord = VRUtils.bWaveTTSEnabled?"":ttsSpeakWord;
			wavePlayingFile = VRUtils.bWaveTTSEnabled?wavePlayingFile:"";
			
			break;
		
		
		case TTS_HINT_STATUS_ADDR_NOT_COMPLEX:
			
			ttsTitle = activity.getString(R.string.vr_tts_hint_voice_addr_not_complex);
			ttsBody = activity.getString(R.string.vr_tts_hint_voice_addr_not_complex2);
			ttsSpeakWord = activity.getString(R.string.vr_tts_hint_voice_addr_not_complex);

			wavePlayingFile = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_06_NO_ADDR);
			
			ttsSpeakWord = VRUtils.bWaveTTSEnabled?"":ttsSpeakWord;
			wavePlayingFile = VRUtils.bWaveTTSEnabled?wavePlayingFile:"";
			
			break;
			
		case TTS_HINT_STATUS_HAPPY_NEW_YEAR:
			
			ttsTitle = activity.getString(R.string.vr_tts_hint_voice_holiday_new_year);
			ttsBody = activity.getString(R.string.vr_tts_hint_voice_holiday_new_year2);
			ttsSpeakWord = activity.getString(R.string.vr_tts_hint_voice_holiday_new_year2);

			wavePlayingFile = VRUtils.VoiceWaveFile.GetRandomWavePath(VRUtils.VoiceWaveFile.WAVES_GAME);
			
			ttsSpeakWord = VRUtils.bWaveTTSEnabled?"":ttsSpeakWord;
			wavePlayingFile = VRUtils.bWaveTTSEnabled?wavePlayingFile:"";
			
			break;

		case TTS_HINT_STATUS_SHOW_ME_HELP:
			
			ttsTitle = activity.getString(R.string.vr_txt_msg_help_title);
			ttsBody = activity.getString(R.string.vr_txt_msg_help);
			
			ttsSpeakWord = VRUtils.bWaveTTSEnabled?"":activity.getString(R.string.vr_txt_msg_help);

			wavePlayingFile = VRUtils.bWaveTTSEnabled?VRUtils.VoiceWaveFile.WAVES_13_HELP[0]:"";
			break;

		// An unknown type leaves all four fields as the previous call on this instance set them,
		// and the count is still reset below.
		default:
			break;
		}

		// Only the two timeout types keep the count, so repeated timeouts can add up. Any other
		// type starts again from zero.
		if (type != TTS_HINT_STATUS_TIME_OUT_LEAVE && type != TTS_HINT_STATUS_TIME_OUT) {
			resetCount();
		}
		
		// The final copies let the Runnable use the values taken now, even if the fields change
		// before it runs on the UI thread.
		final String _ttsTitle = ttsTitle; 
		final String _ttsBody = ttsBody;
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mBtnVoiceCommand.setLabelString(_ttsTitle);
				mTxtBody.setText(_ttsBody);	
			}
		});
		
		// Name and address are used once; clearing them stops a later
		// TTS_HINT_STATUS_ADDRESS_INVAILD hint from showing stale values.
		mName = null;
		mAddress = null;
		
		PrintLog("VRManager",   getClass().getSimpleName() + ":handleTTSAction() ,Leave");
	}

	@Override
	public void returnToPrevious() {
		// VrSDKHandler uses this for types not in its home list, such as TIME_OUT when the count
		// is not 2.
		SceneManager.setUIView(SceneManager.getPreviousViewId());
	}

	@Override
	protected void onExit() {

		PrintLog("VRManager",   getClass().getSimpleName() + ":onExit() ,Enter");
		
		super.onExit();
		
		// On a rotation, the engine, the mute flag, mFollow and mIsRecording are left as they are.
		if (!mIsRotate) {
			StopVoiceEngine(mFollow);
			VRUtils.FLAG_USING_VR_MUTE_NAVI_TTS = false;
			mFollow =  VRUtils.FOLLOW_INIT;
			mIsRecording = false;
		}
		
		PrintLog("VRManager",   getClass().getSimpleName() + ":onExit() ,Leave");
	}

	private final class VrSDKHandler extends Handler {

		final String TAG = "VrSDKHandler";
		
		@Override
		public void handleMessage(Message msg) {

			PrintLog("VRManager",   "UIVoiceHint::handleMessage() ,Enter");
			
			// When CheckBreakHandler returns true for the button, dialog and sleep flags, the
			// message is dropped and no navigation happens.
			if (CheckBreakHandler(bBtnPressed, mIsDialogShow,
					VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED))
				return;

			switch (msg.what) {
			// No break here: message 2 logs and then runs the same end-of-playback code as 18.
			case 2:
				Log.d(TAG, "MSG_TTS_END");
			case 18:
				
				Log.d(TAG, "MSG_PLAY_END");
				
				// 第二次
				if (mTTSCount == 2) {
					resetCount();
					onBack2Activer(activity);
				} else if (mTTSType == TTS_HINT_STATUS_TARGET_EXIST
						|| mTTSType == TTS_HINT_STATUS_NO_MORE_ITEM
						|| mTTSType == TTS_HINT_STATUS_ROUTIND_FAILED
						|| mTTSType == TTS_HINT_STATUS_ADDRESS_INVAILD
						|| mTTSType == TTS_HINT_STATUS_RECO_NO_RESULT
						|| mTTSType == TTS_HINT_STATUS_SHOW_ME_HELP
						|| mTTSType == TTS_HINT_STATUS_HOME_NOT_SET) { // 回到主畫面
					// These listed types return to the voice main screen through onVrMain.
					// HAPPY_NEW_YEAR, ADDR_NOT_COMPLEX, TIME_OUT with a count other than 2, and
					// unknown types reach returnToPrevious instead.
					resetCount();
					onVrMain();
				} else {
					returnToPrevious();
				}
				
				break;

			// Recorder failure and messages 33 and 34 are swallowed here instead of being passed
			// to the base Handler.
			case Recognizer.MSG_RECORDER_INITIALIZE_FAIL:
			case 33:
			case 34:
				break;

			default:
				super.handleMessage(msg);
			}
			
			PrintLog("VRManager",   "UIVoiceHint:handleMessage() ,Leave");
		}
	}
}
