/*
 * Shows a scrollable introduction with a Home button and a Close button; Close returns to the
 * previously shown view, and the hardware Back key acts as Close.
 */
package com.tortafen.ui.gotcha;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIGotchaSafeNetIntro extends UIControl {

	private CompositeButton btnHome, btnClose;
	
	private ScrollView sv;
	
	@Override
	protected void init() {

		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnClose = (CompositeButton)view.findViewById(R.id.btn_close);
		
		sv = (ScrollView)view.findViewById(R.id.intro_scroll);
		
		// Set listeners.
		btnHome.setOnClickListener(btnHomeListener);
		btnClose.setOnClickListener(btnCloseListener);
		
	}

	View.OnClickListener btnHomeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};

	View.OnClickListener btnCloseListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(SceneManager.getPreviousViewId());
		}
	};

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Asks the scroll view to redraw each time the screen is entered.
		sv.invalidate();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}
	
	/**
	 * Back runs the Close listener only when Close is shown and enabled, and is reported as
	 * handled either way; other keys go to the superclass.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (btnClose.isShown() && !btnClose.isDisabled()){
				View.OnClickListener ClickListener = btnClose.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnClose);
			}
		}
		else {
			return super.onKeyPressed(keyCode, event);
		}
		 
		return true;
	}
	
	
}
