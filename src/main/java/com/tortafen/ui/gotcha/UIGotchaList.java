/*
 * Menu screen with four buttons that switch views: Home, Back to the gotcha location main view,
 * Login to sign-in, and Option to the gotcha function view. It keeps no state of its own.
 * onKeyPressed maps the hardware Back and Menu keys onto the Back and Option buttons, so keys and
 * taps take the same path.
 */
package com.tortafen.ui.gotcha;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIGotchaList extends UIControl {

	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		CompositeButton btnOption = (CompositeButton)view.findViewById(R.id.btn_option);
		CompositeButton btnLogin = (CompositeButton)view.findViewById(R.id.btn_login);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back goes to a fixed view rather than calling returnToPrevious, so it does not
				// depend on how this screen was reached.
				SceneManager.setUIView(R.layout.gotcha_location_main);
			}
		});
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.sign_in);
			}
		});
		
		btnOption.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.gotcha_function);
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
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
			// The listener runs only if the button is visible and enabled, so a hidden or disabled
			// button makes the key do nothing.
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			CompositeButton btnOption = (CompositeButton)view.findViewById(R.id.btn_option);
			if (btnOption.isShown() && !btnOption.isDisabled()) {
				View.OnClickListener ClickListener = btnOption.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnOption);
			}
			break;
		default:
			// Only unhandled keys go to the base class. Back and Menu reach the return true below
			// even when their button did not act.
			return super.onKeyPressed(keyCode, event);
		}
		return true;
	}

}
