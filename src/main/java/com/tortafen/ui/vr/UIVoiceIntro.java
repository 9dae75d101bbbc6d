/*
 * Plays an introduction wave beside an animation, then moves on to the voice main screen or the
 * help screen. The screen is left through goVoiceMain, either from the pass or not-show buttons,
 * or from VrSDKHandler when playback ends or fails. goVoiceMain stores the operate-hint setting
 * and reads GetIfCheckVRHelp to pick the next layout. The home button goes straight to the home
 * layout instead. The back key is swallowed.
 */
package com.tortafen.ui.vr;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.prilaren.utility.Recognizer;
import com.prilaren.utility.VrSdk;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

/**
 * 語音導覽
 */
public class UIVoiceIntro extends UIVRControl {

	private static final String TAG = "UIVoiceIntro";
	private VrSDKHandler mVrHandler;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnNotShow;
	private CompositeButton mBtnPass;
	private ImageView mImageView;

	@Override
	protected void init() {

		Log.v(TAG, "init()");
		
		super.init();

		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnPass = (CompositeButton) view.findViewById(R.id.btn_pass);
		mBtnNotShow = (CompositeButton) view.findViewById(R.id.btn_not_show);
		mImageView = (ImageView)view.findViewById(R.id.img_intro);
		
		mBtnPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// VrSDKHandler passes this flag to CheckBreakHandler before acting on any message.
				bBtnPressed = true;
				
				goVoiceMain(false);
			}
		});

		mBtnNotShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				bBtnPressed = true;
				
				goVoiceMain(true);
			}
		});
		mBtnHome.setOnClickListener(onBtnHome);
		
		Log.v(TAG, "init()- Leave");
	}

	private View.OnClickListener onBtnHome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			bBtnPressed = true;
			
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	/**
	 * 記錄是否不再顯示導覽，再依語音說明設定進入語音主畫面或說明頁
	 */
	private void goVoiceMain(boolean isNeverShowAgain) {
	
		Log.v(TAG, "goVoiceMain()");
		
		// The pass button and the end of playback both write OPERATE_HINT_ENABLE here.
		if (isNeverShowAgain) {
			SettingsManager.setOperateHint(SettingsManager.OPERATE_HINT_DISABLE);
		} else {
			SettingsManager.setOperateHint(SettingsManager.OPERATE_HINT_ENABLE);
		}

		boolean isNeverShowHelp = SettingsManager.GetIfCheckVRHelp();
		
		if (isNeverShowHelp) {

			SceneManager.setUIView(R.layout.vr_main);
		} else {

			SceneManager.setUIView(R.layout.vr_help);
		}
		
		Log.v(TAG, "goVoiceMain() - Leave");
	}

	@Override
	protected void onEnter() {
		
		Log.v(TAG, "onEnter()");

		super.onEnter();
		
		// The code relies on the img_intro drawable being an AnimationDrawable. setVisible(true,
		// true) resets it to its first frame before start runs.
		AnimationDrawable animDraw = (AnimationDrawable)mImageView.getDrawable();
	 
        animDraw.setVisible(true, true);
        animDraw.start();
        
		// The animation runs whatever this guard decides; only the SDK setup and playback depend
		// on it.
		if (mVrSdk == null && mIsDialogShow == false && VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED == false) {
			setIsDialogShow(false);
			mVrHandler = new VrSDKHandler();
			mVrSdk = new VrSdk(activity, mVrHandler);

			mVrSdk.specifyLanguage(VrSdk.LANG_CHINESE, VrSdk.SUBLANG_CHINESE_TRADITIONAL);
			mVrSdk.setLibResDir(DataDirectoryHelper.VR.getVRLibInnerDir(activity) + "/", DataDirectoryHelper.VR.getVRDir(activity));

			mVrSdk.setEngine();

			if (mVrSdk.createRecognizer() != 0) {
				Log.v("VRManager", "Create recognizer fail.");
				return;
			}

			if (mVrSdk.createPlay() != 0) {
				Log.v("VRManager", "Create TTS fail.");
				return;
			}

			try {
				String speakWord = "";
				// Only a wave file is played here, with empty text, regardless of bWaveTTSEnabled.
				String wavePlayFile = VRUtils.VoiceWaveFile.WAVES_01_INTRO[0];
				
				playTTSOnly(speakWord, wavePlayFile);
			} catch (Exception e) {
				Log.e(TAG, "Intro wave playback failed", e);
				// Sending 2 routes a failed playback through VrSDKHandler as if it had finished,
				// which calls goVoiceMain(false).
				mVrHandler.sendEmptyMessage(2);
			}
		}

	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		boolean bRet = true;
		
		switch (keyCode) {
		// Back returns true without acting, so the key is consumed and the intro stays on screen.
		case KeyEvent.KEYCODE_BACK:
			break;

		default:
			bRet = super.onKeyPressed(keyCode, event);
			break;
		}

		return bRet;
	}

	@Override
	protected void onExit() {
		
		Log.v(TAG, "onExit()");
		
		super.onExit();
		
		// When rotating, the engine and these flags are kept.
		if (!mIsRotate) {
			StopVoiceEngine(mFollow);
			VRUtils.FLAG_USING_VR_MUTE_NAVI_TTS = false;
			mFollow =  VRUtils.FOLLOW_INIT;
			mIsRecording = false;
		}
		
		Log.v(TAG, "onExit() - Leave ");
	}

	private final class VrSDKHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {	
			
			Log.v(TAG, "handleMessage");
			
			if (CheckBreakHandler(bBtnPressed, mIsDialogShow, VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED)) return;
			
			switch (msg.what) {
			// Both 2 and 18 finish the intro the same way the pass button does, storing
			// OPERATE_HINT_ENABLE.
			case 2:
			case 18:
				Log.d(TAG, "MSG_TTS_END");
				goVoiceMain(false);
				break;
			// Recorder and recognition failures only log and leave the screen as it is.
			case Recognizer.MSG_RECORDER_INITIALIZE_FAIL:
			case 33:
			case 34:
				Log.d(TAG, "RECOGINITION FAIL:START:FAILED");
				break;
			default:
				super.handleMessage(msg);
			}
			
			Log.v(TAG, "handleMessage - Leave");
		}
	}
}
