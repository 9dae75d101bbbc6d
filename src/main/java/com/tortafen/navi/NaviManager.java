/*
 * Coordinates one navigation session. It holds the session flags (navi type, guide mode, start
 * type, status and emulator mode), turns a chosen destination into target entries, settles a start
 * point from the current location or a dialog, and asks the path manager to plan a route.
 * GoNaviPrepareCheck runs the license checks and the GPS or Bluetooth checks, then calls
 * GoNaviPrepare, which can add the destination and call GoNavi, which sets the start and calls
 * doRouting. The planner reports back through getRoutingResultCallBack, which either starts
 * guidance or undoes the session through StopRouting. Camera and TMC worker threads are started
 * and stopped alongside guidance.
 */
package com.tortafen.navi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.NaviJniLib;
import com.tortafen.receiver.apkCaller;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.navi.CCTVTMCThread;
import com.tortafen.ui.navi.DestOptionDialog;
import com.tortafen.ui.navi.GPSSearchDialog;
import com.tortafen.ui.navi.MyMapView;
import com.tortafen.ui.navi.NaviPaint;
import com.tortafen.ui.navi.RoutingPathDialog;
import com.tortafen.ui.navi.UICarNavigation;
import com.tortafen.ui.navi.WalkGuidePaint;
import com.tortafen.ui.vr.UIVoiceHint;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.TargetBackupHelper;

public class NaviManager {
	
	private static final String TAG = "NaviManager";
	
	/** 最後位置有效時間(ms) */
	private static final int LOCATION_REFRESH_TIME = 60000;
	
	// State
	/** 未設定 */
	public static final int NO_SETTING = 0;
	/** 逐向導航 */
	public static final int TURN_BY_TURN = 1;
	/** 模擬導航 */
	public static final int SIMULATOR = 2;
	
	// 顯示模式
	/** 路徑模式 */
	public static final int NAVI_GUIDE = 0;
	/** 車輛定位模式 */
	public static final int NAVI_MAP = 1;
	
	// Guide Mode / Start Type
	/** 尚未導航或模擬狀態 */
	public static final int NO_GUIDE = 0;
	/** GPS定位 */
	public static final int GPS_MEASURE = 1;
	/** 基地台定位 */
	public static final int CELL_ID_MEASURE = 2;
	/** Wi-Fi定位 */
	public static final int WIFI_MEASURE = 3;
	/** 使用最後位置 */
	public static final int LAST_POSITION = 4;
	/** 使用者選取起點 */
	public static final int USER_SELECTED = 5;
	
	// Emulator Mode
	public static final int EMULATOR_RUNNING = 0;
	public static final int EMULATOR_STOP = 1;
	public static final int EMULATOR_PAUSE = 2;
	
	/**
	 * StopRouting and GoRoutingGuide switch only on 0 and 1, so any other value skips their
	 * type-specific work; the routing callback only tells 0 apart from everything else.
	 */
	public int g_NaviType; // 路徑預設導航型態
	public boolean g_NaviGuide = false; // 狀態: 導航中
	public boolean g_bFreeNavi = false; // 狀態: 自由導航
	public boolean g_NaviStatusBack = false; // 顯示從路線壹覽畫面回來
	/**
	 * NAVI_GUIDE and NAVI_MAP are also stored here, and they share the values 0 and 1 with
	 * NO_SETTING and TURN_BY_TURN; setNaviStatus(NAVI_GUIDE) therefore stores the same 0 that the
	 * NO_SETTING checks look for.
	 */
	public int g_NaviStatus = TURN_BY_TURN; // 狀態: Navi Status
	public int g_StartType = NO_SETTING; // 狀態: Start Type
	public boolean g_bMapReady = false; // 狀態: 初始完成
	public int g_PassWayPoint = 0; // 狀態: 通過的WayPoint
	/**
	 * The constants compared here come from several groups that share numbers: GPS_MEASURE,
	 * NAVI_MAP and TURN_BY_TURN are all 1, so after the callback calls setGuideMode(TURN_BY_TURN),
	 * the NAVI_MAP test in GoRoutingGuide is true.
	 */
	public int g_GuideMode = 0; // 狀態: Guide Mode
	public int g_EmulatorMode = EMULATOR_STOP; // 狀態: 模擬狀態(執行、暫停或停止)
	
