/*
 * Lets the user pick a routing method from a selector and re-plans an active route when the choice
 * changes. Selector positions map to engine route codes through the NewRouteMathod table. onEnter
 * shows the stored code and clears mSettingsChanged, and each selection writes the new code to
 * SettingsManager at once and sets the flag. Leaving through home or back calls CheckRouting,
 * which either restarts navigation or switches to the requested layout. A static entry point lets
 * an external caller set the mode directly, with no layout switch.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UIRoutingMethodSetting extends UIControl{
	/**
	 * True once the user has changed the selector since the latest onEnter; the home and back
	 * handlers read it.
	 */
	private boolean mSettingsChanged;

	// UI

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;

	// selector
	private TextSelector selectorRouteMethod;	

	// index of array will be equal to content of selector
	private final static int[] NewRouteMathod = new int[] {
		10, 60, 30, 40, 80, 90, 3000, 4000, 300, 400
	};

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		selectorRouteMethod = (TextSelector) view.findViewById(R.id.car_selector_method);

		mBtnHome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				CheckRouting(mSettingsChanged, R.layout.home);
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				CheckRouting(mSettingsChanged, R.layout.car_navi_setting);
			}
		});

		// Init routing method options
		String[] arry = activity.getResources().getStringArray(R.array.new_routing_method_setting);
		selectorRouteMethod.setStringList(arry);
		// add selectorEventlistener
		selectorRouteMethod.setTextSelectorEventListener(selectRoute);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();

		// setting selector current value
		int r = SettingsManager.getRouteMethod();
		// Linear search from the stored code to its selector position, so a stored 30 gives index
		// 2. If no entry matches, the selector keeps its previous position.
		for (int i = 0; i < NewRouteMathod.length; i++){
			if (NewRouteMathod[i] == r){
				selectorRouteMethod.setTextContent(i);
				break;
			}
		}
		mSettingsChanged = false; // reset     
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}

	// set selectorEvent
	private TextSelector.TextSelectorEventListener selectRoute = new TextSelector.TextSelectorEventListener(){

		@Override
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
			// The index is used directly on NewRouteMathod, so the string array and this table
			// must have the same length and order.
			SettingsManager.setRouteMethod(NewRouteMathod[index]);
			mSettingsChanged = true;
		}

		@Override
		public void onTextLeftClick() {

		}
		@Override
		public void onTextRightClick() {
		}
	};   

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean retVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Looks up the back button again and runs its listener, so the back key follows the
			// same path as tapping back, including a possible re-route.
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			View.OnClickListener ClickListener = btnBack.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(btnBack);
			}
			retVal = true;	
		}
		else {
			retVal = super.onKeyPressed(keyCode, event);
		}
		return retVal;
	}

	/**
	 * Compares the new code with the stored method and, only when they differ, passes the code to
	 * NaviEngine. It then calls CheckRouting with isApkCaller true, so navigation is re-planned if
	 * it is running but the screen never changes.
	 */
	public static void SetRoutingFromApkCaller(int routingMethod, int retourMode)
	{
		final String TAG = "RoutingMethod";

		Log.v(TAG, "Routing Method:" + routingMethod);

		boolean _mSettingsChanged = false;

		_mSettingsChanged = IsSettingChange(routingMethod);

		if (_mSettingsChanged == true)
		{
			NaviEngine.setroutemode(routingMethod);
			CheckRouting(_mSettingsChanged, -1, true);
		}

	}

	private static boolean IsSettingChange(int routingMethod)
	{
		return SettingsManager.getRouteMethod() != routingMethod;
	}

	/**
	 * Two-argument form used by the buttons; it always allows the layout switch.
	 */
	private static void CheckRouting(boolean _mSettingsChanged, int layoutResID)
	{
		CheckRouting(_mSettingsChanged, layoutResID, false);
	}

	private static void CheckRouting(boolean _mSettingsChanged, int layoutResID, boolean isApkCaller)
	{
		NaviManager naviMgr = NaviKing.naviManager;
		// A re-route needs three things: a change, a guide mode other than NO_GUIDE and an
		// existing path. The three settings layouts are hidden first so navigation shows on top.
		if (_mSettingsChanged && naviMgr.g_GuideMode != NaviManager.NO_GUIDE && NaviKing.pathManager.getRoutingPathSize() > 0) {
			
			SceneManager.hideUIView(R.layout.routing_method_setting);
			SceneManager.hideUIView(R.layout.car_navi_setting);
			SceneManager.hideUIView(R.layout.setting_main);

			NaviKing.naviManager.GoNavi();
		}else{
			// External callers skip the layout switch when no re-route happens, which leaves the
			// current screen in place.
			if(!isApkCaller)
			{
				SceneManager.setUIView(layoutResID);
			}
		}
	}

}
