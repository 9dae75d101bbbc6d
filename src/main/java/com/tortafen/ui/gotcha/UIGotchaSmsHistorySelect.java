/*
 * Shows a menu screen with four buttons, each of which switches the scene to another layout
 * through SceneManager. init must run findViews before setListener, since the listeners are
 * attached to the buttons that findViews looks up.
 */
package com.tortafen.ui.gotcha;

import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIGotchaSmsHistorySelect extends UIControl {

	CompositeButton btnHome;
	CompositeButton btnSmsFindFriend;
	CompositeButton btnSmsHistory;
	CompositeButton btnBack;
	
	@Override
	protected void init() {
		
		findViews();
		setListener();
	}

	private void setListener() {
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				SceneManager.setUIView(R.layout.gotcha_function);
			}
		});
		
		// The button found by gotcha_sms_location opens the gotcha_sms_geo_list layout.
		btnSmsHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				SceneManager.setUIView(R.layout.gotcha_sms_geo_list);
			}
		});
		
		// The button found by gotcha_sms_findfirend opens gotcha_sms_history, the list screen
		// handled by UIGotchaSmsHistory.
		btnSmsFindFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				SceneManager.setUIView(R.layout.gotcha_sms_history);				
			}
		});
	}

	private void findViews() {
		
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnSmsFindFriend = (CompositeButton) view.findViewById(R.id.gotcha_sms_findfirend);
		btnSmsHistory = (CompositeButton) view.findViewById(R.id.gotcha_sms_location);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
	}

	@Override
	protected void loadSubViews() {
		
		;
	}

	@Override
	protected void onEnter() {
		
		super.onEnter();
	}

	@Override
	protected void onExit() {
		
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
		;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
    	
    	boolean ret = false;
	    
		switch (keyCode) {
		
    	case KeyEvent.KEYCODE_BACK:

    		// Back is consumed whether or not the button can act; when it can, its listener
    		// returns to gotcha_function, just as tapping it does.
    		ret = true;
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			break;
    		
		default:
			
			ret = super.onKeyPressed(keyCode, event);
			break;
		}
		return ret;
	}
}
