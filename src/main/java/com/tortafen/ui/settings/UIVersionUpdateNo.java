/*
 * Shows the "no update available" screen. Home goes to the home layout, and back goes to the
 * layout that matches where the check started, as recorded in UIVersionUpdateCheck's static active
 * group. The hardware back key runs the same listener as the back button.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIVersionUpdateNo extends UIControl {

	protected void init() {
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		
		btnHome.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				
				// For the navi-main, navi-menu or any unlisted group, resLayout stays -1 and is
				// passed to setUIView unchanged.
				int resLayout = -1;
				
				switch( UIVersionUpdateCheck.getActiveGroup() ) {
					case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_HOME:
						resLayout = R.layout.home;
						break;
						
					case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_UPDATE_CHECK:
						resLayout = R.layout.setting_main;
						break;

					default:
						break;
				}

				SceneManager.setUIView(resLayout);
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
	
	/**
	 * Reuses the back button's listener when it is set, so the hardware key and the button behave
	 * the same.
	 */
	public boolean onKeyPressed(int keyCode, android.view.KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);  

		boolean result = true;
		switch ( keyCode ) {
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);			
			OnClickListener ClickListener=btnBack.getOnClickListener();
			if (ClickListener!=null) ClickListener.onClick(btnBack);
			break;
		default:
			result = super.onKeyPressed(keyCode, event);
			break;
		}
		

		return result;
	}
}
