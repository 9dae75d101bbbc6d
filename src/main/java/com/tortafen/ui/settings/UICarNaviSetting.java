/*
 * A car-navigation settings menu in which each button opens another settings screen through
 * SceneManager. Seven of the nine buttons first log a Google Analytics click event under the
 * carnavisetting category; home and back do not. init wires the listeners, and onEnter works out
 * on each entry whether the quick-button entry is shown. Back always goes to setting_main, and the
 * hardware back key reuses that listener.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.BaseGoogleAnalytics;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

public class UICarNaviSetting extends UIControl {

	/**
	 * Kept as a field because onEnter changes its visibility; the other buttons are needed only
	 * while init wires them.
	 */
	CompositeButton btnQuickBtn ;
	
	@Override
	protected void init() {

		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		CompositeButton btnTmc = (CompositeButton) view.findViewById(R.id.carnavi_btn_tmc);
		CompositeButton btnMethod = (CompositeButton) view.findViewById(R.id.carnavi_btn_method);
		CompositeButton btnMapDisplay = (CompositeButton) view.findViewById(R.id.carnavi_btn_map_display);
		CompositeButton btnMapRemind = (CompositeButton) view.findViewById(R.id.carnavi_btn_map_remind);
		CompositeButton btnVoice = (CompositeButton) view.findViewById(R.id.carnavi_btn_voice);
		CompositeButton btnvolume = (CompositeButton)view.findViewById(R.id.btn_volume_setting);
		 // Must be assigned here before onEnter runs, since onEnter calls setVisibility on it
		 // without a null check.
		 btnQuickBtn = (CompositeButton) view.findViewById(R.id.carnavi_btn_quickbtn);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes to the main settings screen by name instead of returning to the previous
				// screen, unlike the around-distance screen.
				SceneManager.setUIView(R.layout.setting_main);
			}
		});
		
		btnTmc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseGoogleAnalytics.setGaClickEvent(activity, R.string.ga_category_carnavisetting, R.string.ga_action_tmc, null, null);
				// The TMC controller is fetched and configured before the view switch, so the flag
				// is already false when that screen is entered.
				UINaviMapTMC tmc = (UINaviMapTMC) SceneManager.getController(R.layout.navi_map_tmc);
				tmc.SetSystemFirstUse(false);
				
				SceneManager.setUIView(R.layout.navi_map_tmc);
			}
		});
		
		btnMethod.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseGoogleAnalytics.setGaClickEvent(activity, R.string.ga_category_carnavisetting, R.string.ga_action_method, null, null);
				SceneManager.setUIView(R.layout.routing_method_setting);
			}
		});
		
		btnMapDisplay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseGoogleAnalytics.setGaClickEvent(activity, R.string.ga_category_carnavisetting, R.string.ga_action_mapdisplay, null, null);
				SceneManager.setUIView(R.layout.navi_map_display);
			}
		});
		
		btnMapRemind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseGoogleAnalytics.setGaClickEvent(activity, R.string.ga_category_carnavisetting, R.string.ga_action_mapremind, null, null);
				SceneManager.setUIView(R.layout.navi_map_remind);
			}
		});
		
		btnVoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseGoogleAnalytics.setGaClickEvent(activity, R.string.ga_category_carnavisetting, R.string.ga_action_voice_setting, null, null);
				SceneManager.setUIView(R.layout.routing_voice_display);
			}
		});
		
		btnQuickBtn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v){
				BaseGoogleAnalytics.setGaClickEvent(activity, R.string.ga_category_carnavisetting, R.string.ga_action_quick_btn, null, null);
				SceneManager.setUIView(R.layout.navi_quick_button);
			}
		});
		
		btnvolume.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseGoogleAnalytics.setGaClickEvent(activity, R.string.ga_category_carnavisetting, R.string.ga_action_volume, null, null);
				SceneManager.setUIView(R.layout.volume_settting);
			}
		});
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		//若無該功能,則設定為隱藏(gone)
		int canSetVisibility = (AuthManager.CheckVoiceNavi(activity))?View.VISIBLE:View.GONE;
		int quickBtnVisibility = (VRUtils.IsNotShowVR(activity))?View.GONE :canSetVisibility;
		
		// Recomputed on every entry, so a change in either check takes effect the next time the
		// screen is shown.
		btnQuickBtn.setVisibility(quickBtnVisibility);
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}

	/**
	 * 實體按鈕(Hard Key)
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean isHandled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			isHandled = true;
			// Looked up by the same id as the back button wired in init, so the hardware key leads
			// to setting_main as well.
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			View.OnClickListener ClickListener = btnBack.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(btnBack);
			}
			break;
		default:
			// Keys other than back are left to UIControl, and its result is returned unchanged.
			isHandled = super.onKeyPressed(keyCode, event);
			break;
		}

		return isHandled;
	}
}
