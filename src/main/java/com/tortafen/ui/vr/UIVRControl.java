/*
 * Shared base for the voice-recognition screens: it holds the static speech engines (mVrSdk,
 * mCnpRecog), the active caller that picks the layout to return to, and helpers that subclasses
 * use to play prompts, switch scenes and shut the engines down. play() fills one playback queue
 * and starts it. The queue holds optional synthesized text first, then recorded prompts looked up
 * in a wave bank. play() also records in mFollow whether recognition should follow, so
 * StopVoiceEngine knows which recogniser to stop. Every showXxxHint wrapper goes through showHint,
 * which sets up the vr_hint controller and then switches to it. Static fields are shared by all
 * instances, so the active user, the dialog flag and the engine handles carry over between
 * screens.
 */
package com.tortafen.ui.vr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.prilaren.utility.CNPRecog;
import com.prilaren.utility.VrSdk;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.WavNtvEngine;
import com.tortafen.model.POIData;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

import java.io.File;
import java.util.ArrayList;

public class UIVRControl extends UIControl
{
	/**
	 * Values stored in mActiveUser. getActiveLayoutID maps 1 to navi_menu and 3 to
	 * navi_main_dialog. Any other value, including 2, falls through to home.
	 */
	public static final int ACTIVE_USER_NAVI_MENU = 1;
	public static final int ACTIVE_USER_HOME = 2;
	public static final int ACTIVE_USER_NAVI_QUICK_BTN = 3;

	/**
	 * Static flag, cleared by setActiveUser and set by SetDialogShowed.
	 */
	public static boolean mIsDialogShow = false;
	/**
	 * Created by mShowProgress and dismissed and nulled by mDismissProgress. It is static, so one
	 * dialog reference is shared across instances.
	 */
	private static ProgressDialog mRecogProgress;
	/**
	 * Read by onBtnNaviHome only when mIsHomeExist is also true.
	 */
	protected static POIData homePOIData;
	protected static boolean mIsHomeExist = false;
	/**
	 * play() returns at once while this is null. StopVoiceEngine sets it to null after releasing
	 * it.
	 */
	protected static VrSdk mVrSdk;
	protected static CNPRecog mCnpRecog;

	protected static int mActiveUser;

	/**
	 * Format string whose %s takes the recognised word.
	 */
	protected static String TTS_MSG_DO_YOU_SAY_THIS_WORD = "您是說%s ?";
	protected static String TTS_HINT_PLEASE_SPEAK = "您要去哪裡";
	protected static String TTS_HINT_PLEASE_SPEAK_AGAIN = "請重新輸入";

	// Hint status types
	public static final int TTS_HINT_STATUS_RECO_NO_RESULT = 0;
	/**
	 * Hint status codes handed to UIVoiceHint.setStatusType through showHint.
	 */
	public static final int TTS_HINT_STATUS_TIME_OUT = 1;
	public static final int TTS_HINT_STATUS_TIME_OUT_LEAVE = 2;
	public static final int TTS_HINT_STATUS_ADDRESS_INVAILD = 3;
	public static final int TTS_HINT_STATUS_ROUTIND_FAILED = 4;

	public static final int TTS_HINT_STATUS_TARGET_EXIST = 5;
	public static final int TTS_HINT_STATUS_NO_MORE_ITEM = 6;

	public static final int TTS_HINT_STATUS_SHOW_ME_HELP = 7;
	public static final int TTS_HINT_STATUS_HOME_NOT_SET = 8;
	public static final int TTS_HINT_STATUS_ADDR_NOT_COMPLEX = 9;
	public static final int TTS_HINT_STATUS_HAPPY_NEW_YEAR = 10;

	public static final int TTS_HINT_STATUS_CLOSE_ME = 20;

	// Log messages
	public static final String LOG_CREATE_TTS_FAIL =  "Create TTS fail.";
	public static final String LOG_CREATE_TTS_RECOG_FAIL = "Create recognizer fail.";
	public static final String LOG_OPEN_FILE_FAIL = "Open file fail.";
	protected CompositeButton mBtnHome = null;
	protected CompositeButton mBtnClose = null;
	protected CompositeButton mBtnAgain = null;
	protected CompositeButton mBtnVoiceCommand = null;
	protected CompositeButton mBtnHelp = null;

	TextView mTxtVoiceTitle = null;
	TextView mTxtBody = null;
	TextView mTxtIndexCount = null;

