/*
 * Supports the voice-recognition feature: deciding whether it is offered, checking and installing
 * its data and native engine files, building a version summary, picking prompt clips, and checking
 * purchase and refund state. CheckVREntrance is the main path. It compares the external and
 * internal version files and checks for data files and engine libraries, then clears stale
 * libraries and copies fresh ones on a worker thread before switching scenes. Static flags such as
 * mNeedUpdateInnerEngineFile, bCheckVREntranceOK and mProgress are shared across calls and
 * threads. The resource string arrays here and in VoiceWaveFile load from SceneManager's current
 * activity when each class first initialises, so an activity must exist by then.
 */
package com.tortafen.utility.vr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tortafen.Device1License;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.api.utility.FileApi;
import com.tortafen.jni.WavNtvEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.settings.UIPurchaseDetail;
import com.tortafen.ui.settings.UIVersionUpdateCheck;
import com.tortafen.ui.vr.UIVoiceMain;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.FileUtility;
import com.tortafen.utility.HamiPurchaseAgent;
import com.tortafen.utility.PurchaseManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.velvalia.asr.HciCloudAsrApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class VRUtils {
	public static final String TAG = "VRManager";

	public final static boolean DEBUG = true;
	// VR ID
	public static final String HAMI_VR_ID = "NAVIKING_VR_BUY";

	/**
	 * Evaluated once, when the class initialises; a later change in AuthManager's version is not
	 * reflected. It decides whether CheckVRRecept shows its not-bought and offline dialogs.
	 */
	public static boolean FLAG_VR_IAP = (AuthManager.GetVersion() == 6 || AuthManager.GetVersion() == 3);
	/**
	 * Both refresh flags start true and are only ever set to true in this class, by NeedRefreshFav
	 * and NeedRefreshHistory; nothing here clears them.
	 */
	public static boolean mRefreshFav = true;
	public static boolean mRefreshHistory = true;
	/**
	 * Set when the external engine version is newer than the internal one, or by
	 * NeedUpdateInnerEngineFile. CheckVREntrance reads it to force a delete-and-copy, and the copy
	 * thread resets it to false before copying.
	 */
	private static boolean mNeedUpdateInnerEngineFile = false;

	public static boolean bWaveTTSEnabled = true;
	public static boolean FLAG_USING_VR_MUTE_NAVI_TTS = false;

	public static String[] vrCancel;

	/**
	 * Returns true when any one of seven build or device checks holds, and false only when all
	 * seven fail. Each check is evaluated every time, since all of them are computed before the
	 * single combined test.
	 */
	public static boolean IsNotShowVR(Context context) {
		boolean b = false;
		boolean bMarketStdVersion = AuthManager.CheckVersion(5);
		boolean bHamiPremium = AuthManager.CheckVersion(2);
		boolean bTwnVersion = AuthManager.CheckVersion(10)
				|| AuthManager.CheckVersion(9);
		boolean bAutonetVersion = DeviceHelper.IsAutonetPNDVersion(context);
		boolean bSamsungVersion = Device1License.isSamsungDevice(context)
				&& !Device1License.getSamsungVROpen();// 三星裝置未開放時關閉VR
		boolean bMioVersion = DeviceHelper.IsMIODevice(context) && DeviceHelper.IsMIOVersion(context);
		boolean bXiaoVersion = DeviceHelper.IsXiaoMiVersion(context);

		if (bMioVersion || bMarketStdVersion || bTwnVersion || bAutonetVersion || bSamsungVersion || bHamiPremium || bXiaoVersion)
			b = true;// 平台為 MIO or StdVersion 時為true;
		return b;
	}

	/**
	 * Packs bytes into 16-bit samples two at a time, low byte first, and pads an odd trailing byte
	 * with a zero high byte. For example {0x34, 0x12, 0x7F} gives len 2 and the samples {0x1234,
	 * 0x007F}. The final store always writes index len-1, so the input must hold at least one
	 * byte.
	 */
	public static short[] GetShortArray(byte[] byteData) {
		int len = (byteData.length + 1) / 2;
		short[] shortData = new short[len];

		int i = 0;
		// The loop fills every sample except the last, which is handled below because only the
		// last pair can be incomplete.
		for (; i < len - 1; i++) {
			shortData[i] = GetShort(new Byte[] { byteData[i * 2], byteData[i * 2 + 1] });
		}

		if (byteData.length % 2 == 0)
			shortData[i] = GetShort(new Byte[] { byteData[i * 2], byteData[i * 2 + 1] });
		else
			shortData[i] = GetShort(new Byte[] { byteData[i * 2], (byte) 0x0 });

		return shortData;
	}

	public static short GetShort(Byte[] bytes) {
		// bytes[1] is sign-extended before the shift, and bytes[0] is masked so that it cannot
		// smear sign bits into the high half; the cast then keeps the low 16 bits. For example
		// {0xFF, 0x80} gives 0x80FF, which is -32513.
		return (short) (bytes[1] << 8 | (bytes[0] & 0xff));
	}

	/**
	 * Performs a plain GET and returns the whole body with its lines joined and no separators, so
	 * the lines "12" and "34" come back as "1234". A malformed URL or any I/O failure is logged
	 * and the method returns the empty string, so callers cannot tell an error from an empty body.
	 */
	public static String GetRemoteTxt(String str) {
		HttpURLConnection conn = null;
		BufferedReader br = null;
		try {
			URL url = new URL(str);
			conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String inputLine;
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine);
			}
			return sb.toString();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return "";
	}

	/**
	 * Copies each engine library in FILE_GROUP8 from the external resource directory into the
	 * internal library directory and changes its file mode. FileUtility.Copy takes the destination
	 * first. The method returns false at the first missing source, and any libraries already
	 * copied stay in place.
	 */
	public static boolean SetupVrEngineFileToRAM(Activity activity) {
		for (String engineFileName : EngineFile.FILE_GROUP8) {
			String dstPath = DataDirectoryHelper.VR.getVRLibInnerDir(activity) + "/" + engineFileName;

			String srcPath = DataDirectoryHelper.VR.getVRLibExtResDir(activity) + "/" + engineFileName;

			File dstFile = new File(dstPath);
			File srcFile = new File(srcPath);

			if (!srcFile.exists()) {

				if (DEBUG) {
					Log.v(TAG, "Setup vr engine file , SDCARD File Not Found:" + srcFile.toString());

				}
				return false;
			}
			if (DEBUG) {
				Log.v(TAG, "Setup vr engine file , Copying , " + srcPath + " to " + dstPath);
			}
			FileUtility.Copy(dstPath, srcPath);
			FileUtility.ChangeFileMode(dstPath);
		}

		// The version file is copied only after every library has been copied.
		// CheckVREngineIsNewest reads this internal copy, so an interrupted copy leaves the old
		// internal version and a later call sees an update is still due.
		String extFilePath = DataDirectoryHelper.VR.getVRLibExtResDir(activity) + "/version";
		String innerFilePath = DataDirectoryHelper.VR.getVRLibInnerDir(activity) + "/version";

		FileUtility.Copy(innerFilePath, extFilePath);// 把版號記錄在InnerDir 之後內部確保數量以及版本記錄都位於同個目錄

		return true;

	}

	/**
	 * Returns true if any character in Data falls in U+3105 to U+3129 (the Bopomofo letters) or is
	 * one of the four listed spacing tone marks. The pattern is a literal, so the syntax-error
	 * branch only logs and leaves the result false.
	 */
	public static boolean IsItemContainsZhuyin(String Data) {
		Boolean foundMatch = false;
		try {
			Pattern Regex = Pattern.compile("[\u3105-\u3129\u02c7\u02cb\u02d9\u02ca]+", Pattern.UNICODE_CASE);
			Matcher RegexMatcher = Regex.matcher(Data);
			foundMatch = RegexMatcher.find();
		} catch (PatternSyntaxException ex) {
			// Syntax error in the regular expression
			ex.printStackTrace();
		}
		return foundMatch;
	}

	/**
	 * Accepts a name only if every character is a CJK unified ideograph in 0x4E00 to 0x9FBB, an
	 * ASCII letter or digit, a space, or one of - . ( ). A null name returns false and an empty
	 * name returns true. For example "A-1 (北)" passes, while "A_1" fails at the underscore.
	 */
	public static boolean checkContantNameCorrect(String ITEM_NAME) {
		boolean result = false;
		if (ITEM_NAME != null) {
			int len = ITEM_NAME.length();
			for (int i = 0; i < len; i++) {
				char item = ITEM_NAME.charAt(i);
				if (!(((item >= 0x4e00) && (item <= 0x9fbb)) || ((item >= '0') && (item <= '9')) || ((item >= 'A') && (item <= 'Z')) || ((item >= 'a') && (item <= 'z')) || (item == 0x20) || (item == '-') || (item == '.') || (item == '(') || (item == ')'))) { // 槽現在有支援ascii轉音，所以加上這個避免無謂訊息
					return false;
				}
			}
			result = true;
		}
		return result;
	}

	public static String fetchRealStr(String itemName) {
		// Returns the text between the first and second dots, so "x.name.y" gives "name". Null or
		// empty input gives the empty string; any other input must contain at least one dot,
		// because split then needs a second element.
		return (itemName != null && !itemName.equals("")) ? itemName.split("\\.")[1] : "";
	}

	public static void NeedRefreshFav() {
		mRefreshFav = true;
	}

	public static void NeedRefreshHistory() {
		mRefreshHistory = true;
	}

	public static boolean CheckNeedUpdateInnerEngineFile() {
		return mNeedUpdateInnerEngineFile;
	}

	public static void NeedUpdateInnerEngineFile() {
		mNeedUpdateInnerEngineFile = true;
	}

	/**
	 * The default overload runs the voice UI once the files are ready.
	 */
	public static void CheckVREntrance(final Activity activity, int activeGroup) {
		CheckVREntrance(activity, activeGroup, true);
	}

	/**
	 * Latched true once the voice screen has opened through CheckVREntrance. After that, later
	 * calls skip the file-existence checks; only a pending engine update can still force a copy.
	 */
	private static boolean bCheckVREntranceOK = false;
	/**
	 * Both layout IDs are static and are overwritten on every CheckVREntrance call.
	 * activeUpdatelayoutID is handed to UIVersionUpdateCheck when data must be downloaded.
	 */
	public static int activelayoutID = -1;
	public static int activeUpdatelayoutID = -1;

	/**
	 * Group 1 maps to the navigation menu with update target 3, group 3 maps to the navigation
	 * dialog with update target 2, and any other value maps to home with update target 0.
	 */
	public static void CheckVREntrance(final Activity activity, final int activeGroup, final boolean bExecuteVR) {
		switch (activeGroup) {
		case 1:
			activelayoutID = R.layout.navi_menu;
			activeUpdatelayoutID = 3;
			break;
		case 3: {
			activelayoutID = R.layout.navi_main_dialog;
			activeUpdatelayoutID = 2;
		}
			break;
		default: {
			activeUpdatelayoutID = 0;
			activelayoutID = R.layout.home;
		}
			break;
		}

		// 準備進度條用
		DialogInterface.OnCancelListener mProgreCancel = new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

			}
		};
		// Runs on the UI thread via runOnUiThread and stores the dialog in the static mProgress,
		// so mDismissProgress can close it from a later posted task.
		Runnable mShowProgress = new Runnable() {// 顯示VR環境設定中進度條
			public void run() {
				mProgress = ProgressDialog.show(activity, null, activity.getString(R.string.vr_file_setup), true, true, mProgreCancel);
			}
		};

		Runnable mDismissProgress = new Runnable() {// 關閉進度條
			public void run() {
				if (mProgress != null) {
					mProgress.dismiss();
					mProgress = null;
				}
			}
		};

		// With bExecuteVR, the voice controller receives the caller's group and the intro screen
		// opens unless the operate-hint setting equals 1, in which case the main voice screen
		// opens directly. Without bExecuteVR, the call only checks that the files exist and then
		// returns to home.
		Runnable mGoVoiceRunnable = new Runnable() {

			public void run() {
				if (bExecuteVR) {
					boolean isNeverShowAgain = (SettingsManager.getOperateHint() == 1) ? true : false;
					UIVoiceMain voiceControl = (UIVoiceMain)SceneManager.getController(R.layout.vr_main);
					voiceControl.setActiveUser(activeGroup);
					if (isNeverShowAgain) {
						SceneManager.setUIView(R.layout.vr_main);
					} else {
						SceneManager.setUIView(R.layout.vr_intro);
					}
					bCheckVREntranceOK = true;
				} else {//呼叫只是要確認VRData是否存在於SDCard
					SceneManager.setUIView(R.layout.home);
				}

			}
		};

		// 如果檔案版本不同
		if (!CheckVREngineIsNewest(activity)) {
			mNeedUpdateInnerEngineFile = true;
		}

		// Three outcomes follow. If the data and libraries are present and current, the voice UI
		// opens at once. If the data is present but the internal libraries are missing or stale, a
		// copy runs. If the external data is missing, the download-check screen opens.
		if (bCheckVREntranceOK || CheckVREngineDataExist(activity)) {
			if ((bCheckVREntranceOK || CheckVREngineInnerEngineDataExist(activity)) && !mNeedUpdateInnerEngineFile) {
				mGoVoiceRunnable.run();// 檢查到, 剁手指頭段落
			} else {
				if (mNeedUpdateInnerEngineFile) {
					// Stale internal libraries and their version file are removed before the copy,
					// so an old library never sits beside new ones.
					DeleteInnerLibFile(activity);// VR設定已有更新,將舊版複製進來的檔案刪除
				}
				// 先檢查可用空間是否足夠
				if (CheckAvailSpaceEnough()) {

					Thread thread = new Thread(new Runnable() {
						public void run() {
							// The flag is cleared before the copy rather than after. If the copy
							// fails, a later call sees equal versions only if the version file was
							// copied; otherwise CheckVREngineIsNewest sets the flag again.
							mNeedUpdateInnerEngineFile = false;// 開始複製檔案時,將外部已更新訊號消除
							activity.runOnUiThread(mShowProgress);
							if (SetupVrEngineFileToRAM(activity)) {// true 複製so完成
								activity.runOnUiThread(mGoVoiceRunnable);
							} else {// 複製SO檔至內部時發生錯誤
								Log.v("File", "複製SO檔到 內部發生錯誤");
							}
							// The dismiss task is posted after the go-voice task on the same UI
							// thread, so it runs after the scene switch. It also runs when the
							// copy fails.
							activity.runOnUiThread(mDismissProgress);
						}
					}, "VRCopyingFileThread");
					thread.start();
				} else {// 可用空間不足
					int avilSpace = FileUtility.GetRootAvailSpace();
					UIMessage ctrl = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
					ctrl.setMessageTitle(activity.getString(R.string.vr_voice_control));
					ctrl.setMessageBody(activity.getString(R.string.vr_txt_msg_available_space_not_enough_title));
					ctrl.setMessageBodyText(String.format(activity.getString(R.string.vr_txt_msg_available_space_not_enough), avilSpace));
					ctrl.show();
				}

			}
		} else {// 沒東西, 要去下載Data檔(這邊僅就sdcard中判斷)

			UIVersionUpdateCheck.setActiveGroup(activeUpdatelayoutID);// 檢查下載完成 回來要去哪裡用
			SceneManager.setUIView(R.layout.vr_check_download);
		}
	}

	/**
	 * Posted through mhandler rather than run directly, so the purchase callback does not touch
	 * the UI on its own thread.
	 */
	static Runnable showReDownloadBtn = new Runnable() {
		@Override
		public void run() {
			UIPurchaseDetail.showReDownloadBtn();
		}
	};

	private static Handler mhandler = null;

	/**
	 * Compares the integer versions in the external and internal version files. For example,
	 * external 5 against internal 4 returns false, which makes CheckVREntrance flag an update.
	 * Equal versions, or an internal version that is newer, return true.
	 */
	private static boolean CheckVREngineIsNewest(Activity activity) {
		String extFilePath = DataDirectoryHelper.VR.getVRLibExtResDir(activity) + "/version";
		String innerFilePath = DataDirectoryHelper.VR.getVRLibInnerDir(activity) + "/version";
		int extVer = Integer.valueOf(FileUtility.ReadTxtFileVersion(extFilePath));
		int innerVer = Integer.valueOf(FileUtility.ReadTxtFileVersion(innerFilePath));
		return extVer <= innerVer;
	}

	/**
	 * Deletes every file in the internal library directory whose name ends in ".so", in any letter
	 * case, and then deletes the internal version file, so the next version check no longer
	 * matches the old copy.
	 */
	private static void DeleteInnerLibFile(Activity activity) {

		// 取得內部儲存資料夾
		String innerDirPath = DataDirectoryHelper.VR.getVRLibInnerDir(activity) + "/";
		File mDir = new File(innerDirPath);

		class LibFileNameFilter implements FilenameFilter {
			public boolean accept(File dir, String name) {
				return (name == null) ? false : name.toLowerCase().endsWith(".so");// 所有目錄下附檔名為.so的檔案都刪除
			}
		}

		File[] libFile = mDir.listFiles(new LibFileNameFilter());
		for (File file : libFile) {
			file.delete();
			if (DEBUG) {
				Log.v("File", "Delete " + file.getAbsolutePath());
			}
		}

		File verFile = new File(innerDirPath + "version");// 記錄版本資訊的檔案
		if (verFile.exists())
			verFile.delete();
	}

	/**
	 * Ensures the temp folder under the user-data path exists and returns the clip's full path
	 * inside it. mkdir creates only that one last folder level.
	 */
	public static String GetDumpWavePath(String waveFileName) {
		String path = DataDirectoryHelper.GetNaviKingUserDataPath() + "temp/";
		DebugHelper.debugLog(TAG, "GetDumpWavePath:" + path);
		File f = new File(path);
		if (!f.exists()) {
			f.mkdir();
		}
		return path + waveFileName;
	}

	/**
	 * Each array is loaded once, from the activity's resources, the first time this nested class
	 * is used. GetRandomWavePath is then called with one of these arrays.
	 */
	static public class VoiceWaveFile {
		public static final String[] WAVES_01_INTRO = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_01);
		public static final String[] WAVES_02_ENTER_AGAIN = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_02_again);
		public static final String[] WAVES_02_WHERE_TO_GO = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_02_where);
		public static final String[] WAVES_02_WHERE_TO_GO_A = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_02_where_a1);
		public static final String[] WAVES_03_REPEAT_WHERE_TO_GO = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_03_repeat);
		public static final String[] WAVES_03_REPEAT_WHERE_TO_GO_LAST = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_03_repeat_last);
		public static final String[] WAVES_04_READY_TO_GO = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_04);
		public static final String[] WAVES_05_NO_MORE_CHOICE = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_05);
		public static final String[] WAVES_06_NO_RESULT = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_06_result);
		public static final String[] WAVES_06_NO_HOME = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_06_home);
		public static final String[] WAVES_06_NO_ADDR = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_06_addr);
		public static final String[] WAVES_07_TIME_OUT = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_07);
		public static final String[] WAVES_08_TIME_OUT2_LEAVE = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_08);
		public static final String[] WAVES_09_WRONG_ADD = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_09);
		public static final String[] WAVES_10_INSERT_GOAL = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_10);
		public static final String[] WAVES_11_REPLACE_GOAL = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_11);
		public static final String[] WAVES_12_GOAL_ALREADY_EXSIT = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_12);
		public static final String[] WAVES_13_HELP = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_13);
		public static final String[] WAVES_14_SORRY = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_14_15_16);
		public static final String[] WAVES_18_FAIL_RECACULATING = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_18);
		public static final String[] WAVES_19_CACULATING = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_19);
		public static final String[] WAVES_21_REPEAT_EXTEND = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_21);
		public static final String[] WAVES_22_REPEAT_REPLACE = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_22);
		public static final String[] WAVES_23_REPEAT_INSERT = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_23);
		public static final String[] WAVES_24_HOME = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_24);
		public static final String[] WAVES_25_LEAVE = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_25);
		public static final String[] WAVES_GAME = SceneManager.getActivity().getResources().getStringArray(R.array.vr_wave_game);

		/**
		 * Picks clip names at random until the native engine returns samples for one of them. The
		 * loop stops when samples are found, when the engine handle is 0, when the bin file is
		 * missing, or once every index has been picked at least once. It returns the last name
		 * picked even if no clip was found, and returns null only when the engine or file is
		 * unavailable. At least one path is needed, because nextInt(0) throws.
		 */
		public static String GetRandomWavePath(String... wavePaths) {
			String wavePath = null;
			short[] shortData = null;
			File f = new File(DataDirectoryHelper.VR.getVRDir(NaviKing.getInstance()) + "/" + "TalkWavFile.bin");

			int hWAV = WavNtvEngine.NewWAVEngine(f.getAbsolutePath());
			// 重複挑選, 直到挑到語音檔中存在的語音
			boolean[] tried = new boolean[wavePaths.length];
			int triedCount = 0;
			do {
				if (hWAV != 0 && f.exists()) {
					// A new Random is seeded with the current millisecond on each pass, so passes
					// within the same millisecond pick the same index again; triedCount only grows
					// when a new index comes up.
					int randIndex = new Random(System.currentTimeMillis()).nextInt(wavePaths.length);// 挑選第"0~n"的語音TTS
					wavePath = wavePaths[randIndex];
					if (!tried[randIndex]) {
						tried[randIndex] = true;
						triedCount++;
					}

					// Only the part before the first dot is sent to the engine, so "4_ready.wav"
					// is looked up as "4_ready".
					String fileNameOnly = wavePaths[randIndex].split("\\.")[0];

					shortData = WavNtvEngine.GetWAVResult1(hWAV, fileNameOnly.toCharArray());
				}
			} while (shortData == null && hWAV != 0 && f.exists() && triedCount < wavePaths.length);
			WavNtvEngine.DestroyWAVEngine(hWAV);
			return wavePath;
		}
	}

	/**
	 * Lists the files the voice feature needs, grouped by number. The groups in allFile live in
	 * the VR data directory. FILE_GROUP8 holds the native libraries, which live in the separate
	 * library directories and are checked on their own. FILE_GROUP3 is in neither list.
	 */
	static public class EngineFile {
		static String[] FILE_GROUP1 = { "POIAddr_Android.ein" };
		static String[] FILE_GROUP3 = { "TTS.0404.bin", "TTS.0409.bin" };
		static String[] FILE_GROUP4 = { "bin/Model/FAM1.bin", "bin/Model/FDAM.bin", "bin/Model/MTB.bin" };
		static String[] FILE_GROUP5 = { "VRMTO.bin" };
		static String[] FILE_GROUP6 = { "bin/POIAddr/H_Data_Addr.bin", "bin/POIAddr/H_lm2_POIAddr.bin", "bin/POIAddr/H_TreeLex_POIAddr.bin", "bin/POIAddr/H_WordPool_POIAddr.bin" };
		public static String[] FILE_GROUP7 = { "TalkWavFile.bin" };
		static String[] FILE_GROUP8 = { "libCBLexMgr.0404.so", "libCBSDKToolPro.so", "libCBVSRPro16k.so", "libCBVSRPro8k.so", "libCNaviPro.so", "libNBestNLP_Addr.so" };
		static String[] FILE_GROUP9 = { "VSRPro_Bilingual_8k.0404.bin", "VSRPro_Bilingual_16k.0404.bin" };
		static String[] FILE_GROUP10 = { "VRRoadJunc.bin" };
		static String[] FILE_GROUP11 = { "VRRoadUniq.bin" };
		static String[] FILE_GROUP12 = { "TurnWavFile.bin" };

		/**
		 * The order of additions sets the order of the fields in GetAllVrEngineDataVersion's
		 * output and the order of the existence checks.
		 */
		static ArrayList<String[]> allFile = new ArrayList<String[]>();
		static {
			allFile.clear();

			allFile.add(EngineFile.FILE_GROUP1);
			allFile.add(EngineFile.FILE_GROUP4);
			allFile.add(EngineFile.FILE_GROUP5);
			allFile.add(EngineFile.FILE_GROUP6);
			allFile.add(EngineFile.FILE_GROUP7);
			allFile.add(EngineFile.FILE_GROUP9);
			allFile.add(EngineFile.FILE_GROUP10);
			allFile.add(EngineFile.FILE_GROUP11);
			allFile.add(EngineFile.FILE_GROUP12);
		}
	}

	public static String GetAllVrEngineDataVersion(Activity activity) {
		return GetAllVrEngineDataVersion(activity, 0);
	}

	/**
	 * Builds a comma-separated version list with one field per group in allFile, plus the
	 * engine-library field inserted after group 7. That gives the order 1, 4, 5, 6, 7, engine, 9,
	 * 10, 11, 12: ten fields, with no comma after the last. A missing or unreadable file sets its
	 * group's field to group number times 1,000,000, so missing group 4 files give "4000000".
	 */
	public static String GetAllVrEngineDataVersion(Activity activity, int type) {

		String ver = "0";
		int verKind = 0;
		StringBuilder sb = new StringBuilder();

		for (String[] groups : EngineFile.allFile) {
			// Arrays compare by reference here, so each test only identifies which static group
			// array is being visited, not its contents.
			if (groups.equals(EngineFile.FILE_GROUP1)) {
				verKind = 1;
			} else if (groups.equals(EngineFile.FILE_GROUP3)) {
				verKind = 3;
			} else if (groups.equals(EngineFile.FILE_GROUP4)) {
				verKind = 4;
			} else if (groups.equals(EngineFile.FILE_GROUP5)) {
				verKind = 5;
			} else if (groups.equals(EngineFile.FILE_GROUP6)) {
				verKind = 6;
			} else if (groups.equals(EngineFile.FILE_GROUP7)) {
				verKind = 7;
			} else if (groups.equals(EngineFile.FILE_GROUP9)) {
				verKind = 9;
			} else if (groups.equals(EngineFile.FILE_GROUP10)) {
				verKind = 10;
			} else if (groups.equals(EngineFile.FILE_GROUP11)) {
				verKind = 11;
			} else if (groups.equals(EngineFile.FILE_GROUP12)) {
				verKind = 12;
			}
			// Reads the version from each file in turn, so a group with several files reports the
			// version of its last file. The first missing file replaces that with the placeholder
			// and stops.
			for (String filePath : groups) {
				filePath = DataDirectoryHelper.VR.getVRDir(activity) + "/" + filePath;
				File f = new File(filePath);
				if (!f.exists()) {
					ver = String.valueOf(1000000 * verKind);
					break;
				}
				try {
					ver = FileUtility.ReadVersion(filePath, type);
				} catch (IOException e) {
					e.printStackTrace();
					ver = String.valueOf(1000000 * verKind);
					break;
				}
			}
			sb.append(ver);

			// Group 12 is added last in allFile, so skipping the comma for it leaves no trailing
			// comma.
			if (verKind != 12) {
				sb.append(",");
			}

			// TalkWav 版本之後接著加入引擎(so)版本
			if (verKind == 7) {
				String filePath = DataDirectoryHelper.VR.getVRLibExtResDir(activity) + "/version";

				boolean bFoundEngine = false;
				// The engine field needs every library in FILE_GROUP8 plus the external version
				// file to exist; otherwise it becomes "8000000". bFoundEngine is reset to false at
				// the first missing library.
				for (String filePath2 : EngineFile.FILE_GROUP8) {
					filePath2 = DataDirectoryHelper.VR.getVRLibExtResDir(activity) + "/" + filePath2;
					File f = new File(filePath2);
					if (!f.exists()) {
						bFoundEngine = false;
						break;
					}
					bFoundEngine = true;
				}
				if (new File(filePath).exists() && bFoundEngine) {
					ver = FileUtility.ReadTxtFileVersion(filePath, type);
				} else {
					verKind = 8;
					ver = String.valueOf(8000000);
				}
				sb.append(ver + ",");
			}

		}

		return sb.toString();
	}

	/**
	 * Reads the version of the talk-wave bin. Any exception, including a non-numeric version
	 * string, gives 7000000, the same placeholder GetAllVrEngineDataVersion uses for group 7.
	 */
	public static long GetTalkWaveVersion() {
		long ver;
		String s = DataDirectoryHelper.VR.getVRDir(NaviKing.getInstance()) + "/" + "TalkWavFile.bin";
		try {
			ver = Long.parseLong(FileUtility.ReadVersion(s, 0));
		} catch (Exception e) {
			e.printStackTrace();
			ver = 7000000;
		}
		return ver;
	}

	/**
	 * Only for AuthManager version 3 and with an available active network, this queries the
	 * purchase agent using the stored transaction ID and receipt. Success marks the voice purchase
	 * done and shows the re-download button; a refund marks it refunded; failure does nothing.
	 */
	public static void CheckVRHasBuy(final Activity activity) {

		boolean isHamiPro = AuthManager.CheckVersion(3);
		boolean isNetworkOpened = true;

		Runnable saveRunnable = new Runnable() {
			public void run() {
				// The handler is created once, on whichever thread first runs this callback, and
				// stays bound to that thread's looper for all later posts.
				if (mhandler == null)
					mhandler = new Handler();

				mhandler.post(showReDownloadBtn);// 改用 post 執行, 避免從其他 thread 直接操作 UI
				PurchaseManager.SetPurchaseVRDone(NaviKing.getInstance());
			}
		};

		Runnable failRunnable = new Runnable() {
			public void run() {
			}
		};

		Runnable refundRunnable = new Runnable() {
			public void run() {
				PurchaseManager.SetPurchaseVRRefund(activity);
			}
		};

		if (isHamiPro) {
			ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo == null || !networkinfo.isAvailable()) {
				isNetworkOpened = false;
			}

			if (isNetworkOpened) {

				String tranID = SettingsManager.getVRPurchaseTransactionID();
				String tranRecept = SettingsManager.getVRPurchaseTransactionReceipt();

				HamiPurchaseAgent.queryPurchase(activity, false, tranID, tranRecept, saveRunnable, failRunnable, refundRunnable);
			}
		}
	}

	static final long TIME_ONE_DAY_MILLIS = 1440000L;
	/**
	 * The recheck interval is 14 × 1,440,000 = 20,160,000 ms.
	 */
	static final long TIME_LIMIT_DAY_MILLIS = TIME_ONE_DAY_MILLIS * 14;

	/**
	 * Rechecks a recorded purchase only for version 3, only when AuthManager reports the voice
	 * feature bought, only with a network, and only when more than TIME_LIMIT_DAY_MILLIS has
	 * passed since the last recorded check. A successful check stores the current time, which
	 * restarts the interval; a refund marks the purchase refunded.
	 */
	public static void CheckVRHasBeenRefund(final Activity activity) {

		final boolean bBuyVR = AuthManager.CheckVoiceNavi(activity);
		boolean isHamiPro = AuthManager.CheckVersion(3);
		boolean isNetworkOpened = true;

		Runnable saveRunnable = new Runnable() {
			public void run() {
				long current_time = System.currentTimeMillis();
				SettingsManager.setVRPurchaseCheckTime(current_time);// 紀錄本次檢查的時間點
			}
		};

		Runnable failRunnable = new Runnable() {
			public void run() {

			}
		};

		Runnable refundRunnable = new Runnable() {
			public void run() {
				PurchaseManager.SetPurchaseVRRefund(activity);
			}
		};

		if (isHamiPro) {
			if (bBuyVR) {

				SettingsManager.getVRPurchaseTime();
				long check_time = SettingsManager.getVRPurchaseCheckTime();
				long current_time = System.currentTimeMillis();
				ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkinfo = manager.getActiveNetworkInfo();
				if (networkinfo == null || !networkinfo.isAvailable()) {
					isNetworkOpened = false;
				}

				// For example, if the last check was 20,000,000 ms ago the query is skipped, and
				// at 20,200,000 ms it runs. A stored check time of 0 makes the first check run at
				// once.
				boolean isExpired = (current_time - check_time > TIME_LIMIT_DAY_MILLIS) ? true : false;

				if (isNetworkOpened && isExpired) {
					Log.v(TAG, "Check Refund - 過期進行檢查");
					String tranID = SettingsManager.getVRPurchaseTransactionID();
					String tranRecept = SettingsManager.getVRPurchaseTransactionReceipt();
					HamiPurchaseAgent.queryPurchase(activity, false, tranID, tranRecept, saveRunnable, failRunnable, refundRunnable);
				} else {
					Log.v(TAG, "Check Refund - 沒過期不進行檢查");
				}
			}
		}
	}

	/**
	 * For version 3 only, resumes the purchase identified by HAMI_VR_ID. Success chains into
	 * CheckVRHasBuy to confirm the purchase and save it. Failure, or having no network, shows a
	 * dialog only when FLAG_VR_IAP is false.
	 */
	public static void CheckVRRecept(final Activity activity) {
		Log.v(TAG, "CheckVRRecept()");
		boolean isHamiPro = AuthManager.CheckVersion(3);
		boolean isNetworkOpened = true;

		Runnable saveRunnable = new Runnable() {
			public void run() {
				CheckVRHasBuy(activity);
			}
		};

		Runnable failRunnable = new Runnable() {
			public void run() {
				if(!FLAG_VR_IAP)
				Utility.showNotBuyVrDialog();
				Log.v(TAG, " Check VR Recept fail !!");
			}
		};

		if (isHamiPro) {
			ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo == null || !networkinfo.isAvailable()) {
				isNetworkOpened = false;
			}
			Log.v(TAG, "CheckVRRecept() isNetworkOpened:" + isNetworkOpened);
			if (isNetworkOpened) {
				HamiPurchaseAgent.resumePurchase(activity, HAMI_VR_ID, saveRunnable, failRunnable);// VR
			} else if(!FLAG_VR_IAP){
				UIMessage msgDialog = new UIMessage(activity, 4);
				msgDialog.setMessageTitle(activity.getString(R.string.web_internet_name));
				msgDialog.setMessageBodyText(activity.getString(R.string.web_connecting_title) + "\n" + activity.getString(R.string.web_connecting_des), 17, 0);
				msgDialog.show();
			}
		}
	}

	/**
	 * Returns true only if every file in allFile exists under the VR data directory and every
	 * FILE_GROUP8 library exists in the external library directory. It stops at the first missing
	 * file, so a debug log shows only the first gap.
	 */
	public static boolean CheckVREngineDataExist(Activity activity) {
		boolean result = false;

		for (String[] groups : EngineFile.allFile) {
			for (String fileName : groups) {
				String filePath = DataDirectoryHelper.VR.getVRDir(activity) + "/" + fileName;
				File f = new File(filePath);
				if (!f.exists()) {
					if (DEBUG)
						Log.v(TAG, "VR File Checkd! Step.1 VRData : " + f.toString() + ", is not found!");

					return result;
				} else {
					if (DEBUG)
						Log.v(TAG, "VR File Checkd! Step.1 VRData : " + f.toString() + ", is found!");
				}

			}
		}
		for (String engineFileName : EngineFile.FILE_GROUP8) {
			String extFilePath = DataDirectoryHelper.VR.getVRLibExtResDir(activity) + "/" + engineFileName;
			File f = new File(extFilePath);
			if (!f.exists()) {
				if (DEBUG)
					Log.v(TAG, "VR File Checkd! Step.4 SDCARD SO FILE : " + f.toString() + ", is not found!");
				return result;
			} else {
				if (DEBUG)
					Log.v(TAG, "VR File Checkd! Step.4 SDCARD SO FILE : " + f.toString() + ", is found!");
			}
		}

		return true;
	}

	/**
	 * Returns true only if every FILE_GROUP8 library has been copied into the internal library
	 * directory. It does not look at the version file; CheckVREngineIsNewest handles that.
	 */
	public static boolean CheckVREngineInnerEngineDataExist(Activity activity) {
		boolean result = false;

		for (String engineFileName : EngineFile.FILE_GROUP8) {
			String filePath = DataDirectoryHelper.VR.getVRLibInnerDir(activity) + "/" + engineFileName;
			File f = new File(filePath);
			if (!f.exists()) {
				if (DEBUG)
					Log.v(TAG, "VR File Checkd! Step.3 INNER SO FILE : " + f.toString() + ", is not found!");
				return result;
			} else {
				if (DEBUG)
					Log.v(TAG, "VR File Checkd! Step.3 INNER SO FILE : " + f.toString() + ", is found!");
			}
		}

		result = true;

		return result;
	}

	/**
	 * Extracts one fixed clip from the talk-wave bin and writes its samples to a fixed
	 * external-storage path, two bytes per sample with the low byte first, matching the order
	 * GetShort reads. Nothing is written when the engine handle is 0, the bin is missing or the
	 * clip is not found.
	 */
	public static void SaveWaveFile() {
		String waveFile = "2_where_to_go9";
		String strWaveBin = DataDirectoryHelper.VR.getVRDir(NaviKing.getInstance()) + "/" + "TalkWavFile.bin";
		File f = new File(strWaveBin);

		int hWAV = WavNtvEngine.NewWAVEngine(f.getAbsolutePath());

		if (hWAV != 0 && f.exists()) {
			String fileNameOnly = waveFile.split("\\.")[0];
			short[] shortData = null;
			shortData = WavNtvEngine.GetWAVResult1(hWAV, fileNameOnly.toCharArray());
			if (shortData != null) {
				try {
					FileOutputStream fos = new FileOutputStream(new File("/sdcard/fromBin_" + fileNameOnly + ".wav"));
					byte[] buf = new byte[2];
					for (short s : shortData) {
						buf[1] = (byte) ((s >> 8) & 0xff);
						buf[0] = (byte) (s & 0xff);
						fos.write(buf);
					}
					fos.flush();
					fos.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		WavNtvEngine.DestroyWAVEngine(hWAV);
	}

	public static boolean CheckAvailSpaceEnough() {
		// The threshold 5 equals VR_LIB_NEED_FILE_SIZE and is in whatever unit GetRootAvailSpace
		// reports.
		return FileUtility.GetRootAvailSpace() >= 5;
	}

	/**
	 * Expects msg.obj to be the file name of a recording under the temp folder from
	 * GetDumpWavePath. If that file exists, a background thread uploads it through the given ASR
	 * API and then deletes it. Non-string or missing names, and missing files, are ignored. The
	 * try/catch covers only the setup on the calling thread, not the upload thread.
	 */
	public static void feedbackVoiceData(final Context context, Message msg, final HciCloudAsrApi hciCloundAsrActivity) {
		try {
			DebugHelper.debugLog(TAG, "feedbackVoiceData");
			if (msg != null && msg.obj != null) {
				String fileName = null;
				if (msg.obj instanceof String) {
					fileName = (String) msg.obj;
				}
				if (fileName != null) {
					DebugHelper.debugLog(TAG, "feedbackVoiceData:fileName_" + fileName);
					final String filePath = GetDumpWavePath(fileName);
					File file = new File(filePath);
					if (file.exists()) {
						DebugHelper.debugLog(TAG, "feedbackVoiceData:" + filePath);
						// 上傳錄音檔後刪除
						new Thread(new Runnable() {
							public void run() {
								DebugHelper.debugLog(TAG, "feedbackVoiceData - thread");
								if (filePath != null) {
									hciCloundAsrActivity.startUploadFileToHci(context, filePath);
									DebugHelper.debugLog(TAG, "feedbackVoiceData - uploadDone");
									FileApi.deleteFile(filePath);
								}
							}
						}).start();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by the progress runnables in CheckVREntrance; it is non-null only while the setup
	 * dialog is showing.
	 */
	private static ProgressDialog mProgress;

	// ActionTag TAGS
	public static final int TAG_VR = 0;
	public static final int TAG_VR_SDK = 1;
	public static final int TAG_VR_HANDLER = 2;
	// ACTIVE LIST FILE TYPE
	public static final int ACTIVE_LIST_TYPE_COMMAND = 0x0000;
	public static final int ACTIVE_LIST_TYPE_ADDRESS = 0x0001;
	public static final int ACTIVE_LIST_TYPE_POI = 0x0002;
	public static final int ACTIVE_LIST_TYPE_FAVORITE = 0x0003;
	public static final int ACTIVE_LIST_TYPE_CONTACTS = 0x0004;
	public static final int ACTIVE_LIST_TYPE_HISTORY = 0x0005;
	public static final int ACTIVE_LIST_TYPE_ROAD = 0x0006;
	public static final int ACTIVE_LIST_TYPE_CROSSROAD = 0x0007;

	// VR CMD STATUS
	public static final int VR_CMD_STATUS_RED = 0;
	public static final int VR_CMD_STATUS_BLUE = 1;

	// VR CMD TYPE
	public static final int VR_CMD_TYPE_START = 50;
	public static final int VR_CMD_TYPE_HOME = 51;
	public static final int VR_CMD_TYPE_CLOSE = 52;
	public static final int VR_CMD_TYPE_NAVI2HOME = 53;
	public static final int VR_CMD_TYPE_HELP = 54;
	public static final int VR_CMD_TYPE_BACK2NAVI = 55;
	public static final int VR_CMD_TYPE_CONFIRM = 56;
	public static final int VR_CMD_TYPE_DENY = 57;
	public static final int VR_CMD_TYPE_JOKE = 58;
	public static final int VR_CMD_TYPE_LIST1 = 59;
	public static final int VR_CMD_TYPE_LIST2 = 60;
	public static final int VR_CMD_TYPE_LIST3 = 61;
	public static final int VR_CMD_TYPE_GONEXT = 62;
	public static final int VR_CMD_TYPE_REINPUT = 63;
	public static final int VR_CMD_TYPE_BACK = 64;
	public static final int VR_CMD_TYPE_NAVI_EXTEND = 65;
	public static final int VR_CMD_TYPE_NAVI_REPLACE = 66;
	public static final int VR_CMD_TYPE_NAVI_MIDPOINT = 67;
	public static final int VR_CMD_TYPE_CANCEL = 68;
	public static final int VR_CMD_TYPE_NEW_YEAR = 69;
	public static final int VR_CMD_TYPE_END = 140;

	// Calculate ProcessState Message
	public static final int FOLLOW_INIT = 0x012D;
	public static final int FOLLOW_START_TTS = 0x012E;
	public static final int FOLLOW_START_VSR_RECOG = 0x012F;
	public static final int FOLLOW_START_CNAVIPRO_RECOG = 0x0130;

	public static final int VR_ADDRESS_CITY_ONLY_RULE_COUNT = 3; // VR地址規則==縣市, 鄉鎮, 路名有術語

	public static final int VR_ADDRESS_RULE_COUNT = 6;
	public static final int VR_ADDRESS_RULE_COUNT2 = 5;

	public static final int VR_XYNEARPOI_MAX_COUNT = 20000;// VR以目前地圖中心點向外圈選POI
	public static final int VR_LIB_NEED_FILE_SIZE = 5;// VR 需要的內外儲存可用空間大小(M)

	public static final int VR_TTS_MAX_COUNT = 2; // VR_SPEAK_MAX_COUNT最大內容次數
	public static final int VR_NBEST_NUMBER = 3;
	public static final int mCNPNBest = 20;
	public static final int VR_SPEAK_TTS_LIST_MAX_COUNT = 3;// VR一次詢問清單selection時播報下一組TTS的Item數量
	public static final int VR_VSR_REJECTION_DEFAULT_LEVEL = 8;// VR回饋真假判斷值預設強度
	public static final int VR_REC_TIMEOUT = 10 * 1000;// VR以10s為TimeOut時間
	/**
	 * Mutable copy of the rejection level; it starts equal to VR_VSR_REJECTION_DEFAULT_LEVEL.
	 */
	public static int VR_VSR_REJECTION_LEVEL = 8;

	public static final String VR_TAG_FAIL_TO_INIT_RECORDER_IN_VSR = "Fail to initialize recorder in Vsr recognizer!";

	public static boolean IS_VR_VOICE_THREAD_SLEEP_ENABLED = false;// 此變數決定是否在語音撥放後多等待一段時間
	public static long NEW_YEAR_LIMIT_VERSION = 7120116;
	/**
	 * These command-phrase arrays load from the current activity's resources when VRUtils itself
	 * initialises, so the first use of any member of this class needs SceneManager.getActivity()
	 * to be non-null.
	 */
	public static String[] vrHome = SceneManager.getActivity().getResources().getStringArray(R.array.vr_home);
	public static String[] vrClose = SceneManager.getActivity().getResources().getStringArray(R.array.vr_close);
	public static String[] vrNaviHome = SceneManager.getActivity().getResources().getStringArray(R.array.vr_navi_home);
	public static String[] vrHelp = SceneManager.getActivity().getResources().getStringArray(R.array.vr_help);
	public static String[] vrBackToNavi = SceneManager.getActivity().getResources().getStringArray(R.array.vr_back_to_navi);
	public static String[] vrConfirm = SceneManager.getActivity().getResources().getStringArray(R.array.vr_confirm);
	public static String[] vrDeny = SceneManager.getActivity().getResources().getStringArray(R.array.vr_deny);
	public static String[] vrJoke = SceneManager.getActivity().getResources().getStringArray(R.array.vr_joke);
	public static String[] vrList1 = SceneManager.getActivity().getResources().getStringArray(R.array.vr_list1);
	public static String[] vrList2 = SceneManager.getActivity().getResources().getStringArray(R.array.vr_list2);
	public static String[] vrList3 = SceneManager.getActivity().getResources().getStringArray(R.array.vr_list3);
	public static String[] vrGoNext = SceneManager.getActivity().getResources().getStringArray(R.array.vr_go_next);
	public static String[] vrReInput = SceneManager.getActivity().getResources().getStringArray(R.array.vr_reinput);
	public static String[] vrNaviExtend = SceneManager.getActivity().getResources().getStringArray(R.array.vr_navi_extend);
	public static String[] vrNaviReplace = SceneManager.getActivity().getResources().getStringArray(R.array.vr_navi_replace);
	public static String[] vrNaviReplaceOnly = SceneManager.getActivity().getResources().getStringArray(R.array.vr_navi_replace_only);
	public static String[] vrNaviMidPoint = SceneManager.getActivity().getResources().getStringArray(R.array.vr_navi_mid_point);

	public static final int VR_GPS_DIALOG_RETURN_LAYOUT = R.layout.vr_main;// 無GPS訊號情況,VR結束時回傳的layout
	public static final int VR_GPS_DIALOG_RETURN_IS_OK_LAYOUT = R.layout.vr_main; // 無GPS訊號情況, 但按鈕解除後, VR結束時回傳的layout

}
