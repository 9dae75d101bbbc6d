/*
 * Backs a small screen with a home button and a close button. Home always switches to the home
 * layout. Close returns to this screen's recorded previous scene, or goes home when none is
 * recorded. The hardware back key runs the close button's own listener, so both paths follow one
 * navigation rule.
 */
package com.tortafen.ui.sms;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIFriendRequestReply extends UIControl {
	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnClose = (CompositeButton) view.findViewById(R.id.btn_close);
		
		btnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// A previous value of -1 means no earlier scene was recorded, so home is the only
				// target left.
				if (getPrevious() != -1)
					returnToPrevious();
				else
					SceneManager.setUIView(R.layout.home);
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

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		boolean handle = false;
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_close);
			// Back only fires the close action when the button is visible and enabled, but the key
			// is reported as handled either way, so it never falls through to the base handler.
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			handle = true;
			break;
		default:
			handle = super.onKeyPressed(keyCode, event);
			break;
		}

		return handle;
	}
}