	// Vocabulary Setting
	ArrayList<String> mHomeWords = null;
	/**
	 * Vocabulary lists, filled by the addToCommand overload that appends each word to two lists.
	 */
	ArrayList<String> mCloseWords = null;
	ArrayList<String> mHelpWords = null;
	ArrayList<String> mFindPOIWords = null;
	ArrayList<String> mFindAddrWords = null;
	ArrayList<String> mNaviHomeWords = null;
	ArrayList<String> mFavoriteWords = null;
	ArrayList<String> mCategoryWords = null;
	ArrayList<String> mHistoryWords = null;
	ArrayList<String> mHateMeWords = null;
	ArrayList<String> mBackToNaviWords = null;

	ArrayList<String> mStrCategory = null;
	ArrayList<String> mStrPOIClassArr = null;
	ArrayList<String> mNewYearWords = null;
	ArrayList<String> mList1Words = null;
	ArrayList<String> mList2Words = null;
	ArrayList<String> mList3Words = null;
	ArrayList<String> mDenyWords = null;
	ArrayList<String> mConfirmWords = null;
	ArrayList<String> mGoNextWords = null;
	ArrayList<String> mReInputWords = null;

	protected boolean mIsRotate = false;
	protected boolean mIsRecording = false;
	/**
	 * Set to true by setActiveUser.
	 */
	protected boolean mIsRunOnce = false;
	/**
	 * Playback state code. play() sets FOLLOW_START_CNAVIPRO_RECOG when recognition follows
	 * playback and FOLLOW_INIT for playback only. StopVoiceEngine stops the CNP recogniser for
	 * FOLLOW_START_CNAVIPRO_RECOG and VrSdk recognition for FOLLOW_START_VSR_RECOG.
	 */
	protected int mFollow = 0;
	protected int mTtsCount = 0;
	protected int mCNPRecogType = 0;
	protected int mActiveListType = 0;

	/**
	 * Switches the voice button to the recording (red) look. It can run off the UI thread, because
	 * changeVoiceStatus posts its drawable changes through runOnUiThread.
	 */
	protected Runnable mRecordStatus = new Runnable()
	{
		@Override
		public void run()
		{
			mIsRecording = true;
			changeVoiceStatus(activity, mBtnVoiceCommand, mIsRecording);
		}
	};

	/**
	 * Switches the voice button back to the playing (blue) look and clears mIsRecording.
	 */
	protected Runnable mTTSPlayStatus = new Runnable()
	{
		@Override
		public void run()
		{
			mIsRecording = false ;
			changeVoiceStatus( activity, mBtnVoiceCommand, mIsRecording );
		}
	};

	@Override
	protected void init()
	{
		// rotate() sets this flag, so it stays true until the next init.
		mIsRotate = false;
	}

