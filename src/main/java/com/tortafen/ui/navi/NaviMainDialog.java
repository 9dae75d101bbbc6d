/*
 * Drives the navigation screen on top of the inherited map dialog. Guidance state lives in the
 * shared NaviManager fields (g_NaviStatus 0 navigating, 1 not; g_GuideMode; g_EmulatorMode), and
 * m_MapDisMode picks navigation display (0) or map display (1). On each entry, onEnter rebinds the
 * soft keys through findViews, sets their look, and sets which panels are shown from that state.
 * The middle key either asks to stop guidance or runs permission and GPS checks before OnNavi
 * starts it. onExit pauses a running simulation, and the next onEnter resumes it.
 */
package com.tortafen.ui.navi;

import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.Position;
import com.tortafen.navi.BluetoothManager;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.TargetManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.NaviJniLib;
import com.tortafen.receiver.apkCaller;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.vr.UIVRControl;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.Cht4GPassAgent;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

public class NaviMainDialog extends MapDialog {

	private static final String TAG = "NaviMainDialog";
	
	private View mLayoutHeader;
	private View mLayoutFooter;
	private View mLayoutInfo;
	private CompositeButton mNaviBtnLSK;
	private CompositeButton mNaviBtnMSK;
	private CompositeButton mNaviBtnRSK;
	
	/** Declare Managers */
	private NaviManager naviMgr;
	private PathManager pathMgr;
	private TargetManager targetMgr;
	
	private UIMessage mMsgDialog;
	
	static int demoSpeed = 2;
	
	@Override
	protected void init() {
		Log.i(TAG, "init()");
		super.init();

		// The methods below use these managers without null checks, so they depend on init having
		// run first.
		naviMgr = NaviKing.naviManager;
		pathMgr = NaviKing.pathManager;
		targetMgr = NaviKing.targetManager;
		
		// Unless rotate() has set bNaviRotate, the display mode goes back to 0 here; after a
		// rotation the current mode is kept.
		if (!bNaviRotate) {
			m_MapDisMode = 0; // Default Map DisplayMode in Navigation
		}

	}
		
