package com.tortafen;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tortafen.jni.KwnEngine;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviHandler;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.TargetManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.NaviJniLib;
import com.tortafen.navi.jni.StrDrawInfo;
import com.tortafen.sms.SMSService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.navi.GPSSearchDialog;
import com.tortafen.ui.navi.MyMapView;
import com.tortafen.ui.navi.NaviPaint;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.prefs.AdChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Host of the scenes (UIControl screens that SceneManager switches inside R.id.framelayout). It
 * owns the engine managers and the handler that carries the engine's messages to the scenes.
 */
public class NaviKing extends Activity {
	public static final String TAG = "NaviKing";
	public static boolean DEBUG = DebugHelper.isDebugEnabled();

	public static final int SDKVersion = Build.VERSION.SDK_INT;
	public static final ViewGroup.LayoutParams DEF_FRAME_LAYOUTPARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	public static PathManager pathManager;
	public static NaviManager naviManager;
	public static TargetManager targetManager;
	public static LocationEngine locationEngine;

	public static GPSSearchDialog gpsSearchDialog;
	/** The dialog that UIMessage.showDialog hands to showDialog(1). */
	public static UIMessage msgDialog;

	public static boolean isCustomLangVoice = false;
	public static int nPhoneState = TelephonyManager.CALL_STATE_IDLE;
	public static boolean isNaviKingOn = false;

	private static NaviKing instance;
	private static NaviHandler naviHandler;
	private static MyMapView naviView;
	private static boolean libraryLoaded;

	private static final int REQUEST_GPS_SETTINGS = 1001;
	private static final int REQUEST_BLUETOOTH_SETTINGS = 1002;