	/**
	 * GoRoutingGuide keeps at most one of the two paint objects and drops the other; StopRouting
	 * drops both.
	 */
	public NaviPaint g_pCarNaviPaint = null;
	public WalkGuidePaint g_WalkGuidePaint = null;

	private Context context;
	
	private TargetManager targetMgr;
	private PathManager pathMgr;


	/**
	 * Reads pathManager and targetManager from NaviKing's static fields, so those must be assigned
	 * before construction; otherwise pathMgr and targetMgr stay null.
	 */
	public NaviManager(Context _context) {
		context = _context;
		setNaviType(SettingsManager.getDefaultNavi());
		
		pathMgr = NaviKing.pathManager;
		targetMgr = NaviKing.targetManager;
	}
	
	/**
	 * 是否處在導航狀態(包含暫停)
	 */
	public boolean IsInNaviMode()
	{
		// The status part is false only for 1; for example, NAVI_GUIDE (0) alone counts as
		// navigation, while NAVI_MAP (1) with g_NaviGuide false does not.
		return g_NaviStatus != TURN_BY_TURN || g_NaviGuide;
	}
	
	/**
	 * 開始執行CCTV服務： 收取CAMERA與上傳TMC
	 */
	public void StartCCTVService() {
		// Runs only when CCTV is supported and one of these holds: status is 0 (NO_SETTING, also
		// NAVI_GUIDE), guidance is on, or the user came back from the route overview.
		if (RoutingPathDialog.SupportCCTV() && (g_NaviStatus == NO_SETTING || g_NaviGuide || g_NaviStatusBack)) {
			
			// Each worker starts only if it is not already present, so repeated calls do not
			// duplicate threads.
			if (pathMgr.HasGetCameraInfoThread() == false) {
				pathMgr.GetCameraInfo(0);
			}
			// 上傳TMC
			if (threadUploadTMC == null) {
				threadUploadTMC = new UploadTMCThread();
				threadUploadTMC.start();
			}
			// 收取TMC
			if(threadGetCCTV == null && RoutingPathDialog.SupportCCTVTMC()) {
				threadGetCCTV = new CCTVTMCThread();
				threadGetCCTV.setPriority(Thread.MIN_PRIORITY); // default: Thread.NORM_PRIORITY
				threadGetCCTV.start();
			}
		}
	}


