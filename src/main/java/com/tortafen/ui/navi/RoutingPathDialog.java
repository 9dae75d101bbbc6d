/*
 * Lists the legs of the current route, shows estimated time with distance or fare, and starts or
 * stops guidance from that list. init wires the buttons and the list, and onEnter refreshes the
 * title, the buttons and the rows. onEnter also starts a background traffic fetch whose callback
 * tints each row's turn icon by speed and repaints on the UI thread; onExit stops that fetch. The
 * inner RoutingPathList maps list positions to routing path entries, skipping the legs already
 * driven. Tapping a row with speed data opens the camera and detour screen for that leg.
 */
package com.tortafen.ui.navi;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.CCTV_Speed;
import com.tortafen.navi.DetourPoint;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.MyLocation;
import com.tortafen.navi.NaviHandler;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.Position;
import com.tortafen.navi.RawRoadInfo;
import com.tortafen.navi.TargetManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.CCTVData;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class RoutingPathDialog extends UIControl {

	/**
	 * Speed thresholds used two ways by fetchSpeedColor: as absolute speeds for road states 1, 20
	 * and 21, and as percentages of the speed limit for every other road state.
	 */
	public static final int TMC_SPPED_LIMIT_BLOCK = 0; 	// 擁塞
	public static final int TMC_SPPED_LIMIT_BAD = 40; 	// 壅塞
	public static final int TMC_SPPED_LIMIT_GOOD = 60; 	// 車多
	public static final int TMC_SPPED_LIMIT_NICE = 80; 	// 順暢
	/**
	 * Read once when the class loads, so turning debugging on later does not enable the speed
	 * logs.
	 */
	static final boolean DEBUG_SPEED = DebugHelper.checkOpen();
	public boolean g_bRefreshRoutingPath = false; 
	private RoutingPathList m_PathList;
	/**
	 * Both managers are read from the static NaviKing fields when this controller is constructed.
	 */
	private NaviManager naviMgr = NaviKing.naviManager;
	private PathManager pathMgr = NaviKing.pathManager;
	String TAG = "RoutingPathDialog";
	
	private CompositeButton mBtnNavi;
	private CompositeButton mBtnCancelPlan;
	private CompositeButton mBtnDestination; 
	private CompositeButton mBtnTripPlan; 
	
	private TextView mLabelTitle;
	private TextView mLabelEstTime;
	private TextView mLabelEstDistHdr;
	private TextView mLabelEstDist;
	private TextView mLabelEstFareHdr;
	private TextView mLabelEstFare;
	
	private ListBox mList;
	private int mPathCount;
	/**
	 * Row models shared by refreshRouteList, which rebuilds or updates them, and by the traffic
	 * callback, which replaces their icons from the worker thread.
	 */
	private ArrayList<ListItem> mRouteArray;
	
	/**
	 * Caches scaled turn icons by resource id for the traffic callback. The boxed keys are not
	 * held anywhere else, so entries can be cleared by the garbage collector; a missing entry is
	 * simply rescaled and stored again.
	 */
	WeakHashMap<Integer, Bitmap> mWeakMap;
	
	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnDestination = (CompositeButton)view.findViewById(R.id.btn_destination);
		mBtnNavi = (CompositeButton)view.findViewById(R.id.btn_navi);
		mBtnCancelPlan = (CompositeButton)view.findViewById(R.id.btn_cancel_plan);
		mBtnTripPlan = (CompositeButton)view.findViewById(R.id.navi_btn_trip_plan); 
		
		mLabelTitle = (TextView)view.findViewById(R.id.label_header);
		mLabelEstTime = (TextView)view.findViewById(R.id.label_estimated_time);
		mLabelEstDist = (TextView)view.findViewById(R.id.label_estimated_distance);
		mLabelEstDistHdr = (TextView)view.findViewById(R.id.label_estimated_distance_header);
		mLabelEstFare = (TextView)view.findViewById(R.id.label_estimated_fare);
		mLabelEstFareHdr = (TextView)view.findViewById(R.id.label_estimated_fare_header);
		
		mRouteArray = new ArrayList<ListItem>();
		mList = (ListBox)view.findViewById(R.id.route_list);
		// The list starts empty; refreshRouteList fills it at the end of init.
		mList.initListData(new ArrayList<ListItem>());
		
		
		
		btnHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnDestination.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.navi_set_dest_dialog);
			}
		});
		
		mBtnNavi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onNavi();
			}
		});
		
		mBtnTripPlan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.navi_trip_plan_dialog); 
			}
		});
		
		mLabelTitle.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Shows the whole start~destination title as a toast 40 pixels from the top.
				Toast tooltip = Toast.makeText(activity.getApplicationContext(), mLabelTitle.getText(), Toast.LENGTH_SHORT);
                tooltip.setGravity(Gravity.TOP, 0, 40);
                tooltip.show();
                return true;
			}
		});
		
		// With TMC on, the no-data and camera icons are decoded only to pass their sizes to the
		// list, so each row reserves room for the extra icons.
		if ( SupportCCTV() ) {
			BitmapFactory.Options bmOpt = null;
			if(NaviKing.SDKVersion >= 4){
				bmOpt = newBitmapOption.getDecodeBitmapOption(); 
			}else{
				bmOpt = new BitmapFactory.Options();
			}
			Bitmap icon2 = NaviKingUtils.readBitmap(activity.getResources(), R.drawable.traffic_lite_nodata, bmOpt);
			Bitmap icon3 = NaviKingUtils.readBitmap(activity.getResources(), R.drawable.traffic_icon_cam, bmOpt);
			mList.AddExtraIcons(icon2.getWidth(), icon2.getHeight(), icon3.getWidth(), icon3.getHeight());
		}
		
		mList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				
				// A tap opens the detour screen only when the leg has at least one speed segment;
				// any other tap does nothing.
				RawRoadInfo rri = m_PathList.GetItemRoadRawIDInfo(position); 
				if ( rri != null && rri.aryID_SpeedLimit.size() > 0 ) {
					final UINaviRoutingDetour cctvDlg = (UINaviRoutingDetour)SceneManager.getController(R.layout.navi_routing_cctv_detour); 
					ArrayList<CCTVData> list  = new ArrayList<CCTVData>();
					boolean bHasCamera = false; 
					if ( SupportCCTV() ) { 
						for ( int i=0;i<rri.aryID_SpeedLimit.size();i++ ) { 
							PathID_Speed ps = rri.aryID_SpeedLimit.get(i);
							
							ArrayList<CCTV_Speed> csary = ps.m_CCTV; 
							if ( csary != null ) {
								for ( int j=0;j<csary.size();j++ ) { 
									CCTV_Speed cs = csary.get(j); 
									// Only entries with a camera id of 0 or more become camera
									// records.
									if ( cs.CCTVCameraID >= 0 ) { 	// 如果是壹個以上,必定有 cameraID
										// Camera coordinates are scaled down by 1,000,000, so a
										// stored 121500000 becomes 121.5. The detour point uses
										// the segment's own unscaled coordinates.
										list.add(new CCTVData(cs.CCTVCameraID,cs.CurrentSpeed,new MyLocation(cs.CameraLon/1000000.0,cs.CameraLat/1000000.0),new DetourPoint(ps.Lon,ps.Lat,0),cs.Name));
										Log.i("CCTV-TMC", "CCTVCameraID="+cs.CCTVCameraID+", CurrentSpeed="+cs.CurrentSpeed); 
										bHasCamera = true; 
									}
								}
							}
						}
					}
					// Without a camera, a single record built from the first segment is passed,
					// with -1 for id and speed, the segment's raw coordinates and the leg's name.
					if ( list.size() == 0 ) {	// if no cctv data , then add the raw data
						PathID_Speed ps = rri.aryID_SpeedLimit.get(0); 
						list.add(new CCTVData(-1,-1,new MyLocation(ps.Lon,ps.Lat),new DetourPoint(ps.Lon,ps.Lat,0),m_PathList.GetItemText(position,0)));
					}
					
					CCTVData[] listary = new CCTVData[list.size()]; 
					// The third argument is true only for legs that are neither first nor last.
					// For example, with 5 rows it is true for positions 1 to 3, matching the rows
					// that get a detour button below.
					cctvDlg.setCCTV(bHasCamera,bHasCamera, (position>0 && position<m_PathList.GetItemCount()-1), list.toArray(listary), m_PathList.GetItemText(position,0)); 
					cctvDlg.mBtnRSK.setOnClickListener(new Button.OnClickListener() {
		                public void onClick(View v) {
		                	SceneManager.getController(R.layout.navi_routing_cctv_detour).returnToPrevious();
		                }
		            });
					if ( (position>0) && (position<m_PathList.GetItemCount()-1) ) {
						// The detour button gets a listener only for intermediate legs. It adds
						// the road location of the camera currently shown as a detour point.
						cctvDlg.mBtnLSK.setOnClickListener(new Button.OnClickListener() {
			                public void onClick(View v) {
			                	cctvDlg.bClickDetour = true; 
			                	
			                	int idx = cctvDlg.getCameraIndex();
			                	DetourPoint[] loc = {new DetourPoint(listary[idx].mLocationRoad)}; 
			                	int nRet = RoutingPathDialog.this.pathMgr.AddDetourPoint(loc);
			                	// A positive result re-routes through GoNavi. A result of -1 also
			                	// shows the detour-limit toast, and every non-positive result
			                	// returns to the previous screen.
			                	if (nRet > 0) {
			                		RoutingPathDialog.this.naviMgr.GoNavi(); 
			                	} else {
			                		if (nRet == -1) {
			                			Toast.makeText(activity, activity.getResources().getString(R.string.navi_detour_reach_limit), Toast.LENGTH_LONG).show(); 
			                		}
			                		cctvDlg.returnToPrevious(); 
			                	}
			                }
			            });
					}
					if ( cctvDlg.getBtnOptions() != null ) { 
						cctvDlg.getBtnOptions().setDisabled(true);
					}
					cctvDlg.setPositionText( m_PathList.GetItemText(position, 0) ); 
					SceneManager.setUIView(R.layout.navi_routing_cctv_detour);
				}
            }
		});
		
		// Must be created before refreshRouteList, which reads it; the row listener set above
		// reads it only later, on tap.
		m_PathList = new RoutingPathList();
		refreshRouteList();
	}

	public static boolean SupportCCTV() {
		return (SettingsManager.getNaviTMC() == 1);
	}
	
	public static boolean SupportCCTVTMC() {
		return (SettingsManager.getNaviCCTVTMC() == 1);
	}
	
	@Override
	protected void loadSubViews() {

	}

	private GetTotalTMCInfoThread threadCameraInfo; 
	/**
	 * Starts one traffic fetch thread when TMC is on and keeps it in threadCameraInfo so onExit
	 * can stop it.
	 */
	private void GetCameraInfo() {
		if ( SupportCCTV() ) {
			time = 0; 
			GetTotalTMCInfoThread.CameraInfoCallback listener = 
					new GetTotalTMCInfoThread.CameraInfoCallback() {

						@Override
						public boolean IsAbort() {	// in routing path ,not ask TMC to stop
							return false;
						}

						@Override
						public void OnUpdate(int nIndex) {	// ask the one road TMC 
							
						}
						
						@Override
						public void OnUpdate() {
							try{
								if(mRouteArray != null){
									if(mWeakMap == null)
										mWeakMap = new WeakHashMap<Integer,Bitmap>();
									for (int nIndex = 0; nIndex < mRouteArray.size(); nIndex++) {
										if ( DEBUG_SPEED )
											Log.i(TAG, "onUpdateIndex:" + nIndex);

										final ListItem item = mRouteArray.get(nIndex);

										item.setIcon3ResId(m_PathList.GetItemIcon3(nIndex));
										if (m_PathList != null) {
											item.setIcon3ResId(m_PathList.GetItemIcon3(nIndex));
											item.setNeedRefresh(true);
											final int iconResIdx = m_PathList.GetItemIcon(nIndex);

											Bitmap pathBmp = null;
											Integer it = new Integer(iconResIdx);
											if(mWeakMap.containsKey(it) ){
												pathBmp = mWeakMap.get(it);
											}else{
												pathBmp = NaviPaint.CreateScaleBitmap(activity, iconResIdx, newBitmapOption.getDecodeBitmapOption());

												mWeakMap.put(it, pathBmp);
											}

											// Draws into a new bitmap so the cached base icon
											// stays untinted for later updates.
											Bitmap colorBmp = Bitmap.createBitmap(pathBmp.getWidth(), pathBmp.getHeight(), pathBmp.getConfig());

											int colorFilter= m_PathList.GetItemSpeedColor(nIndex);
											// The lighting filter multiplies each channel by the
											// matching channel of the color and adds 1 to blue.
											// For Color.GREEN (0xFF00FF00), a white icon keeps
											// full green while red drops to 0 and blue becomes 1.
											ColorFilter filter = new LightingColorFilter(colorFilter, 1);
											Paint paint = new Paint();
											paint.setColorFilter(filter);
											Canvas canvas = new Canvas(colorBmp);
											canvas.drawBitmap(pathBmp, 0, 0, paint);
											item.setEngineBmp(colorBmp);
										}
									}
									
									activity.runOnUiThread(new Runnable() {
										public void run() {
											mList.notifyDataSetChanged(); 
										}
									});
										
								}
							}catch(NullPointerException e){
								e.printStackTrace();
								if(DebugHelper.checkOpen())
									NaviHandler.showTextOnUiThread("NullPointerException@RoutingPathDialog#onUpdate()"); 
							}
						}
						
						@Override
						public void OnThreadEnd() {
							// Clears the field once the thread ends, so onExit does not call Quit
							// on a finished thread.
							threadCameraInfo = null; 
						}
					};
			threadCameraInfo = new GetTotalTMCInfoThread(activity,listener); 
			threadCameraInfo.start(); 
		}		
	}
	
	@Override
	protected void onEnter() {
		// Title, cancel or return button and navigation icon are refreshed on every entry, even
		// when the routing result is not available.
		setTitle();
		setRightBtn();
		
		updateNaviStatus();
		
		if(NaviKing.getOrientation() == Configuration.ORIENTATION_PORTRAIT
				&& NaviKingUtils.Screen.GetScreenMetricsType() == NaviKingUtils.SCREEN_WQXGA_2560x1600){
			// 僅針對此螢幕類型的直式畫面加大按鈕區右側間距
			LinearLayout group_navi_button = (LinearLayout)view.findViewById(R.id.group_navi_button); 
			if(group_navi_button != null){
				// Adds 150 pixels of right padding to the button group only in portrait on
				// 2560x1600 screens.
				group_navi_button.setPadding(0, 0, 150, 0);
			}
		}
		
		// The list, the traffic fetch and the totals are refreshed only when a routing result
		// exists; otherwise the rows from the last visit stay.
		boolean bRoutingSuccess = pathMgr.GetRoutingResult(false);
		
		if(bRoutingSuccess){
			refreshRouteList();
			GetCameraInfo() ; 

			// 設定里程及費用資訊字串
			onNaviTypeChange();
		}		
	}

	private void setRightBtn() {
		// Without guidance the button cancels the plan; during guidance it only returns to the
		// navigation screen. The icons and label are swapped to match.
		if (isCanclePlan()) {
			mBtnCancelPlan.setLabelString(activity.getString(R.string.navi_cancel_plan)); 
			mBtnCancelPlan.setIconNormal(R.drawable.button_cancel_off);
			mBtnCancelPlan.setIconHighlite(R.drawable.button_cancel_on);
			mBtnCancelPlan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Re-checked at click time because the guide mode can change after the
					// listener is set.
					if ( isCanclePlan() ) { 
						// Sets navigation status 1 before stopping routing, the same status
						// onCancelNavi sets.
						naviMgr.setNaviStatus( 1 );
						naviMgr.StopRouting(true);
					}
					SceneManager.setUIView(R.layout.navi_main_dialog); 
				}
			});	
		}else{
			mBtnCancelPlan.setLabelString(activity.getString(R.string.navi_return_navi)); 
			mBtnCancelPlan.setIconNormal(R.drawable.button_back_off);
			mBtnCancelPlan.setIconHighlite(R.drawable.button_back_on);
			mBtnCancelPlan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SceneManager.setUIView(R.layout.navi_main_dialog); 
				}
			});
		}
	}
	
	private boolean isCanclePlan(){
		return (naviMgr.g_GuideMode == NaviManager.NO_GUIDE); 
	}
	
	@Override
	protected void onExit() {
		if(threadCameraInfo != null){
			threadCameraInfo.Quit(); 
			threadCameraInfo = null; 
		}
	}

	@Override
	protected void unloadSubViews() {

	}
	
	/**
	 * The condition is the one updateNaviStatus uses, so the button stops guidance whenever it
	 * shows the stop icon and starts it whenever it shows the navigation icon.
	 */
	private void onNavi(){
		if (naviMgr.g_NaviGuide || naviMgr.g_NaviStatus == 0 || naviMgr.g_NaviStatusBack) {
			String msgText = "";
			// In GPS_MEASURE guide mode, ShilftNaviThread(0) is called only after the user
			// confirms.
			if (naviMgr.g_GuideMode == NaviManager.GPS_MEASURE) {
				// For guide modes other than GPS_MEASURE and SIMULATOR the confirmation body stays
				// empty.
				msgText = activity.getString(R.string.navi_disable_gps_confirm);
			}
			else if (naviMgr.g_GuideMode == NaviManager.SIMULATOR) {
				// 若目前模擬，在結束模擬
				msgText = activity.getString(R.string.navi_cancel_simulation);
			}
			final UIMessage msgDlg = new UIMessage(activity);
			msgDlg.setMessageTitle(activity.getString(R.string.app_name));
			msgDlg.setMessageBody(msgText);
			msgDlg.setPositiveButtonListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// On confirmation the saved steps are cleared. In GPS_MEASURE mode the engine
					// thread is also switched to 0 before guidance is cancelled.
					UINaviCarINSSetting.clearPassStep();
					if (naviMgr.g_GuideMode == NaviManager.GPS_MEASURE) {
						NaviEngine.ShilftNaviThread((byte)0);
					}
					onCancelNavi();
					msgDlg.dismiss();
				}
			});
			msgDlg.show();
		}
		else{
			if(naviMgr.g_NaviType == 1){
				// For navigation type 1 the location engine is asked for a GPS position before
				// guidance starts.
				Message msg = new Message();
				msg.what = LocationEngine.MSG_NAVI_GET_GPS_POSITION;
				msg.arg2 = 0;
				msg.arg1 = 0;
				LocationEngine.postMessage(msg);
			}
			
			// For a user-selected start, the main dialog is positioned at the location of the first
			// destination point before navigation starts.
			if(naviMgr.g_StartType == NaviManager.USER_SELECTED && NaviKing.targetManager.StartAvailable()){
				NaviMainDialog ctrl = (NaviMainDialog)SceneManager.getController(R.layout.navi_main_dialog); 
				// The location of the first destination point is looked up by its point id in the
				// path manager's location table.
				int startId = NaviKing.targetManager.DestData(0).pointID;
				final MyLocation startLocr = pathMgr.g_LocationTable.get(startId); 
				ctrl.setPosition(startLocr.lon, startLocr.lat); 
			}
			
			// Read before setStartType overwrites the start type, because it decides below whether
			// rerouting is allowed.
			boolean bUserSelectedStart = (naviMgr.g_StartType == NaviManager.USER_SELECTED);
			naviMgr.setStartType(NaviManager.GPS_MEASURE);
			naviMgr.setGuideMode(NaviManager.GPS_MEASURE);
			
			naviMgr.setNaviGuide(true);
			
			SceneManager.setUIView(R.layout.navi_main_dialog);
			
			if(bUserSelectedStart){
				// Rerouting is turned off when the route began at a user-selected start and turned
				// on otherwise.
				NaviEngine.AllowReRoute(false);					
			}else{
				NaviEngine.AllowReRoute(true);
			}
		}
		
		// Runs after both branches, so the icon reflects the new state; after a confirmation
		// dialog it runs before the user answers.
		updateNaviStatus();
	}
	
	private void onCancelNavi(){
		naviMgr.setNaviStatus(1);
		
		if (naviMgr.g_GuideMode == NaviManager.GPS_MEASURE) {
			// In GPS_MEASURE mode routing is stopped and the main screen shown. In SIMULATOR mode
			// simulation and the CCTV service stop and this dialog is shown again.
			naviMgr.StopRouting(true);
			SceneManager.setUIView(R.layout.navi_main_dialog); 
		}else if (naviMgr.g_GuideMode == NaviManager.SIMULATOR) {
			// The simulation is stopped only once. Setting g_EmulatorMode to EMULATOR_STOP keeps a
			// later cancel from stopping it again.
			if(naviMgr.g_NaviType == 1 && naviMgr.g_EmulatorMode == NaviManager.EMULATOR_RUNNING){
				NaviEngine.stopSimulat();
				naviMgr.g_EmulatorMode = NaviManager.EMULATOR_STOP;
			}
			
			naviMgr.StopCCTVService(); 
			naviMgr.setGuideMode(NaviManager.NO_GUIDE);
			if(naviMgr.g_pCarNaviPaint != null){
				naviMgr.g_pCarNaviPaint = null;
			}
			returnToPrevious();
			SceneManager.setUIView(R.layout.navi_routing_path_dialog);
		}
		
		NaviKing.endAlwaysOn();
		// The guide mode is set to NO_GUIDE on every path, so the fare and distance labels below
		// show the non-guiding state.
		naviMgr.setGuideMode(NaviManager.NO_GUIDE);
		onNaviTypeChange();
	}
	
	/**
	 * Shows the stop icon while guiding, while navigation status is 0 or while the back flag is
	 * set; otherwise it shows the navigation icon.
	 */
	private void updateNaviStatus(){
		if(naviMgr.g_NaviGuide || naviMgr.g_NaviStatus == 0 || naviMgr.g_NaviStatusBack){
			mBtnNavi.setIconNormal(R.drawable.button_stop_off); 
			mBtnNavi.setIconHighlite(R.drawable.button_stop_on);
		}
		else{
			mBtnNavi.setIconNormal(R.drawable.button_navi_off);
			mBtnNavi.setIconHighlite(R.drawable.button_navi_on);
		}
	}
	
	/**
	 * Navigation type 1 shows distance and hides fare; any other type shows fare and hides
	 * distance. Time is shown in both cases.
	 */
	private void onNaviTypeChange() {

		if (naviMgr.g_NaviType == 1) {

			mLabelEstDist.setVisibility(View.VISIBLE);
			mLabelEstDistHdr.setVisibility(View.VISIBLE);
			mLabelEstFare.setVisibility(View.INVISIBLE);
			mLabelEstFareHdr.setVisibility(View.INVISIBLE);
			
			updatePathTotalInfo();
			
			// Integer division truncates to whole kilometers, so 12345 meters shows as 12.
			String strDistance = String.valueOf(pathMgr.g_RoutingTPath.totalDistance / 1000);
			mLabelEstDist.setText(strDistance);
			String strTime = String.valueOf(pathMgr.g_RoutingTPath.totalTime);
			mLabelEstTime.setText(strTime);
		}
		else {
			mLabelEstDist.setVisibility(View.INVISIBLE);
			mLabelEstDistHdr.setVisibility(View.INVISIBLE);
			mLabelEstFare.setVisibility(View.VISIBLE);
			mLabelEstFareHdr.setVisibility(View.VISIBLE);
			
			updatePathTotalInfo();
			
			// The fee is cast to int, so 150.7 shows as 150.
			String strFee = Integer.toString((int)pathMgr.g_RoutingTPath.totalFee);
			mLabelEstFare.setText(strFee);
			String strTime = Integer.toString(pathMgr.g_RoutingTPath.totalTime);
			mLabelEstTime.setText(strTime);
		}
	}
	
	/**
	 * When the drawing info reports mode 1, a total distance or time of 0 is filled from the
	 * engine's distance and time to the target. Nonzero totals are kept as they are.
	 */
	private void updatePathTotalInfo(){

		if(NaviPaint.strDrawInfo != null){
			if(NaviPaint.strDrawInfo.nNAVIMODE == 1 ){
				
				if(pathMgr.g_RoutingTPath.totalDistance == 0){
					pathMgr.g_RoutingTPath.totalDistance = (int) NaviPaint.strDrawInfo.DrawNaviInfo.nDisToTarget;
				}
				if(pathMgr.g_RoutingTPath.totalTime == 0){
					pathMgr.g_RoutingTPath.totalTime = (int) NaviPaint.strDrawInfo.DrawNaviInfo.nTimeToTarget;
				}
				
			}
		}
		
	}
	
	/**
	 * Maps list positions to routing path entries. Row n is path entry nCurrentIdx + n, so legs
	 * already passed are not listed.
	 */
	class RoutingPathList {
		int nCurrentIdx = 0;
		
		public int GetStartIdx(){
			return nCurrentIdx; 
		}
		
		/**
		 * Outside active navigation (status not 0 and back flag off) the offset is 0. Otherwise it
		 * is the engine's current road index.
		 */
		public void UpdateCurrentIdx(){
			if(naviMgr.g_NaviStatus != 0 && naviMgr.g_NaviStatusBack == false ){
				nCurrentIdx = 0; 
			}else{
				nCurrentIdx = NaviEngine.GetNowKwRoadIndex();
			}
		}
		
		public int GetItemCount(){
			// For example, 10 path entries with offset 3 give 7 rows, and row 0 is entry 3.
			return pathMgr.getRoutingPathSize() - nCurrentIdx;
		}
		
		public MyLocation GetItemLocation(int nIndex){			
			if(nIndex < GetItemCount()){
				Path path = pathMgr.getRoutingPath().get(nCurrentIdx + nIndex);
				return pathMgr.GetPointLocation(path.pointID, 0);
			}else
				return null;
		}
		
		// for TMC, calc TMC speed limit 
		public RawRoadInfo GetItemRoadRawIDInfo(int nIndex){			
			// Returns null for positions past the last row.
			return nIndex < GetItemCount() ? pathMgr.getRoutingPath().get(nCurrentIdx + nIndex).roadsInfo : null; 
		}
		
		/**
		 * Columns: 0 is the point name (null past the end), 1 the region, 2 the distance and 3 its
		 * unit.
		 */
		public String GetItemText(int nIndex, int nSubIdx){
			String itemText = "";
			
			Path path;
			if(nSubIdx == 0){
				itemText = GetItemCount() > nIndex ? pathMgr.GetPointName(pathMgr.getRoutingPath().get(nCurrentIdx + nIndex).nameID) : null;
			}
			else if(nSubIdx == 1){
				itemText = GetItemCount() > nIndex ? pathMgr.getRoutingPath().get(nCurrentIdx + nIndex).strRegion : "";
			}
			else if(nSubIdx == 2){
				
				path = pathMgr.getRoutingPath().get(nCurrentIdx + nIndex);
				if( path != null ){
					// Above 1000 meters the distance is shown in kilometers with one decimal, so
					// 2500 gives "2.5". Otherwise it is the meter value with one decimal, so 800
					// gives "800.0"; column 3 picks the matching unit.
					if( path.distance > 1000 ){
						double distanceKm = (double) path.distance / 1000.;
						itemText = String.format("%.1f", distanceKm);

					}else{
						double distanceKm = (double) path.distance;
						itemText = String.format("%.1f", distanceKm);
					}
				}
			}
			else if(nSubIdx == 3){
				path = pathMgr.getRoutingPath().get(nCurrentIdx + nIndex);
				if( path != null ){
					if( path.distance > 1000 )
						itemText = activity.getString(R.string.navi_kilometer);
					else
						itemText = activity.getString(R.string.navi_meter);
				}		
			}
			
			return itemText;
		}
		
		public int GetItemIcon(int nIndex){
			if(GetItemCount() > nIndex){			
				int iconResID;
				
				// Way index 20 is rewritten in the shared path entry: 21 on odd rows, 22 on even
				// rows. Because the entry keeps the new value, later calls see 21 or 22 whatever
				// the row's parity.
				if(pathMgr.getRoutingPath().get(nCurrentIdx + nIndex).wayIndex == 20){
					if(nIndex % 2 > 0)
						pathMgr.getRoutingPath().get(nCurrentIdx + nIndex).wayIndex = 21;
					else
						pathMgr.getRoutingPath().get(nCurrentIdx + nIndex).wayIndex = 22;
				}

				int nWayIndex = pathMgr.getRoutingPath().get(nCurrentIdx + nIndex).wayIndex;	
				
				iconResID = PathManager.GetNaviTurnIconID(nWayIndex);
				return iconResID;
			}
			// -1 means no icon, for positions past the last row.
			return -1;
		}		
		
		/**
		 * Positions past the last row get white, the same as legs without speed data.
		 */
		public int GetItemSpeedColor(int nIndex){
			if (nIndex >= GetItemCount())
				return Color.WHITE;
			Path path = pathMgr.getRoutingPath().get(nCurrentIdx + nIndex);
			if ( DEBUG_SPEED )
				Log.i("FindRoadSpeed", "PathName:" + pathMgr.GetRoutingPathName(nCurrentIdx + nIndex) + ",Idx:" + nIndex + ",currentIdx:" + nCurrentIdx + ",idx+CurIdx-1:" + (nCurrentIdx + nIndex - 1));
			
			return fetchSpeedColor(path,nIndex,GetItemCount()); 
		}
		
		/**
		 * Returns the camera drawable when any speed segment of the leg has a camera id of 0 or
		 * more, and -1 otherwise.
		 */
		public int GetItemIcon3(int nIndex){
			if(nIndex < GetItemCount()){	
				Path path = pathMgr.getRoutingPath().get(nCurrentIdx + nIndex);
				if ( path != null && path.roadsInfo != null ) {
					ArrayList<PathID_Speed> ary = path.roadsInfo.aryID_SpeedLimit; 
					for ( int i=0;i<ary.size();i++ ) {
						ArrayList<CCTV_Speed> cs = ary.get(i).m_CCTV; 
						if ( cs != null ) {
							for ( int j=0;j<cs.size();j++ ) {
								if ( cs.get(j).CCTVCameraID >= 0 ) {
									return R.drawable.traffic_icon_cam; 
								}
							}
						}
					}
				}
			}
			
			return -1;
		}
	}
	
	
	public static int fetchSpeedColor(Path path,int nIndex,int itemCount ) {
		if ( nIndex < itemCount ) {
			// getSlowestSpeed supplies the lowest speed at index 0 and the speed limit at index 1.
			int[] pathResult = path.getSlowestSpeed();
			int nMinSpeed = pathResult[0];
			int nMaxLimit = pathResult[1];
			if ( DEBUG_SPEED ) 
				Log.i("FindRoadSpeed", "idx:" + nIndex + ",SlowestSpeed:" + nMinSpeed +"(" + nMaxLimit + ")" );
			return fetchSpeedColor(nMinSpeed,nMaxLimit,path.roadState);
		} else {
			return Color.WHITE;
		}
	}

	public static int fetchSpeedColor(int nMinSpeed,int nMaxLimit,int nRoadState) {
		int nRetColor = Color.WHITE;
		// Integer.MAX_VALUE or -1 as the lowest speed means there is no speed data, and the color
		// stays white.
		if ( nMinSpeed != Integer.MAX_VALUE && nMinSpeed != -1 ) {
			if ( nRoadState == 1 || nRoadState == 20 || nRoadState == 21 || nRoadState == 20 ) {
				// For these road states the speed is compared directly. 80 or more is green, 60 to
				// 79 yellow, 40 to 59 dark red and below 40 red.
				if ( nMinSpeed >= TMC_SPPED_LIMIT_NICE ) {
					if ( DEBUG_SPEED ) 
						Log.i("FindRoadSpeed", "return GREEN");
					nRetColor = Color.GREEN;
				} else if ( nMinSpeed >= TMC_SPPED_LIMIT_GOOD ) {
					if ( DEBUG_SPEED ) 
						Log.i("FindRoadSpeed", "return YELLOW" );
					nRetColor = Color.YELLOW;
				} else if ( nMinSpeed >= TMC_SPPED_LIMIT_BAD ) {
					if ( DEBUG_SPEED ) 
						Log.i("FindRoadSpeed", "return #BB0000" );
					nRetColor = Color.parseColor("#BB0000"); 
				} else {
					if ( DEBUG_SPEED ) 
						Log.i("FindRoadSpeed", "return RED" );
					nRetColor = Color.RED;
				}
			} else {
				if ( nMaxLimit == 0 )
					nMaxLimit = TMC_SPPED_LIMIT_GOOD;	// 沒有速限,預設 60 km/h 
				// Otherwise the thresholds are percentages of the limit. With no limit (60 by
				// default), 48 or more is green, 36 to 47 yellow, 24 to 35 dark red and below 24
				// red.
				if ( nMinSpeed >= (nMaxLimit*TMC_SPPED_LIMIT_NICE/100) ) {
					if ( DEBUG_SPEED )
						Log.i("FindRoadSpeed", "return GREEN" );
					nRetColor = Color.GREEN;
				} else if ( nMinSpeed >= (nMaxLimit*TMC_SPPED_LIMIT_GOOD/100) ) {
					if ( DEBUG_SPEED ) 
						Log.i("FindRoadSpeed", "return YELLOW" );
					nRetColor = Color.YELLOW;
				} else if ( nMinSpeed >= (nMaxLimit*TMC_SPPED_LIMIT_BAD/100) ) {
					if ( DEBUG_SPEED ) 
						Log.i("FindRoadSpeed", "return BB0000" );
					nRetColor = Color.parseColor("#BB0000"); 
				} else {
					if ( DEBUG_SPEED ) 
						Log.i("FindRoadSpeed", "return RED" );
					nRetColor = Color.RED;
				}
			}
		} else {
			if ( DEBUG_SPEED ) 
				Log.i("FindRoadSpeed", "return WHITE" );
		}
		
		return nRetColor;
	}
	
	static int time = 0; 
	/**
	 * Recomputes the offset and the row count, then rebuilds or updates the row models. Each call
	 * rescales every turn icon again.
	 */
	private void refreshRouteList(){
		Log.i(TAG, "refreshRouteList()");
		
		m_PathList.UpdateCurrentIdx();
		mPathCount = m_PathList.GetItemCount();
		
		if(mPathCount > 0){
			
			// When the count changed, the rows are rebuilt and handed to the list again. When it
			// is unchanged, the existing items are updated in place and the adapter is only
			// notified.
			if (m_PathList.GetItemCount() != mRouteArray.size()) {
				Log.i(TAG, "refreshRouteList size is not equal..");
				mRouteArray.clear();
				
				String[] pathStr = new String[4];
				for (int idx = 0; idx < mPathCount; idx++) {
					for (int j = 0; j < 4; j++) {
						pathStr[j] = m_PathList.GetItemText(idx, j);
					}
					int pathBmp = m_PathList.GetItemIcon(idx);
					Bitmap resizeBitmap = NaviPaint.CreateScaleBitmap(activity, pathBmp, newBitmapOption.getDecodeBitmapOption()); 
					
					mRouteArray.add(new ListItem(resizeBitmap, pathStr[0], pathStr[1], pathStr[2], pathStr[3]));
					
					if ( DEBUG_SPEED ) 
						Log.i(TAG, "RoutArray add idx " + idx + ":" + pathStr[0]);
				}
								
				mList.refreshListData(mRouteArray);
			}else{
				if ( DEBUG_SPEED ) 
					Log.i(TAG, "refreshRouteList size is equal..");
				String[] pathStr = new String[4];
				for (int idx = 0; idx < mPathCount; idx++) {
					for (int j = 0; j < 4; j++) {
						pathStr[j] = m_PathList.GetItemText(idx, j);
					}
					int pathBmp = m_PathList.GetItemIcon(idx);
					Bitmap resizeBitmap = NaviPaint.CreateScaleBitmap(activity, pathBmp, newBitmapOption.getDecodeBitmapOption());
					
					ListItem item = mRouteArray.get(idx);
					item.UpdateItem(resizeBitmap, pathStr[0], pathStr[1], pathStr[2], pathStr[3]);
					
					if ( DEBUG_SPEED ) 
						Log.i(TAG, "RoutArray add idx " + idx + ":" + pathStr[0]);
				}
				mList.notifyDataSetChanged();
			}
		}else{
			// With no rows left, the list is emptied.
			mRouteArray.clear();
			mList.refreshListData(mRouteArray);
		}
	}
	
	/**
	 * Builds "start~destination" from the start point and the last destination; a missing or
	 * unnamed point leaves its side empty.
	 */
	private void setTitle() {
		TargetManager tm = NaviKing.targetManager;
		PathManager pm = NaviKing.pathManager;
		int destCount = tm.GetDestCount();
		String startName = "";
		String destName = "";
		if (tm.StartAvailable()) {
			Position startPos = tm.StartData();
			startName = pm.GetPointName(startPos.nameID);
			if (startName == null)
				startName = "";
		}
		if (tm.DestAvailable()) {
			Position destPos = tm.DestData(destCount - 1);
			destName = pm.GetPointName(destPos.nameID);
			if (destName == null)
				destName = "";
		}
		mLabelTitle.setText(startName + "~" + destName);
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean consumed = false;
		
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " +
				keyCode);
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back runs the cancel or return button's current listener only when that button is
			// shown and enabled. The key counts as consumed either way.
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_cancel_plan);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			consumed = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			// Menu runs the destination button's listener under the same visibility and enabled
			// checks.
			CompositeButton btnOption = 
				(CompositeButton)
				view.findViewById(R.id.btn_destination);
			if (btnOption.isShown() && !btnOption.isDisabled()) {
				OnClickListener ClickListener = btnOption.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnOption);
				}
			}
			consumed = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:	// log
			// With debugging on, volume up also dumps the route info to the log. The key is still
			// passed to the base class.
			if ( DebugHelper.checkOpen() ) {
				NaviHandler.showTextOnUiThread("Log List ..."); 
				showTotalInfo(); 
			}
			consumed = super.onKeyPressed(keyCode, event);
			break;
		default:
			consumed = super.onKeyPressed(keyCode, event);
		}
		
		return consumed;
	}

	/**
	 * Logs each path entry with its road state and way index, then each speed segment. roadCount
	 * numbers the segments across all entries, and bit 0 of nConnectSlip decides whether the slip
	 * value is logged.
	 */
	public void showTotalInfo() {
		if ( DebugHelper.checkOpen() ) {
			PathManager pathMgr = NaviKing.pathManager; 
			if ( pathMgr.getRoutingPath() == null ) return; 
			
			int roadCount = 0; 
			
			Log.i("TotalInfo","------------------------------------"); 
			for( int i=0;i<pathMgr.getRoutingPath().size();i++ ) {
				Path p = pathMgr.getRoutingPath().get(i); 
				if ( p != null && p.roadsInfo != null && p.roadsInfo.aryID_SpeedLimit != null ) {
					Log.i("TotalInfo","Path(i=" + i + "/" + pathMgr.getRoutingPath().size() + ") id=" + p.pointID + "," +
							"RoadState:"+p.roadState+",wayIndex:"+p.wayIndex+" (" + pathMgr.GetRoutingPathName(i) + ")");
					int size = p.roadsInfo.aryID_SpeedLimit.size(); 
					for ( int j=0;j<size;j++ ) {
						PathID_Speed sp = p.roadsInfo.aryID_SpeedLimit.get(j);
						Log.i("TotalInfo","--Sub" + (++roadCount)+ "(j=" + j + "/" + size + ") id=" + sp.getUID() + "," +
								"len=" + (int)sp.nDistance + ",speed=" + sp.nTMCSpeed + ",limit=" + sp.SpeedLimit ); 
						if ( (sp.nConnectSlip&1) != 0 )  {
							Log.i("TotalInfo","----ConnectSlip:" + sp.nConnectSlip ); 
						}
						if ( sp.mCityEvent != null ) {
							Log.i("TotalInfo","----CityEvent:" + sp.mCityEvent.getType() + ",Content:" + sp.mCityEvent.getContent() ); 
						}
						if ( sp.mCityCMS != null ) {
							Log.i("TotalInfo","----CityCMS:" + sp.mCityCMS.getContent() );
						}
					}
				}
				Log.i("TotalInfo","\n"); 
			}
		}
	}
}