	private boolean forceKillProcess = false;
	private int promptLayoutId;
	private boolean promptVoice;

	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			nPhoneState = state;
		}
	};

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
			LocationEngine.postMessage(new int[] { screenOn ? LocationEngine.MSG_OPEN_GPS_ON_SCREEN_ON
					: LocationEngine.MSG_CLOSE_GPS_ON_SCREEN_OFF });
		}
	};

	public static NaviKing getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		isNaviKingOn = true;
		setContentView(R.layout.main);

		naviHandler = new SceneHandler();
		if (LoadLibrary(this)) {
			NaviEngine.init(DataDirectoryHelper.GetNaviKingDataPath());
		}
		// NaviManager reads pathManager and targetManager in its constructor, so they come first.
		pathManager = new PathManager();
		targetManager = new TargetManager(this);
		naviManager = new NaviManager(this);
		locationEngine = new LocationEngine(this, "LocationEngine");
		locationEngine.start();
		loadSettings(false);

		// The info web services send this device's header: the stored registration, else the demo one.
		AuthManager.SettingHeader(this, AuthManager.GetHardwareId(this),
				getSharedPreferences("RegistrationData", 0).contains("strAuthNumber") ? AuthManager.HEADER_NORMAL2 : AuthManager.HEADER_DEMO);
		GotchaDataManager.init(this);
		// Self and the friends of the last session come back from the stored list.
		GotchaDataManager.initGotchaFromPreference(this);
		// The ad windows that home's art, the theme row and the voice ads read are fetched once a start.
		AdChecker.loadAndDispatchAd(this);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		if (SDKVersion >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(screenReceiver, screenFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(screenReceiver, screenFilter);
		}

		SceneManager.init(this);
		SceneManager.setUIView(R.layout.home);
		// Started by an app SMS while the app was closed: the service acts on it now.
		if (getIntent().getBooleanExtra("isSMS", false)) {
			startService(new Intent(getIntent()).setClass(this, SMSService.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocationEngine.postMessage(new int[] { LocationEngine.MSG_OPEN_GPS_ON_RESUME });
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocationEngine.postMessage(new int[] { LocationEngine.MSG_CLOSE_GPS_ON_PAUSE });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isNaviKingOn = false;
		unregisterReceiver(screenReceiver);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		if (instance == this) {
			instance = null;
			naviView = null;
			// The engine this screen started ends with it; the next onCreate starts its own.
			LocationEngine.quit();
		}
		if (forceKillProcess) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Keys go to the scene on top first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		UIControl ctrl = currentScene();
		if (ctrl != null && ctrl.onKeyPressed(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The scenes get views inflated for the new configuration; the one on top is shown again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (SceneManager.getControllers() == null) {
			return;
		}
		for (UIControl ctrl : SceneManager.getControllers().values()) {
			if (ctrl != null) {
				ctrl.rotate();
			}
		}
		SceneManager.inflateLayout(this, SceneManager.getControllers());
		UIControl ctrl = currentScene();
		if (ctrl != null && !(ctrl instanceof SceneManager.ActivityScene)) {
			ctrl.display();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
			return msgDialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Back from the system's location or Bluetooth settings: a destination kept by the prompt is
	 * navigated to once the receiver is on, otherwise the scene that asked comes back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_GPS_SETTINGS && requestCode != REQUEST_BLUETOOTH_SETTINGS) {
			return;
		}
		boolean on = requestCode == REQUEST_GPS_SETTINGS ? NaviKingUtils.CheckGPSOpen(this)
				: com.tortafen.navi.BluetoothManager.CheckBTOn();
		SharedPreferences pref = getSharedPreferences("GpsPrompt", Context.MODE_PRIVATE);
		if (on && pref.contains("mPOIName")) {
			naviManager.GoNaviPrepare(pref.getFloat("poiLat", 0), pref.getFloat("poiLon", 0),
					pref.getString("mPOIName", ""), pref.getInt("roadId", 0), promptVoice);
		} else if (promptLayoutId != 0) {
			SceneManager.setUIView(promptLayoutId);
		}
		pref.edit().clear().commit();
	}

	private static UIControl currentScene() {
		if (SceneManager.getControllers() == null || SceneManager.getVirtualViewLayoutResId() == -1) {
			return null;
		}
		return SceneManager.getController(SceneManager.getVirtualViewLayoutResId());
	}

	/**
	 * The engine's messages: 10000 brings the guidance drawing info, 25550 a new map frame, 25553
	 * the city under a dragged map, 25569 the result of a routing request and 25570 a picked POI;
	 * the scene on top gets the rest.
	 */
	private static class SceneHandler extends NaviHandler {
		@Override
		public void handleMessage(Message msg) {
			NaviPaint paint = naviManager != null ? naviManager.g_pCarNaviPaint : null;
			switch (msg.what) {
				case 10000:
					NaviPaint.strDrawInfo = (StrDrawInfo) msg.obj;
					if (paint != null) {
						paint.UpdateDrawInfo();
					}
					if (naviView != null) {
						naviView.postInvalidate();
					}
					break;
				case 25550:
					if (naviView != null) {
						naviView.postInvalidate();
					}
					break;
				case 25553:
					toScene(Message.obtain(null, 25, msg.obj));
					break;
				case 25569:
					if (naviManager != null) {
						naviManager.getRoutingResultCallBack(msg.arg1);
					}
					break;
				case 25570:
					toScene(Message.obtain(null, 26, msg.obj));
					break;
				case 1:
					// Waypoint 10 is the destination.
					if (msg.arg2 == 10 && paint != null) {
						paint.OnArriveTarget();
					}
					if (naviView != null) {
						naviView.postMessage(msg);
					}
					break;
				default:
					toScene(msg);
					break;
			}
			super.handleMessage(msg);
		}

		private void toScene(Message msg) {
			UIControl ctrl = currentScene();
			if (ctrl != null) {
				ctrl.postMessage(msg);
			}
		}
	}

	public static Handler GetNaviHandler() {
		return naviHandler;
	}

	public static void postMessage(int what, int arg1, int arg2) {
		if (naviHandler != null) {
			naviHandler.sendMessage(naviHandler.obtainMessage(what, arg1, arg2));
		}
	}

	/**
	 * what, then arg1 and arg2 where given, as LocationEngine.postMessage takes them.
	 */
	public static void postMessage(int[] args) {
		postMessage(args[0], args.length > 1 ? args[1] : 0, args.length > 2 ? args[2] : 0);
	}

	/**
	 * The map view that the engine draws into; made once the host exists.
	 */
	public static MyMapView getNaviView() {
		if (naviView == null && instance != null) {
			naviView = new MyMapView(instance);
		}
		return naviView;
	}

	/**
	 * Loads the engine's native libraries, which their facades load when they are first used.
	 */
	public static boolean LoadLibrary(Context context) {
		if (!libraryLoaded) {
			try {
				Class.forName(NaviJniLib.class.getName());
				Class.forName(KwnEngine.class.getName());
				libraryLoaded = true;
			} catch (Throwable e) {
				Log.e(TAG, "LoadLibrary failed", e);
			}
		}
		return libraryLoaded;
	}

	/**
	 * Applies the stored settings to the engine; after a factory reset they are the defaults.
	 */
	public void loadSettings(boolean afterReset) {
		Log.i(TAG, "loadSettings(" + afterReset + ")");
		isCustomLangVoice = SettingsManager.getLangVoice() == SettingsManager.LANG_VOICE_CUSTOM1;
		NaviEngine.SetMapStyle(SettingsManager.getMapStyle());
		NaviEngine.setmapcolor(SettingsManager.getMapDay());
		NaviEngine.setroutemode(SettingsManager.getRouteMethod());
		NaviEngine.SetMapDisplayMode(SettingsManager.getDisplayMode());
		NaviEngine.setlangvoice(GetRealLangVoiceIndex());
	}

	/**
	 * The custom voice plays its own recordings over the Mandarin guidance.
	 */
	public static int GetRealLangVoiceIndex() {
		int voice = SettingsManager.getLangVoice();
		return voice == SettingsManager.LANG_VOICE_CUSTOM1 ? SettingsManager.LANG_VOICE_MANDARIN : voice;
	}

	public static int getSDKVersion() {
		return SDKVersion;
	}

	public static int getOrientation() {
		return instance != null ? instance.getResources().getConfiguration().orientation
				: Configuration.ORIENTATION_UNDEFINED;
	}

	/** Bluetooth GPS needs the Bluetooth API of Android 2.0 (SDK 5). */
	public static boolean CheckBluetoothSDKVersion() {
		return SDKVersion >= Build.VERSION_CODES.ECLAIR;
	}

	public static boolean IsSupportPhoneFeature() {
		return instance != null
				&& instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static void startAlwaysOn() {
		setKeepScreenOn(true);
	}

	public static void endAlwaysOn() {
		setKeepScreenOn(false);
	}

	private static void setKeepScreenOn(final boolean on) {
		final NaviKing host = instance;
		if (host == null) {
			return;
		}
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (on) {
					host.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					host.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	/**
	 * Home is a screen of its own now; its scene opens it.
	 */
	public static void showUIHome(Activity activity) {
		SceneManager.setUIView(R.layout.home);
	}

	/**
	 * Writes the current position to the nowloc file, the fallback LocationEngine reads when the
	 * stored position is missing.
	 */
	public static void syncCurrPosToNowLoc() {
		try {
			File f = new File(DataDirectoryHelper.GetNaviKingDataPath() + "nowloc");
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(f), "BIG5");
			try {
				writer.write(LocationEngine.currPos.Updatetime + "," + LocationEngine.currPos.Lon + ","
						+ LocationEngine.currPos.Lat + "\n");
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String GetMarketPackageName(Activity activity) {
		return "market://details?id=" + activity.getPackageName();
	}

	public static String GetMarketAPPPackageName(Activity activity) {
		return "market://search?q=pname:" + activity.getPackageName();
	}

	public void setForceKillProcess(boolean force) {
		forceKillProcess = force;
	}

	/**
	 * Leaving from the disclaimer or the registration: GPS is closed and the process ends.
	 */
	public void closeSystemGPSAndProcess() {
		LocationEngine.postMessage(new int[] { LocationEngine.MSG_CLOSE_GPS_ON_STOP });
		setForceKillProcess(true);
		finish();
	}

	/**
	 * The name of a POI sub-category from its four-digit code, as listed in the Near_Category
	 * file (number, title, image, name, POI class on each line).
	 */
	public String getSubCategoryName(String code4) {
		File f = new File(DataDirectoryHelper.GetNaviKingDataPath() + "Near_Category");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "BIG5"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] category = line.split(" ");
					if (category.length > 4 && category[4].startsWith(code4)) {
						return category[3];
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void showGPSSettingsPrompt(Activity activity, int layoutId) {
		showGPSSettingsPrompt(activity, layoutId, false);
	}

	public void showGPSSettingsPrompt(Activity activity, int layoutId, boolean bVoice) {
		showSettingsPrompt(activity, layoutId, bVoice, R.string.gps_not_open, R.string.gps_not_open_desc,
				Settings.ACTION_LOCATION_SOURCE_SETTINGS, REQUEST_GPS_SETTINGS);
	}

	public void showBluetoothSettingsPrompt(Activity activity, int layoutId) {
		showSettingsPrompt(activity, layoutId, false, R.string.bluetooth_not_open,
				R.string.bluetooth_not_open_desc, Settings.ACTION_BLUETOOTH_SETTINGS, REQUEST_BLUETOOTH_SETTINGS);
	}

	private void showSettingsPrompt(final Activity activity, final int layoutId, boolean bVoice, int titleRes,
			int bodyRes, final String settingsAction, final int requestCode) {
		promptLayoutId = layoutId;
		promptVoice = bVoice;
		final UIMessage dialog = new UIMessage(activity, UIMessage.DIALOG_CONFIRM_CANCEL, bVoice);
		dialog.setMessageTitle(activity.getString(titleRes));
		dialog.setMessageBody(activity.getString(bodyRes));
		dialog.setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.startActivityForResult(new Intent(settingsAction), requestCode);
			}
		});
		dialog.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getSharedPreferences("GpsPrompt", Context.MODE_PRIVATE).edit().clear().commit();
				SceneManager.setUIView(layoutId);
			}
		});
		dialog.show();
	}
}