	/**
	 * StopCCTVService nulls these handles, which is what lets StartCCTVService create fresh
	 * threads on its next call.
	 */
	public CCTVTMCThread threadGetCCTV;
	public UploadTMCThread threadUploadTMC;
	public void StopCCTVService() {
		//1. 終止Get Camera Thread
		pathMgr.StopGetCameraInfo();
		
		//2. 將上傳TMC Thread結束
		if (threadUploadTMC != null) {
			threadUploadTMC.Quit();
			threadUploadTMC = null;
		}
		
		//3. 終止CCTV TMC
		if (threadGetCCTV != null) {
			threadGetCCTV.Quit();
			threadGetCCTV = null;
		}
	}
	
	
	/**
	 * 停止導航時清除資料
	 * @param bTargetClear 是否將目的地清除
	 */
	public void StopRouting(boolean bTargetClear) {
		// Resets waypoint progress, notifies external callers, runs the type-specific cleanup,
		// asks the location engine to close the navigation GPS, drops both paint objects and
		// clears the path data. bTargetClear decides whether the destination is cleared too. It
		// ends by clearing the back-from-overview flag and free navigation, so the next GoNavi
		// starts from reset flags.
		Log.i(TAG, "StopRouting...");
		
		g_PassWayPoint = 0;

		NaviPaint.ClearApkCallerData();
		
		//其他APP CallMessage...
		apkCaller.SendStatusMessage(10);
		
		switch (g_NaviType) {
		case 0:
			// Type 0 cleanup tears down the path manager's bus engines and resets the map view's
			// start, end and pass points 1 and 2 to (0, 0).
			pathMgr.DestroyBusEngines();
			
			MyMapView.setStartPoint(0, 0);
			MyMapView.setEndPoint(0, 0);
			MyMapView.setPassPoint(1, 0, 0);
			MyMapView.setPassPoint(2, 0, 0);

			break;
		case 1:
			//中止模擬定位
			if (g_GuideMode == SIMULATOR)
				g_EmulatorMode = EMULATOR_STOP;
			
			StopCCTVService(); // 關閉 CCTV
			
			//切回車輛定位模式
			if (g_GuideMode != NO_GUIDE)
				MyMapView.setmapmode(NAVI_MAP);
			
			// The line above has just set EMULATOR_STOP for a simulator session, so this test
			// reduces to three conditions: simulator mode, a start not picked by the user, and no
			// routing failure recorded by NaviHandler.
			if (g_GuideMode == SIMULATOR && g_EmulatorMode == EMULATOR_STOP && g_StartType != USER_SELECTED && !NaviHandler.bRoutingFailed) {
				NaviEngine.stopSimulat();
				NaviHandler.bRoutingFailed = false;
			}

			// This runs for every type 1 session, simulator or not, before the engine's routing is
			// stopped and its marks are cleared.
			NaviEngine.ShilftNaviThread((byte) 0); // 中止模擬Routing
			NaviEngine.StopRouting();
			NaviEngine.ClearAllMarkPt();

			MyMapView.setStartPoint(0, 0);
			MyMapView.setEndPoint(0, 0);
			MyMapView.setPassPoint(1, 0, 0);
			MyMapView.setPassPoint(2, 0, 0);
			break;
		}

		// Both types reach this step after their type-specific cleanup.
		LocationEngine.postMessage(new int[] { LocationEngine.MSG_CLOSE_GPS, LocationEngine.NAVI_GPS });
		
		if (g_pCarNaviPaint != null) {
			g_pCarNaviPaint = null;
		}
		if (g_WalkGuidePaint != null) {
			g_WalkGuidePaint = null;
		}
			
		// The routing callback's failure path passes true here. GoNavi and CallSimulator pass
		// false, which keeps the destination for the next plan.
		pathMgr.ClearRoutingData(bTargetClear);
		
		//導航狀態回復初始的狀況
		g_NaviStatusBack = false;
		setFreeNavi(false);

	}
	
	/**
	 * 路徑規劃完成後，啟動相關設定與畫面變動
	 */
	public void GoRoutingGuide()
	{
		// Prepares the display once a route exists. Type 0 swaps in a walking guide paint. Type 1
		// applies the saved display mode and swaps in a car paint sized to the current
		// orientation. It then either recenters on the car (guide mode 1) or starts the simulator,
		// and finally starts CCTV and calls NaviKing.startAlwaysOn.
		Log.i(TAG, "GoRoutingGuide()");
		
		switch (g_NaviType) {
		case 0:
			if (g_pCarNaviPaint != null) {
				g_pCarNaviPaint = null;
			}
			if (g_WalkGuidePaint == null) {
				g_WalkGuidePaint = new WalkGuidePaint(context);
			}
			if (g_WalkGuidePaint != null) {
				g_WalkGuidePaint.StartGuide(1);
			}
			
			// NAVI_GUIDE is 0, the same value as NO_SETTING, which StartCCTVService and the
			// routing callback test for.
			setNaviStatus(NAVI_GUIDE);
			break;
		case 1:
			NaviEngine.SetMapDisplayMode(SettingsManager.getDisplayMode());
			
			if (g_WalkGuidePaint != null) {
				g_WalkGuidePaint = null;
			}
			if (g_pCarNaviPaint == null) {
				g_pCarNaviPaint = new NaviPaint(context);
				g_pCarNaviPaint.UpdateScreenMode(context.getResources().getConfiguration().orientation);
			}
			
			if(g_GuideMode == NAVI_MAP) {
				NaviEngine.BackToCarPosition();
				if(targetMgr.DestAvailable() && !g_bFreeNavi) { // 有目的地
				}
			} else if (g_GuideMode == SIMULATOR) {
				// The emulator flag is set to running before the engine is sent CM_SET_SIM_START.
				g_EmulatorMode = EMULATOR_RUNNING;			
				NaviEngine.SetCallMsg(NaviJniLib.CM_SET_SIM_START);
			}
			
			setNaviStatus(NAVI_GUIDE);
			// This must come after setNaviStatus(NAVI_GUIDE) so that the status test inside
			// StartCCTVService passes.
			StartCCTVService(); // 開啟 CCTV
			
			NaviKing.startAlwaysOn();
			
			break;
		}		
	}
	