	/**
	 * Sets the right soft key by priority. Map display gives "return to navi". Otherwise a
	 * non-empty routing path gives "view route", then an available destination gives "trip plan",
	 * and else "back to home". For example, mode 0 with 3 path entries gives "view route".
	 */
	private void ConfigRSK(){
		
		if(m_MapDisMode == 1){
			 mNaviBtnRSK.setLabelString(activity.getString(R.string.navi_return_navi));
			 mNaviBtnRSK.setIconNormal(R.drawable.button_back_off);
			 mNaviBtnRSK.setIconHighlite(R.drawable.button_back_on);
			 
			 mNaviBtnRSK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View clickedView) {
						SwitchToNaviMode();
						// The painter is told to redraw the car position only when it exists.
						if (naviMgr.g_pCarNaviPaint != null) {
							naviMgr.g_pCarNaviPaint.m_nUpdatePosition = true;
						}
					}
			 });
		}else{
			if(pathMgr.getRoutingPathSize() > 0){				
				mNaviBtnRSK.setLabelString(activity.getString(R.string.navi_view_route));
				mNaviBtnRSK.setIconNormal(R.drawable.button_info_off);
				mNaviBtnRSK.setIconHighlite(R.drawable.button_info_on);
				mNaviBtnRSK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View clickedView) {
						SceneManager.setUIView(R.layout.navi_routing_path_dialog);
					}
				});
			}else if (targetMgr.DestAvailable()){
				mNaviBtnRSK.setLabelString(activity.getString(R.string.navi_trip_plan));
				mNaviBtnRSK.setIconNormal(R.drawable.button_trip_off);
				mNaviBtnRSK.setIconHighlite(R.drawable.button_trip_off);
				mNaviBtnRSK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View clickedView) {
						SceneManager.setUIView(R.layout.navi_trip_plan_dialog);
					}
				});
			}else{				
				mNaviBtnRSK.setLabelString(activity.getString(R.string.navi_back_to_home));
				mNaviBtnRSK.setIconNormal(R.drawable.button_back_off);
				mNaviBtnRSK.setIconHighlite(R.drawable.button_back_on);
				mNaviBtnRSK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View clickedView) {
						SceneManager.setUIView(R.layout.home);
					}
				});
			}
		}
		
	}
	
	@Override
	protected void onEnter() {
		Log.i(TAG, "onEnter()");

		// A permit is taken only when one is free, so entering never blocks on this semaphore.
		if (MyMapView.smpResizeMap.availablePermits() > 0)
			MyMapView.smpResizeMap.acquireUninterruptibly();

		// Voice recognition is stopped only when voice navigation is authorised.
		if (AuthManager.CheckVoiceNavi(activity)) {
			UIVRControl.StopCNPRecog();
		}
			  
		// findViews must come before the code below, which uses the button and layout fields it
		// sets.
		findViews();
		
		if(m_MapDisMode == 1){
			mNaviBtnMSK.setVisibility(View.INVISIBLE);
		}
		else{
			mNaviBtnMSK.setVisibility(View.VISIBLE);
		}
		
		// When idle (status 1, no guidance, not going back) in map display, the screen returns to
		// navigation display, unless this entry follows a rotation. The flag is cleared right
		// after, so it affects only one entry.
		if(	(naviMgr.g_NaviStatus == 1) && !naviMgr.g_NaviGuide && !naviMgr.g_NaviStatusBack && 
			(m_MapDisMode == 1) && !bNaviRotate ){
			m_MapDisMode = 0;
		}
		bNaviRotate = false;
		
		ConfigRSK();
		
		// Any active guide mode turns off automatic map moving.
		if(naviMgr.g_GuideMode != NaviManager.NO_GUIDE)
			m_bAutoGoMap = false;
		
		setInfoMode(1);
		
		// Header, footer and info panels are shown when idle or in map display, and hidden during
		// navigation in navigation display. m_CreateOptionBtn follows the same choice.
		if(	((naviMgr.g_NaviStatus == 1) && !naviMgr.g_NaviGuide && !naviMgr.g_NaviStatusBack)|| (m_MapDisMode != 0)	){
			mLayoutHeader.setVisibility(View.VISIBLE);
			mLayoutFooter.setVisibility(View.VISIBLE);
			mLayoutInfo.setVisibility(View.VISIBLE);
			m_CreateOptionBtn = true;
		}else {
			mLayoutHeader.setVisibility(View.GONE);
			mLayoutFooter.setVisibility(View.GONE);
			mLayoutInfo.setVisibility(View.GONE);
			m_CreateOptionBtn = false;
		}

		// This undoes what onExit did when it left during a simulation (status 0, SIMULATOR):
		// it sends the engine CM_SET_SIM_CONTINUE and sets the paused emulator running again.
		if (naviMgr.g_NaviStatus == 0 && naviMgr.g_GuideMode == NaviManager.SIMULATOR
				&& naviMgr.g_EmulatorMode == NaviManager.EMULATOR_PAUSE) {
			
			NaviEngine.SetCallMsg(NaviJniLib.CM_SET_SIM_CONTINUE);
			naviMgr.g_EmulatorMode = NaviManager.EMULATOR_RUNNING;
		}

		// The base class's onEnter runs only after this class's state and visibility are set.
		super.onEnter();

		mMapView.setParentUIControl(R.layout.navi_main_dialog);

		// The stop icon also marks the state: the middle key's click handler compares this icon to
		// decide between stopping and starting.
		if (naviMgr.g_NaviGuide || naviMgr.g_NaviStatus == 0) {
			mNaviBtnMSK.setIconNormal(R.drawable.button_stop_off);
			mNaviBtnMSK.setIconHighlite(R.drawable.button_stop_on);
		} else {
			mNaviBtnMSK.setIconNormal(R.drawable.button_navi_off);
			mNaviBtnMSK.setIconHighlite(R.drawable.button_navi_on);
		}
		
		Log.i(TAG, "onEnter:UpdateScreenMode:load images");
		if(naviMgr.g_pCarNaviPaint != null)
			naviMgr.g_pCarNaviPaint.UpdateScreenMode(NaviKing.getOrientation());

	}

	@Override
	public void rotate() {
		super.rotate();
		bNaviRotate = true;
	}

	/**
	 * Rebinds the soft key fields and their listeners from the current view. It runs on every
	 * onEnter.
	 */
	private void findViews () {

		mNaviBtnLSK = (CompositeButton) view.findViewById(R.id.btn_LSK);

		mNaviBtnLSK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				SceneManager.setUIView(R.layout.navi_set_dest_dialog);
			}
		});

		mNaviBtnMSK = (CompositeButton) view.findViewById(R.id.btn_navi);

		mNaviBtnMSK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {

				// Comparing icons works only because onEnter, UpdateNaviStatus and OnCancelNavi
				// keep the icon in step with the status.
				if (mNaviBtnMSK.getIconNormal() == R.drawable.button_stop_off) {// navigating: ask to stop
					OnNavi();
					view.invalidate();
				} else {
					// Before start Navi, check GPS is opened.
					Runnable mRunnable = new Runnable() {

						public void run() {
							Runnable rNavi = new Runnable() {

								public void run() {

									// An external Bluetooth GPS needs Bluetooth switched on.
									// Otherwise device GPS must be on, except during a simulation
									// (status 0, guide mode SIMULATOR).
									if (SettingsManager.getIsExternalGPS()
											&& NaviKing.CheckBluetoothSDKVersion()) {
										if (!BluetoothManager.CheckBTOn()) {
											((NaviKing) activity)
													.showBluetoothSettingsPrompt(
															activity,
															R.layout.navi_main_dialog);
										} else {
											OnNavi();
											view.invalidate();
										}
									} else {
										boolean bGpsOpen = NaviKingUtils
												.CheckGPSOpen(activity);
										if (!bGpsOpen
												&& !(naviMgr.g_NaviStatus == 0 && naviMgr.g_GuideMode == NaviManager.SIMULATOR)) {
											((NaviKing) activity)
													.showGPSSettingsPrompt(
															activity,
															R.layout.navi_main_dialog);
										} else {
											OnNavi();
											view.invalidate();
										}
									}
								}
							};// rNavi

							// rNavi always goes through runOnUiThread, so the prompts and OnNavi
							// run on the UI thread whichever thread calls mRunnable.
							activity.runOnUiThread(rNavi);
						}// public void run()
					};// mRunnable = new Runnable()

					// Check Navi Permission and navi
					Cht4GPassAgent.updateAuthResultIfGooglePlayLiteBecomeToCht4gPass();
					// With navigation permission, version codes 2 or 13 go through the premium
					// check and others run mRunnable directly. Without it, the lite check decides.
					if (AuthManager.CheckNavigation()) {
						if (AuthManager.CheckVersion(2)
								|| AuthManager
										.CheckVersion(13)) {
							// Do for Premium Version User.
							AuthManager.doPremiumVersionNaviCheck(activity,
									mRunnable);
						} else {
							activity.runOnUiThread(mRunnable);
						}
					} else {
						// Do for Lite Version User.
						AuthManager.doLiteVersionNaviCheck(activity, mRunnable);
					}

				}
			}
		});

		// Only the right soft key reference is taken here; ConfigRSK and the state changes below
		// set its label and listener.
		mNaviBtnRSK = (CompositeButton) view.findViewById(R.id.btn_RSK);

		mLayoutHeader = view.findViewById(R.id.header_layout);
		mLayoutFooter = view.findViewById(R.id.footer_layout);
		mLayoutInfo  = view.findViewById(R.id.pin_layout);
	}
	
	@Override
	protected void onExit() {
		Log.i(TAG, "onExit()");
		
		// Leaving during a simulation sends the engine CM_SET_SIM_PAUSE and marks the emulator
		// paused. onEnter uses that mark to undo it.
		if (naviMgr.g_NaviStatus == 0 && naviMgr.g_GuideMode == NaviManager.SIMULATOR) {// Simulate
			NaviEngine.SetCallMsg(NaviJniLib.CM_SET_SIM_PAUSE);		

			naviMgr.g_EmulatorMode = NaviManager.EMULATOR_PAUSE;
		}

		// Local pause handling runs before the base class's onExit.
		super.onExit();
		Log.i(TAG, "onExit() -Leave");
	}

	@Override
	protected void unloadSubViews() {
		;
	}
	
	/**
	 * Continues navigation after the GPS settings prompt.
	 */
	public void handleGpsPromptCallback() {
		// Continues the same path the middle key takes once the GPS check passes.
		OnNavi();
		view.invalidate();
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		// Keys are consumed by default; each branch falls back to the base class when it does not
		// act.
		boolean ret = true;
		switch(keyCode){			
		case KeyEvent.KEYCODE_BACK:
			
			// Back clicks the right soft key only when it is shown and labelled "back to home".
			// When the key is hidden, back returns to the caller app if that app is installed on
			// the matching device version. This ClickListener variable is reused by the later
			// cases.
			View.OnClickListener ClickListener = mNaviBtnRSK.getOnClickListener();
			if(ClickListener != null && mNaviBtnRSK.isShown() && activity.getString(R.string.navi_back_to_home).equals(mNaviBtnRSK.getLabelString()))
				ClickListener.onClick(mNaviBtnRSK);
			else if (!mNaviBtnRSK.isShown()) {
				boolean bInstalled = apkCaller.HasInstallCHTCaller(activity);
				if (bInstalled && DeviceHelper.IsChtITSVersion(activity))
					apkCaller.BackToCallerActivity(activity);
				else
					ret = super.onKeyPressed(keyCode, event);				
			} else
				ret = super.onKeyPressed(keyCode, event);
			
			break;
		case KeyEvent.KEYCODE_MENU:			
			// Menu opens the navigation menu only while navigating with a painter; otherwise it
			// acts as a click on the left soft key.
			if(naviMgr.g_NaviStatus == 0 && naviMgr.g_pCarNaviPaint != null){
				SceneManager.setUIView(R.layout.navi_menu);
			}
			else{
				ClickListener = mNaviBtnLSK.getOnClickListener();
				if(ClickListener != null && mNaviBtnLSK.isShown())
					ClickListener.onClick(mNaviBtnLSK);	
				else
					ret = super.onKeyPressed(keyCode, event);
			}
			
			break;
		// The centre key acts as a click on the middle key, so it follows the same stop-or-start
		// logic.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if(mNaviBtnMSK.isShown()){
				ClickListener = mNaviBtnMSK.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(mNaviBtnMSK);
				else
					ret = super.onKeyPressed(keyCode, event);
			}
			else
				ret = super.onKeyPressed(keyCode, event);	
			break;
		default:
			ret = super.onKeyPressed(keyCode, event);		
		}

		return ret;
	}

	/**
	 * Statuses other than 0 and 1 leave the screen unchanged.
	 */
	private void UpdateNaviStatus() {
		Log.i(TAG, "UpdateNaviStatus()");
		switch (naviMgr.g_NaviStatus) {

		case 0: // Navigating
			mNaviBtnMSK.setIconNormal(R.drawable.button_stop_off);
			mNaviBtnMSK.setIconHighlite(R.drawable.button_stop_on);

			mLayoutHeader.setVisibility(View.GONE);
			mLayoutFooter.setVisibility(View.GONE);
			mLayoutInfo.setVisibility(View.GONE);
			break;
		case 1: // Not navigating
			mNaviBtnMSK.setIconNormal(R.drawable.button_navi_off);
			mNaviBtnMSK.setIconHighlite(R.drawable.button_navi_on);
			mLayoutHeader.setVisibility(View.VISIBLE);
			mLayoutFooter.setVisibility(View.VISIBLE);
			mLayoutInfo.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Acts on the current status. Status 0 asks to confirm a stop, and status 1 starts guidance
	 * then reloads this scene. Either way it then refreshes the icons and panels, and moves the
	 * map when there is no GPS fix.
	 */
	private void OnNavi() {

		Log.i(TAG, "OnNavi() ");
		switch (naviMgr.g_NaviStatus) {
		// A new dialog is built only when none is open, so repeated presses do not stack dialogs.
		// Both buttons dismiss it and null the field. msgText stays empty for guide modes other
		// than GPS_MEASURE and SIMULATOR.
		case 0: // Navigating: confirm cancel
			String msgText = "";
			if (naviMgr.g_GuideMode == NaviManager.GPS_MEASURE)
				msgText = activity.getString(R.string.navi_disable_gps_confirm);
			else if (naviMgr.g_GuideMode == NaviManager.SIMULATOR)
				msgText = activity.getString(R.string.navi_cancel_simulation);

			if (mMsgDialog == null) {
				mMsgDialog = new UIMessage(activity);
				mMsgDialog.setMessageTitle(activity
						.getString(R.string.app_name));
				mMsgDialog.setMessageBody(msgText);
				mMsgDialog
						.setPositiveButtonListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								OnCancelNavi();
								if (mMsgDialog != null) {
									mMsgDialog.dismiss();
									mMsgDialog = null;
								}
							}
						});
				mMsgDialog
						.setNegativeButtonListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mMsgDialog != null) {
									mMsgDialog.dismiss();
									mMsgDialog = null;
								}
							}
						});
				mMsgDialog.show();
			}
			
			break;
		case 1: // Start navigation
			// With a route, navi type 1 asks the location engine for a fix and the right soft key
			// switches to "view route". With no route, it starts free navigation: it clears
			// targets and marks, sets status 0, and hides the options button.
			int size = pathMgr.getRoutingPathSize();
			if (size > 0) {
				if (naviMgr.g_NaviType == 1) {
					Message msg = new Message();
					msg.what = LocationEngine.MSG_NAVI_GET_GPS_POSITION;
					msg.arg2 = 0;
					msg.arg1 = 0;
					LocationEngine.postMessage(msg);
					naviMgr.setStartType(NaviManager.GPS_MEASURE);
				}

				mNaviBtnRSK.setLabelString(activity
						.getString(R.string.navi_view_route));
				mNaviBtnRSK.setIconNormal(R.drawable.button_info_off);
				mNaviBtnRSK.setIconHighlite(R.drawable.button_info_on);
				mNaviBtnRSK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View clickedView) {

						SceneManager
								.setUIView(R.layout.navi_routing_path_dialog);
					}
				});
			} else {
				if (NaviKing.gpsSearchDialog != null)
					NaviKing.gpsSearchDialog = null;

				Message msg = new Message();
				msg.what = LocationEngine.MSG_NAVI_GET_GPS_POSITION;
				msg.arg2 = 0;
				msg.arg1 = 0;
				LocationEngine.postMessage(msg);
				naviMgr.setStartType(NaviManager.GPS_MEASURE);

				// Remove route and mark points.
				targetMgr.Clear();
				NaviEngine.ClearAllMarkPt();

				naviMgr.setNaviStatus(0);
				naviMgr.setFreeNavi(true);
				naviMgr.setNaviType(1);
				mBtnOptions.setVisibility(View.GONE);
			}

			// Both branches end in GPS_MEASURE guide mode with guidance on.
			naviMgr.setGuideMode(NaviManager.GPS_MEASURE);
			naviMgr.setNaviGuide(true);

			// Rerouting is disabled only for a user-selected start.
			if (NaviKing.naviManager != null
					&& NaviKing.naviManager.g_StartType == NaviManager.USER_SELECTED) {
				NaviEngine.AllowReRoute(false);
			} else {
				NaviEngine.AllowReRoute(true);
			}

			// Reloading this scene makes onEnter run again with the new guidance state.
			SceneManager.setUIView(R.layout.navi_main_dialog);
			break;
		}

		// For case 1 with an empty route this sees status 0 and hides the panels. For case 0 the
		// status does not change until the dialog's positive button is pressed.
		UpdateNaviStatus();

		// With no GPS fix the map is centred on the location returned by getCurrentLocation.
		if (LocationEngine.getgpsok() == 0) { // No gps
			Log.i(TAG,
					"Current gps location is null, move to history location first.");
			Position pos = LocationEngine.getCurrentLocation(activity);
			NaviEngine.gomap(pos.Lon, pos.Lat, 201);
		}

		Log.i(TAG, "OnNavi() - Leave");
	}

	/**
	 * Status is set to 1 first; the options check below relies on that.
	 */
	private void OnCancelNavi() {

		Log.i(TAG, "OnCancelNavi()");

		naviMgr.setNaviStatus(1); // Set to stop navigation
		mNaviBtnRSK.setLabelString(activity.getString(R.string.navi_back_to_home));
		mNaviBtnRSK.setIconNormal(R.drawable.button_back_off);
		mNaviBtnRSK.setIconHighlite(R.drawable.button_back_on);

		mNaviBtnRSK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mIconPosInfo.setImageResource(R.drawable.icon_small_pin);
		mPosInfo.setText(R.string.navi_map_point);
		
		
		if(naviMgr.g_NaviStatus == 1 && !naviMgr.g_NaviGuide){
			mBtnOptions.setVisibility(View.VISIBLE);
			// Options stay disabled when no point is selected (latitude and longitude both 0) or
			// the position text is empty.
			if((m_SelectedLat == 0 && m_SelectedLon == 0) || mPosInfo.getText().length() == 0)
				mBtnOptions.setDisabled(true);
			else
				mBtnOptions.setDisabled(false);
		}

		// GPS guidance stops routing. A simulation stops the simulator only for navi type 1 and
		// then opens the route view. Either way, guide mode ends at NO_GUIDE.
		if (naviMgr.g_GuideMode == NaviManager.GPS_MEASURE) {
			naviMgr.StopRouting(true);
		} else if (naviMgr.g_GuideMode == NaviManager.SIMULATOR) { // Stop simulation
			if (naviMgr.g_NaviType == 1) {
				NaviEngine.stopSimulat();
			}
			naviMgr.setGuideMode(NaviManager.NO_GUIDE);

			 SceneManager.setUIView(R.layout.navi_routing_path_dialog);
		}

		// Guide mode ends at NO_GUIDE whichever branch ran above.
		NaviKing.endAlwaysOn();
		naviMgr.setGuideMode(NaviManager.NO_GUIDE);
		UpdateNaviStatus();
		Log.i(TAG, "OnCancelNavi() - Leave");
	}

	/**
	 * The base class handles the message first; then some codes switch scenes here. 2 opens the
	 * route view, 7 GPS status, 8 the menu, 10 map display, and 6 resets the right soft key.
	 */
	@Override
	public void postMessage(Message msg) {
		super.postMessage(msg);
		switch (msg.what) {
		case 2:
			SceneManager.setUIView(R.layout.navi_routing_path_dialog);
			break;		
		case 7:
			SceneManager.setUIView(R.layout.navi_gpsstatus_dialog);
			break;
		case 8:
			SceneManager.setUIView(R.layout.navi_menu);
			break;
		case 9:
			if(SettingsManager.getNaviQuickbutton() == 0){
				int nMode = SettingsManager.getDisplayMode();
				// Display mode cycles through 0, 1 and 2; for example 2 becomes (2 + 1) % 3 = 0.
				nMode = (nMode + 1) % 3;
				SettingsManager.setDisplayMode(nMode);
				if(naviMgr.g_pCarNaviPaint != null)
					naviMgr.g_pCarNaviPaint.UpdateDisplayMode(nMode);
			}else{
				// When the quick button setting is not 0, the message opens voice recognition
				// instead.
				VRUtils.CheckVREntrance(activity, 3);
			}
			
			break;
		case 10:
			SwitchToMapMode();
			break;	
		case 6:
			mNaviBtnRSK.setLabelString(activity.getString(R.string.navi_back_to_home));
			mNaviBtnRSK.setIconNormal(R.drawable.button_back_off);
			mNaviBtnRSK.setIconHighlite(R.drawable.button_back_on);

			mNaviBtnRSK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View clickedView) {
					SceneManager.setUIView(R.layout.home);
				}
			});
			break;
		}
	}

	/**
	 * The display mode is set to 0 before ConfigRSK, so the right soft key gets a route, trip or
	 * home action and not "return to navi".
	 */
	private void SwitchToNaviMode(){

		setMapDisplayMode(0);
		
		mLayoutHeader.setVisibility(View.GONE);
		mLayoutFooter.setVisibility(View.GONE);
		mLayoutInfo.setVisibility(View.GONE);
		
		mNaviBtnMSK.setVisibility(View.VISIBLE);

		ConfigRSK();
		
		mMapView.bringToFront();
		mMapView.setParentUIControl(R.layout.navi_main_dialog);
	}

	/**
	 * The options button stays disabled until a point is chosen. The display mode is set to 1
	 * before ConfigRSK so the right soft key becomes "return to navi".
	 */
	private void SwitchToMapMode() {
		mBtnOptions.setDisabled(true);
		mBtnOptions.setVisibility(View.VISIBLE);
		
		mLayoutHeader.setVisibility(View.VISIBLE);
		mLayoutFooter.setVisibility(View.VISIBLE);
		mLayoutInfo.setVisibility(View.VISIBLE);
		
		mNaviBtnMSK.setVisibility(View.INVISIBLE);

		setMapDisplayMode(1);
		ConfigRSK();
		
		mMapView.bringToFront();
		mMapView.setParentUIControl(R.layout.navi_main_dialog);
	}
}
