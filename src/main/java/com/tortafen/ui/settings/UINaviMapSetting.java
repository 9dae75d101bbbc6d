/*
 * Map settings menu that only routes to other scenes through SceneManager.setUIView: home, back to
 * the main settings screen, the map color setting and the POI selection screen. The buttons are
 * bound as locals in init and hold no state, so the hardware back key looks the back button up
 * again from the view and fires its listener.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UINaviMapSetting extends UIControl {

	public UINaviMapSetting() {
	}

	/**
	 * Forwards the activity and stub id to the UIControl constructor.
	 */
	public UINaviMapSetting(Activity activity, int stubId) {
		super(activity, stubId);
	}

	@Override
	protected void init() {

		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		CompositeButton btnColor = (CompositeButton) view.findViewById(R.id.setting_btn_color);
		CompositeButton btnPOI = (CompositeButton) view.findViewById(R.id.setting_btn_poi);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.setting_main);
			}
		});
		
		btnColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.map_color_setting);
			}
		});
		
		btnPOI.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.navi_poi_select);
			}
		});
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	/**************** OnKey Listener ****************/
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean result = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Re-fetches btn_back because init kept it only in a local; firing its listener
			// returns to setting_main, and returning true consumes the key.
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

			View.OnClickListener ClickListener = btnBack.getOnClickListener();
			if (ClickListener != null)
				ClickListener.onClick(btnBack);
			result = true;
			break;
		default:
			// Keys other than back go to UIControl.
			result = super.onKeyPressed(keyCode, event);
		}
		return result;
	}
}