	/*
	 * 啟動模擬取起點
	 * */
	public boolean CallSimulator() {
		// Asks whether to simulate from the chosen start. Confirming stops the current route,
		// keeps the destination and plans again; declining drops the start and resets the start
		// type to NO_SETTING. It returns true at once, and the outcome arrives only through the
		// button listeners.
		final UIMessage msgDlg = new UIMessage(context);
		msgDlg.setMessageTitle(context.getString(R.string.navi_set_start));
		msgDlg.setMessageBody(context.getString(R.string.navi_start_simulator));
		msgDlg.setMessageBodyText(context.getString(R.string.navi_clear_start_note));
		msgDlg.setPositiveButtonListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				StopRouting(false);
				
				doRouting();
				msgDlg.dismiss();
			}
		});
		msgDlg.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				targetMgr.ClearStart(); // 不算起點
				setStartType(NO_SETTING); // 狀態:不需要起點設定
				msgDlg.dismiss();
			}
		});
		msgDlg.show();
		return true;
	}
	
	/**
	 * Holds one region string, which is reset to empty on construction and by clear.
	 */
	public class Region {
		public String strRegion;
		
		public Region() {
			clear();
		}
		
		public void clear() {
			strRegion = "";
		}
	}

	 
	/**
	 * Same as the full overload with bVoice false, so a duplicate destination is reported by
	 * dialog rather than by voice hint.
	 */
	public void GoNaviPrepare(double lat, double lon, String POIName, int ROAD_ID) {
		GoNaviPrepare(lat, lon, POIName, ROAD_ID, false);
	}
	
	/**
	 * Builds a destination Position from the coordinates and name through the path manager, and
	 * the target manager classifies it. Result 1 offers to move the start into the destination
	 * list. Result 0 reports a duplicate by voice hint or dialog. Any other value adds the
	 * destination and continues to GoNavi.
	 */
	public void GoNaviPrepare(double lat, double lon, String POIName, int ROAD_ID, boolean bVoice) {
		boolean bAddDest = true;
		
		Position dest = new Position();

		dest.roadID = ROAD_ID;
		dest.pointID = pathMgr.GetNewUserPOIID(lat, lon);
		dest.nameID = pathMgr.GetNewUserPOINameID(POIName);		
		
		int result = targetMgr.CheckDest(dest);
		
		if(result == 1){
			final UIMessage msgDlg = new UIMessage(context);
			msgDlg.setMessageTitle(context.getString(R.string.app_name));
			msgDlg.setMessageBody(context.getString(R.string.navi_qs_start_to_dest));
			msgDlg.setPositiveButtonListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Position pos = targetMgr.StartData();
					if (pos != null) {
						if (targetMgr.DestAvailable()) {
							// The start replaces the last destination instead of being appended,
							// so the list length stays the same; with no destination it is added
							// instead.
							targetMgr.SetDest(targetMgr.GetDestCount() - 1, pos);
						} else {
							targetMgr.AddDest(pos, false);
						}
					}
					
					targetMgr.ClearStart();
					msgDlg.dismiss();
				}
			});
			msgDlg.show();
		}
		else if(result == 0){
			if (bVoice) {
				UIVoiceHint.showTargetExistHint(null);
			} else {
				final UIMessage msgDlg = new UIMessage(context, UIMessage.DIALOG_CLOSE);
				msgDlg.setMessageTitle(context.getString(R.string.app_name));
				msgDlg.setMessageBody(context.getString(R.string.navi_duplicate_dest));
				msgDlg.show();
			}
		}
		else {
			
			if (bAddDest) {
				// The option screen is shown only when a destination already exists and external
				// callers have not set the skip flag. That screen takes over, so the method
				// returns without routing.
				boolean bShowDestOptoin = 
					targetMgr.DestAvailable() && !apkCaller.bPassNaviInsertDialog;

				if (bShowDestOptoin) {
					apkCaller.bPassNaviInsertDialog = false;
					
					DestOptionDialog destOptDlg = (DestOptionDialog) SceneManager.getController(R.layout.navi_dest_option_dialog);
					destOptDlg.setPosition(dest);
					destOptDlg.setVoiceUI(bVoice);
					SceneManager.setUIView(R.layout.navi_dest_option_dialog);
					return;
				} else {
					// With no earlier destination, or with the skip flag set, the new destination
					// is appended directly and routing follows.
					targetMgr.AddDest(dest, false);
					
				}
				
			}
			
			GoNavi(bVoice);
		}
	}
	
	
	public void GoNavi() {
		GoNavi(false);
	}
	
	
	/**
	 * Settles a start point, then restarts routing. The current location is consulted only when no
	 * start exists or the guide mode is GPS_MEASURE. If the fix is missing (Updatetime 0) or stale
	 * and there is no start, the GPS search dialog opens and the method returns. A fresh fix
	 * becomes the start, labelled by its position type. A user-selected start skips the fresh-fix
	 * branch and is kept.
	 */
	public void GoNavi(final boolean bVoice) {
		if ((!targetMgr.StartAvailable()) || g_GuideMode == NaviManager.GPS_MEASURE) {
			long	tmNow = System.currentTimeMillis();
			long	tmDiff = tmNow - LocationEngine.currPos.Updatetime;
			String	str = context.getString(R.string.navi_use_last_location);
			
			if (LocationEngine.currPos.Updatetime == 0
					|| tmDiff >= LOCATION_REFRESH_TIME
					|| (targetMgr.StartAvailable() && g_StartType == NaviManager.USER_SELECTED)) {
				if (!targetMgr.StartAvailable()) {

					if (NaviKing.gpsSearchDialog == null) {
						NaviKing.gpsSearchDialog = new GPSSearchDialog(context, bVoice);
						
					} 
					
					// When the last position is exactly (0, 0), the dialog hides its recent-fix
					// option because there is no last location to offer.
					if (LocationEngine.currPos.Lat == 0 && LocationEngine.currPos.Lon == 0) {
						NaviKing.gpsSearchDialog.hideRecentlyFixing(true);
					} else {
						NaviKing.gpsSearchDialog.hideRecentlyFixing(false);
					}

					
					
					// Takes the last known location as the start whatever its age, marks the start
					// type LAST_POSITION, and repeats the stop-then-route sequence from the end of
					// GoNavi.
					NaviKing.gpsSearchDialog.setUseLastLocButtonListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							double	Lat, Lon;
							String	startName;
							Lat = LocationEngine.currPos.Lat;
							Lon = LocationEngine.currPos.Lon;
							startName = context.getString(R.string.navi_use_last_location);
							Position posStart = new Position();
							posStart.pointID = pathMgr.GetNewUserPOIID(Lat, Lon);
							posStart.nameID = pathMgr.GetNewUserPOINameID(startName);
							setStartType(NaviManager.LAST_POSITION);
							targetMgr.SetStart(posStart, false);
							NaviKing.gpsSearchDialog.dismiss();

							if (targetMgr.StartAvailable()) {
								if (g_bFreeNavi) {
									setFreeNavi(false);
								} else {
									if (g_NaviStatusBack == true) {
										g_NaviStatusBack = false;
										setNaviStatus(NaviManager.NAVI_GUIDE);
									}
									StopRouting(false);
								}

								doRouting(bVoice); // 要建立啟始點
							}
						}
					});
					NaviKing.gpsSearchDialog.show();
					return;
				}
				
			} else {
				// Position types 1, 2 and 4 set the GPS, cell and Wi-Fi start types and labels;
				// any other type keeps the earlier start type and the last-location label.
				switch (LocationEngine.currPos.PosType) {
					case 1 :
						setStartType(NaviManager.GPS_MEASURE);
						str = context.getString(R.string.navi_gps_start);
						break;
					case 2 :
						setStartType(NaviManager.CELL_ID_MEASURE);
						str = context.getString(R.string.navi_cell_id_start);
						break;
					case 4 :
						setStartType(NaviManager.WIFI_MEASURE);
						str = context.getString(R.string.navi_wifi_mac_start);
						break;					
				}	
				double Lat = LocationEngine.currPos.Lat;
				double Lon = LocationEngine.currPos.Lon;
				Position pStart = new Position();
				pStart.pointID = pathMgr.GetNewUserPOIID(Lat, Lon);
				pStart.nameID = pathMgr.GetNewUserPOINameID(str);
				targetMgr.SetStart(pStart, false);
			}			
				
		}

		NaviEngine.ShilftNaviThread((byte) 0); // 先暫停模擬Routing
		if (targetMgr.StartAvailable()) {
			// In free navigation only the flag is cleared. Otherwise the current route is stopped
			// with its destination kept, and a return from the route overview first resets the
			// status to NAVI_GUIDE.
			if (g_bFreeNavi) {
				setFreeNavi(false);
			} else { 
				if (g_NaviStatusBack == true) {
					g_NaviStatusBack = false;
					setNaviStatus(NaviManager.NAVI_GUIDE);
				}
				StopRouting(false);
			}

			// 使用者選取起點且在導航中，改為模擬導航
			if (g_StartType == USER_SELECTED && IsInNaviMode()) {
				setGuideMode(SIMULATOR);
			}

			doRouting(bVoice);
		}
				
		
	}

	// 路徑規劃是否由語音啟動
	boolean	mDoRoutingIsVoice = false;
	/**
	 * Clears the success flag and records whether voice started the request, so the later failure
	 * hint matches. It then caches and shows the car navigation controller and starts planning.
	 * The result comes back through getRoutingResultCallBack, which needs the carNavi set here.
	 */
	public void doRouting(boolean bVoice) {
		bRoutingSuccess = false;
		mDoRoutingIsVoice = bVoice;
		
		carNavi = (UICarNavigation) SceneManager.getController(R.layout.navi_car_navigation);
		carNavi.show();
		NaviKing.pathManager.StartRouting();
	}
	
	public void doRouting() {
		doRouting(false);
	}
	
	
	/**
	 * Voice requests get a spoken hint; others get a dialog whose close button returns to the main
	 * navigation dialog.
	 */
	private void showRoutingFailHint(boolean bVoice)	{
		if (bVoice) {
			UIVoiceHint.showRoutingFailedHint(null);
		} else {
			final UIMessage msgDlg = new UIMessage(context, UIMessage.DIALOG_CLOSE);
			msgDlg.setMessageTitle(context.getString(R.string.app_name));
			msgDlg.setMessageBody(context.getString(R.string.navi_routing_fail));
			msgDlg.setNegativeButtonListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SceneManager.setUIView(R.layout.navi_main_dialog);
					msgDlg.dismiss();
				}
			});
			msgDlg.show();
		}
	}
	
	/* 模擬導航GPS開啟並將定位儀設定為GPS定位 */
	private void openGPS()
	{
		// Posts a GPS-position request with both arguments 0 to the location engine, then records
		// GPS_MEASURE as the start type.
		Message	msg;
		
		// Turn On GPS...然後做定位
		msg = new Message();
		msg.what = LocationEngine.MSG_NAVI_GET_GPS_POSITION;
		msg.arg2 = 0;
		msg.arg1 = 0;
		LocationEngine.postMessage(msg);

		// 設定為GPS定位
		setStartType(NaviManager.GPS_MEASURE);
	}
	
	/**
	 * Delegates with bVoice false.
	 */
	public static void GoNaviPrepareCheck(Activity activity, int resLayout, String poiName, double lat, double lon,
			int ROAD_ID) {
		GoNaviPrepareCheck(activity, resLayout, poiName, lat, lon, false, ROAD_ID);
	}
	
	/**
	 * 依授權版本檢查後，確認藍牙或GPS狀態再準備導航
	 */
	public static void GoNaviPrepareCheck(final Activity activity, final int resLayout, final String poiName,
			final double lat, final double lon, final boolean bVoice, final int ROAD_ID) {
		// Float copies are made for SharedPreferences.putFloat; the doubles still go to
		// GoNaviPrepare, so only the saved copy loses precision.
		final float latF = (float) lat;
		final float lonF = (float) lon;
		
		// The checks are wrapped in a Runnable so that the license checks below can decide when to
		// run them.
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				Runnable rNavi = new Runnable() {
					@Override
					public void run() {
						boolean bBluetoothOn;
						// The Bluetooth path is taken only when an external GPS is configured and
						// the SDK check passes.
						if (SettingsManager.getIsExternalGPS() && NaviKing.CheckBluetoothSDKVersion()) {
							bBluetoothOn = true;
						} else {
							bBluetoothOn = false;
						}
						
						if (bBluetoothOn) {
							if (!BluetoothManager.CheckBTOn()) {
								// 藍牙未開啟，先記下目的地再提示開啟
								SharedPreferences pref = activity.getSharedPreferences("GpsPrompt", Context.MODE_PRIVATE);
								// Coordinates and name go into the GpsPrompt preferences, each
								// committed separately, before the prompt is shown; this branch
								// stores no road ID.
								pref.edit().putFloat("poiLat", latF).commit();
								pref.edit().putFloat("poiLon", lonF).commit();
								pref.edit().putString("mPOIName", poiName).commit();
								((NaviKing) activity).showBluetoothSettingsPrompt(activity, resLayout);
							} else {
								NaviManager naviMgr = NaviKing.naviManager;
								naviMgr.GoNaviPrepare(lat, lon, poiName, ROAD_ID, bVoice);
							}
						} else {
							TargetManager targetMgr = NaviKing.targetManager;
							boolean bGPSOn = NaviKingUtils.CheckGPSOpen(activity);
							// Routing is held back only when no start exists and GPS is off; an
							// existing start lets routing continue with GPS off.
							if (!targetMgr.StartAvailable() && !bGPSOn) {
								// 無起點且GPS未開啟，先記下目的地再提示開啟
								SharedPreferences pref = activity.getSharedPreferences("GpsPrompt", Context.MODE_PRIVATE);
								pref.edit().putFloat("poiLat", latF).commit();
								pref.edit().putFloat("poiLon", lonF).commit();
								pref.edit().putString("mPOIName", poiName).commit();
								pref.edit().putInt("roadId", ROAD_ID).commit();
								((NaviKing) activity).showGPSSettingsPrompt(activity, resLayout, bVoice);
							} else {
								NaviManager naviMgr = NaviKing.naviManager;
								naviMgr.GoNaviPrepare(lat, lon, poiName, ROAD_ID, bVoice);
							}
						}
					}
				};
				rNavi.run();
			}
		};
		
		// Without navigation rights, the lite-version check receives the task. Otherwise, unless
		// license version 2 or 13 applies, it runs directly on the UI thread, and those two
		// versions go through the premium check.
		if (!AuthManager.CheckNavigation()) {
			checkLiteVersion(activity, mRunnable);
		} else if (!AuthManager.CheckVersion(2) && !AuthManager.CheckVersion(13)) {
			activity.runOnUiThread(mRunnable);
		} else {
			AuthManager.doPremiumVersionNaviCheck(activity, mRunnable);
		}
	}
	
	private static void checkLiteVersion(Activity activity, Runnable mRunnable) {
		AuthManager.doLiteVersionNaviCheck(activity, mRunnable);
	}
	
	boolean bRoutingSuccess = false;
	UICarNavigation carNavi = null;
	/**
	 * Delegates with bReroute false, so a failure here counts as a failed first plan.
	 */
	public void getRoutingResultCallBack(int routingResult)	{
		getRoutingResultCallBack(routingResult, false);
	}
	
	/**
	 * Result code 2 counts as success and anything else as failure. exec, running on a thread it
	 * names Routing_Thread, fetches the route for non-zero types, which can turn success into
	 * failure. postExec then starts guidance, or after a failed first plan it stops routing and
	 * shows the hint. If doRouting never set carNavi, neither step runs.
	 */
	public void getRoutingResultCallBack(int routingResult, final boolean bReroute)	{
		bRoutingSuccess = (routingResult == 2);
		// The skip flag for the destination-option screen is reset on every result.
		apkCaller.bPassNaviInsertDialog = false;
		
		Runnable	exec = new Runnable() {			
			@Override
			public void run() {

				Thread.currentThread().setName("Routing_Thread");

				if (g_NaviType != 0) {
					Log.i(TAG, "exec:GetRoutingResultPath not bus");
					if (bRoutingSuccess) {
						PathManager.g_bRefreashRoutingPath = true;
						bRoutingSuccess = NaviKing.pathManager.GetRoutingResult(bReroute);
					}
				}
			}
		};		
		
		Runnable	postExec = new Runnable() {	
			@Override
			public void run() {
					if (g_NaviType != 0) {
						// 規劃路徑成功才設定初始狀態
						if (bRoutingSuccess) {
							// Status 0 (NO_SETTING, the same value GoRoutingGuide stores as
							// NAVI_GUIDE) turns guidance on, reopens GPS only for a GPS-measured
							// type 1 session, and shows the main dialog.
							if ( g_NaviStatus == NO_SETTING )
							{															
								//return to navi guide
								setNaviGuide(true);
								
								if (g_GuideMode == GPS_MEASURE && g_NaviType == 1) {
									// 回到走著真正的車輛定位
									openGPS();
								}
								goToNaviMainDialog();
								
							} else {							
								// A user-picked start goes to the route overview instead of
								// guidance. Other starts reopen GPS for type 1, set the guide mode
								// to TURN_BY_TURN and show the main dialog.
								if (g_StartType == USER_SELECTED) {
									SceneManager.setUIView(R.layout.navi_routing_path_dialog);
									
								}
								else {

									if (g_NaviType == 1) // 打開GPS
										openGPS();
									
									setGuideMode(NaviManager.TURN_BY_TURN);
									setNaviGuide(true);
									goToNaviMainDialog();
								}
							}
							
							// Targets are written to file only after a successful plan.
							TargetBackupHelper.UpdateTargetToFile();
						}
					}

				Log.i(TAG, "bReroute: " + bReroute);
					
				// Runs for every type, using bRoutingSuccess as exec left it; a failed reroute
				// skips it, so the current route is not torn down.
				if (!bRoutingSuccess && !bReroute) {
					apkCaller.SendStatusMessage(9);
					
					setNaviStatus(NAVI_MAP);
					// Passing true also clears the destination, and the guide mode then returns to
					// NO_GUIDE.
					StopRouting(true);
					setGuideMode(NaviManager.NO_GUIDE);									
					showRoutingFailHint(mDoRoutingIsVoice);
					
					UIHome.setGoNaviImmediately(false);
		        }
			}
		};
		
		Log.i(TAG, "start CarNavi Background UI...");
		if(carNavi != null)
			carNavi.start(exec, postExec);
		
		
		
	}
	
	/**
	 * Shows the main dialog and, when both CCTV and CCTV TMC are supported, requests camera info
	 * again.
	 */
	private void goToNaviMainDialog()
	{
		SceneManager.setUIView(R.layout.navi_main_dialog);
		// CCTV
		if (RoutingPathDialog.SupportCCTV() && RoutingPathDialog.SupportCCTVTMC()) {
			NaviKing.pathManager.GetCameraInfo(0);
		}
	}
	
	/**
	 * @param mode 導航模式: NaviManager.NO_GUIDE(未導航), NaviManager.GPS_MEASURE(GPS), NaviManager.SIMULATOR(模擬)
	 */
	public void setGuideMode(int mode)
	{
		g_GuideMode = mode;
	}
	
	public void setNaviStatus(int mode)
	{
		g_NaviStatus = mode; 
	}
	
	public void setStartType(int type)
	{
		g_StartType = type;
	}
	
	public void setNaviGuide(boolean bGuide)
	{
		g_NaviGuide = bGuide;
	}
	public void setNaviType(int type)
	{
		g_NaviType = type;
	}
	
	public void setFreeNavi(boolean bFree)
	{
		g_bFreeNavi = bFree;
	}

}
