/*
 * Welcome screen whose only actions are Home and Back, and Back always goes to the gotcha location
 * main view. The hardware Back key reuses the Back button's listener when the button is shown and
 * enabled. That key is reported handled in every case, and other keys go to the base class.
 */
package com.tortafen.ui.gotcha;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIGotchaLocationWelcome extends UIControl {

	private CompositeButton mBtnHome, mBtnBack;
	@Override
	protected void init() {
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.gotcha_location_main);
			}
		});
	}
	
	@Override
	protected void loadSubViews() {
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
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean isKeyDown = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Looks the button up again rather than using mBtnBack; both come from the same
			// R.id.btn_back in this view.
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
			isKeyDown = true;
			break;
		default:
			isKeyDown = super.onKeyPressed(keyCode, event);
			break;
		}
		return isKeyDown;
	}

}