	@Override
	protected void onEnter()
	{

		// play() does nothing while bBtnPressed is true, so the flag is cleared on every entry to
		// allow prompts again.
		bBtnPressed = false;
		VRUtils.FLAG_USING_VR_MUTE_NAVI_TTS = true;
		// While this screen is shown, the hardware volume keys adjust the music stream.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onExit()
	{
	}

	@Override
	protected void loadSubViews()
	{
	}

	@Override
	protected void unloadSubViews()
	{
	}

	@Override
	public void rotate()
	{
		Log.d("VRManager", "onRotate");
		mIsRotate = true;
	}

	public static void onBack2Activer(Activity _activity)
	{
		// The layout switch is posted to the UI thread. The target layout is read when the
		// runnable runs, so a setActiveUser call made before then still applies.
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				int resLayout = getActiveLayoutID();
				SceneManager.setUIView(resLayout);
			}
		});
	}

	public static int getActiveLayoutID()
	{

		int resLayout;
		switch (mActiveUser)
		{
			case ACTIVE_USER_NAVI_MENU:
				resLayout = R.layout.navi_menu;
				break;

			case ACTIVE_USER_NAVI_QUICK_BTN:
				resLayout = R.layout.navi_main_dialog;
				break;

			default:
				resLayout = R.layout.home;
		}

		return resLayout;
	}

	public void setActiveUser(int activeUser)
	{
		mActiveUser = activeUser;
		// Along with storing the caller, this marks the screen as run-once and clears the shared
		// dialog flag.
		mIsRunOnce = true;
		setIsDialogShow(false);
	}

	protected void playTTSRecong(String speakWord, String... waveFiles)
	{
		play(true, speakWord, waveFiles);
	}

	protected void playTTSOnly(String speakWord, String waveFile)
	{
		play(false, speakWord, waveFile);
	}

	/**
	 * Each digit is replaced by the character at that digit's index in REPLACE_RULE. For example,
	 * "A12" becomes "A" plus the characters at indexes 1 and 2. Other characters pass through
	 * unchanged, an empty string stays empty and null returns null.
	 */
	private String replaceTTSNumber(String str)
	{
		final String REPLACE_RULE = "零一二三四五六七八九";
		String strResult = "";

		if (null != str)
		{
			for (int i = 0; i < str.length(); i++)
			{
				char c = str.charAt(i);
				if (Character.isDigit(c))
				{
					strResult += REPLACE_RULE.charAt(Character.digit(c, 10));
				}
				else
				{
					strResult += c;
				}
			}

			return strResult;
		}

		return null;
	}

	private void play(boolean bStartRec, String strTTS, String... waveFiles)
	{

		// An early return leaves mFollow and the current queue untouched.
		if (mVrSdk == null || bBtnPressed == true)
		{
			return;
		}

		if (bStartRec)
		{
			mFollow = VRUtils.FOLLOW_START_CNAVIPRO_RECOG;
		}
		else
		{
			mFollow = VRUtils.FOLLOW_INIT;
		}

		// Audio still queued from an earlier prompt is dropped before the new one is built.
		mVrSdk.ClearPlay();

		// Null or empty text adds nothing. Digits are converted before synthesis, and a null
		// buffer from NaviEngine.GetTTSBuffer is skipped.
		if ((strTTS != null) && (!strTTS.equals("")))
		{
			strTTS = replaceTTSNumber(strTTS);
			short[] shortData = NaviEngine.GetTTSBuffer(strTTS.toCharArray());
			if (shortData != null)
			{
				mVrSdk.AddWaveBufferToPlay(shortData);
			}
		}

		//Feed in file
		String strWaveBin, filePath;
		File waveBinFile;
		int hWAV;
		short[] shortData;

		// For each wave name, in order, the bank file TalkWavFile.bin is opened in the VR
		// directory and then destroyed again. If the handle is 0 or the bank file is absent, that
		// prompt is skipped entirely.
		for (String waveFile : waveFiles)
		{
			// check the file
			strWaveBin = DataDirectoryHelper.VR.getVRDir(activity) + "/" + "TalkWavFile.bin";
			waveBinFile = new File(strWaveBin);

			hWAV = WavNtvEngine.NewWAVEngine(waveBinFile.getAbsolutePath());
			if ((hWAV != 0) && (waveBinFile.exists()))
			{
				// The name is cut at its first dot, so "hint.wav" and "hint.a.wav" both look up
				// "hint". If the bank has no entry for it, the full file name is queued from the
				// wave data directory instead.
				String[] tmp = waveFile.split("\\.");
				String fileNameOnly = tmp[0];
				shortData = WavNtvEngine.GetWAVResult1(hWAV, fileNameOnly.toCharArray());

				if (shortData != null)
				{
					mVrSdk.AddWaveBufferToPlay(shortData);
				}
				else
				{
					filePath = DataDirectoryHelper.VR.getVRWaveDataDir(activity) + "/" + waveFile;
					mVrSdk.AddWaveFileToPlay(filePath);
				}
			}

			WavNtvEngine.DestroyWAVEngine(hWAV);
		}

		// Playback begins only after the synthesized text and every wave have been queued.
		mVrSdk.StartPlay();
	}

	public static void onBtnNaviHome(final Activity activity)
	{
		Log.v("VRManager", "Navi Home.");

		// Without a stored home that is flagged as existing, this method does nothing.
		if (null != homePOIData && mIsHomeExist == true)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Passes R.layout.vr_main together with the home POI's name, coordinates and
					// road id.
					NaviManager.GoNaviPrepareCheck(activity, R.layout.vr_main, homePOIData.poiName, homePOIData.lat, homePOIData.lon, true, homePOIData.road_id);
				}
			});
		}
	}

	public static void onBack2MainScreen(Activity _activity)
	{
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SceneManager.setUIView(R.layout.home);
			}
		});
	}

	public void onBack2Navi(Activity _activity)
	{
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SceneManager.setUIView(R.layout.navi_main_dialog);
			}
		});
	}

	public void onVrMain()
	{
		// Switches view directly, without the runOnUiThread post the other navigation helpers use.
		SceneManager.setUIView(R.layout.vr_main);
	}

	protected static void showNoResultHint(Activity activity)
	{
		showHint(activity, TTS_HINT_STATUS_RECO_NO_RESULT, false);
	}

	protected static void showNoMoreItemHint(Activity activity)
	{
		showHint(activity, TTS_HINT_STATUS_NO_MORE_ITEM, false);
	}

	protected static void showAddressInvaildHint(Activity activity)
	{
		showHint(activity, TTS_HINT_STATUS_ADDRESS_INVAILD, false);
	}

	/**
	 * Only the two time-out hints pass true, so UIVoiceHint's counter grows across consecutive
	 * time-outs. Every other wrapper passes false and resets it.
	 */
	protected static void showTimeOutHint(Activity activity)
	{
		showHint(activity, TTS_HINT_STATUS_TIME_OUT, true);
	}

	protected static void showTimeOutLeaveHint(Activity activity)
	{
		showHint(activity, TTS_HINT_STATUS_TIME_OUT_LEAVE, true);
	}

	public static void showTargetExistHint(Activity activity)
	{
		showHint(activity, TTS_HINT_STATUS_TARGET_EXIST, false);
	}

	public static void showRoutingFailedHint(Activity activity)
	{
		showHint(activity, TTS_HINT_STATUS_ROUTIND_FAILED, false);
	}

	public static void showHelpHint(Activity activity)
	{
		showHint(activity, TTS_HINT_STATUS_SHOW_ME_HELP, false);
	}

	public static void showHomeNotSet(Activity activity)
	{
		showHint(activity, TTS_HINT_STATUS_HOME_NOT_SET, false);
	}

	public static void showAddrNotComplex(Activity activity)
	{
		showHint(activity, TTS_HINT_STATUS_ADDR_NOT_COMPLEX, false);
	}

	public static void showCloseMe(Activity activity)
	{
		showHint(activity, TTS_HINT_STATUS_CLOSE_ME, false);
	}

	public static void showHappyNewYear(Activity activity)
	{
		showHint(activity, TTS_HINT_STATUS_HAPPY_NEW_YEAR, false);
	}

	// Runs on the UI thread when an activity is given, otherwise directly on the calling thread.
	protected static void showHint(Activity activity, final int TTS_HINT_TYPE, final boolean bAddCount)

	{
		// The controller gets its status type and count before setUIView shows vr_hint.
		Runnable rShowHit = new Runnable()
		{
			@Override
			public void run()
			{
				UIVoiceHint ctrl = (UIVoiceHint) SceneManager.getController(R.layout.vr_hint);
				ctrl.setStatusType(TTS_HINT_TYPE);
				if (bAddCount)
				{
					UIVoiceHint.addCount();
				}
				else
				{
					UIVoiceHint.resetCount();
				}
				SceneManager.setUIView(R.layout.vr_hint);
			}
		};

		if (activity != null)
		{
			activity.runOnUiThread(rShowHit);
		}
		else
		{
			rShowHit.run();
		}

	}

	public static boolean CheckBreakHandler(boolean bPress, boolean bShowDialog, boolean bPause)
	{
		// Returns true when any of the three flags is set.
		return bPress || bShowDialog || bPause;
	}

	public static void changeVoiceStatus(Activity myActivity, CompositeButton btn, boolean bRecording)
	{
		changeVoiceStatus(myActivity, btn, bRecording, null);
	}

	/**
	 * Recording (VR_CMD_STATUS_RED) uses the red background and the normal status
	 * (VR_CMD_STATUS_BLUE) the blue one. Portrait uses the drawables without "_l". A null btn
	 * leaves nothing to change, and a null txt keeps the current label.
	 */
	public static void changeVoiceStatus(Activity myActivity, final CompositeButton btn, final boolean bRecording, final String txt)
	{
		// myActivity is used without a null check. All drawable and label changes happen inside
		// the posted runnable.
		myActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				int status;

				if (bRecording == true)
				{
					status = VRUtils.VR_CMD_STATUS_RED;	//recording status
				}
				else
				{
					status = VRUtils.VR_CMD_STATUS_BLUE;	//normal status
				}

				Log.d("VRManager", "Change TTS-PlayStatus");

				int backgroundDisalbeRes;
				int iconDisableRes;

				if (NaviKing.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
				{
					if (status == VRUtils.VR_CMD_STATUS_BLUE)
					{
						backgroundDisalbeRes = R.drawable.vr_bg_blue;
						iconDisableRes = R.drawable.vr_icon_playing;
					}
					else
					{
						backgroundDisalbeRes = R.drawable.vr_bg_red;
						iconDisableRes = R.drawable.vr_icon_recording;
					}
				}
				else
				{
					if (status == VRUtils.VR_CMD_STATUS_BLUE)
					{
						backgroundDisalbeRes = R.drawable.vr_bg_blue_l;
						iconDisableRes = R.drawable.vr_icon_playing;
					}
					else
					{
						backgroundDisalbeRes = R.drawable.vr_bg_red_l;
						iconDisableRes = R.drawable.vr_icon_recording;
					}
				}

				if (btn != null)
				{

					btn.setBackgroundDisable(backgroundDisalbeRes);
					btn.setIconDisable(iconDisableRes);

					if (txt != null)
					{
						btn.setLabelString(txt);
					}

				}
			}
		});

	}

	/**
	 * Each string is appended to commandList and then to actionList. Duplicates are kept.
	 */
	protected void addToCommand(String[] strActions, ArrayList<String> actionList, ArrayList<String> commandList)
	{
		for (String str : strActions)
		{
			commandList.add(str);
			actionList.add(str);
		}
	}

	/**
	 * Each string is registered with the SDK as a non-name command of type 1 under commandTypeID.
	 * A null SDK registers nothing.
	 */
	protected void addToCommand(VrSdk _VrSdk, String[] strActions, int commandTypeID)
	{

		if (_VrSdk != null)
		{
			boolean bIsNameString = false;
			int CMD_TYPE = 1;

			for (String strCmd : strActions)
			{
				_VrSdk.addCommand(strCmd, bIsNameString, commandTypeID, CMD_TYPE);
			}
		}
	}

	public boolean CheckDebugOpen()
	{
		return DebugHelper.checkOpen();
	}

	public void PrintLog(String _TAG, String _MSG)
	{
		// Verbose logging happens only while DebugHelper reports debug as open.
		if (CheckDebugOpen())
		{
			Log.v(_TAG, _MSG);
		}
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		// The back key is consumed, so it does nothing on the voice screens.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Do Nothing
			return true;
		}

		return super.onKeyPressed(keyCode, event);
	}

	public static void StopCNPRecog()
	{
		if (mCnpRecog != null)
		{
			Log.d("UIVRControl", "Release & Stop CNaviPro Engine.");
			// Stop runs before Release. UIVoiceMain's handler and the recogniser reference are
			// cleared only if both succeed. If either throws, the exception is printed and
			// mCnpRecog keeps its value.
			try
			{
				mCnpRecog.Stop();
				mCnpRecog.Release();
				UIVoiceMain.mCnpHandler = null;
				mCnpRecog = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The follow code chooses which recogniser to stop first. For the CNP recogniser this only
	 * calls Stop, without the release and null-out that StopCNPRecog does.
	 */
	public static void StopVoiceEngine(int intFollow)
	{

		if (intFollow == VRUtils.FOLLOW_START_CNAVIPRO_RECOG)
		{
			Log.d("UIVRControl", "mCnpRecog.Stop()");
			if (mCnpRecog != null)
			{
				mCnpRecog.Stop();
			}
		}
		else if (intFollow == VRUtils.FOLLOW_START_VSR_RECOG)
		{
			Log.d("UIVRControl", "mVrSdk.stopRecog()");
			if (mVrSdk != null)
			{
				mVrSdk.stopRecog();
			}
		}
		// Playback stops, the recognizer is destroyed and the player is released. The finally
		// block sets mVrSdk to null even if a NullPointerException was printed, so play() is inert
		// until a new SDK is assigned.
		if (mVrSdk != null)
		{
			try
			{
				mVrSdk.stopPlay();
				mVrSdk.destroyRecognizer();
				mVrSdk.ReleasePlay();
			}
			catch (NullPointerException npe)
			{
				npe.printStackTrace();
			}
			finally
			{
				mVrSdk = null;
			}
		}
	}

	public static void SetDialogShowed()
	{
		setIsDialogShow(true);
	}

	public static void setIsDialogShow(boolean bShow)
	{
		mIsDialogShow = bShow;
	}
	Runnable mShowProgress = new Runnable()
	{
		@Override
		public void run()
		{
			// Shows an indeterminate, cancelable dialog whose cancel goes to mProgreCancel.
			mRecogProgress = ProgressDialog.show(activity, null, "讀取中...", true, true, mProgreCancel);
		}
	};

	Runnable mDismissProgress = new Runnable()
	{
		@Override
		public void run()
		{
			// The null check and reset mean running this twice does no harm.
			if (mRecogProgress != null)
			{
				mRecogProgress.dismiss();
				mRecogProgress = null;

			}
		}
	};
	/**
	 * Cancelling the progress dialog returns to the home screen and resets mFollow to
	 * playback-only (FOLLOW_INIT).
	 */
	DialogInterface.OnCancelListener mProgreCancel = new DialogInterface.OnCancelListener()
	{

		@Override
		public void onCancel(DialogInterface dialog)
		{
			activity.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{

					SceneManager.setUIView(R.layout.home);

				}
			});

			// mFollow is reset at once, before the posted view switch runs.
			mFollow = VRUtils.FOLLOW_INIT;
		}
	};
}
