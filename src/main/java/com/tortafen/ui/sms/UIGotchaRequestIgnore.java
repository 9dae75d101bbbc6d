/*
 * Mirrors the friend reply screen, but close navigates using the history of the
 * friend_gotcha_request controller rather than its own. It asks that controller for its previous
 * scene and returns from there, or goes home when that value is -1. The back key reuses the close
 * listener.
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

public class UIGotchaRequestIgnore extends UIControl {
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
				// Using the request screen's history means closing leaves both this screen and the
				// request screen behind in one step.
				UIControl friendGotchaRequest = SceneManager.getController(R.layout.friend_gotcha_request);
				if (friendGotchaRequest.getPrevious() != -1)
					friendGotchaRequest.returnToPrevious();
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
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			// Back is consumed even when close is hidden, disabled or has no listener.
			handle = true;
			break;
		default:
			handle = super.onKeyPressed(keyCode, event);
			break;
		}

		return handle;
	}
}
