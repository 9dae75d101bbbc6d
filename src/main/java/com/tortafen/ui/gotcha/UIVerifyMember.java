/*
 * Shows a member-verification screen with two exits: the home button switches to the home layout,
 * and the cancel button switches to the location main layout through SceneManager. The back key
 * reuses the cancel button's listener, so both routes lead to the same scene.
 */
package com.tortafen.ui.gotcha;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIVerifyMember extends UIControl {
	
	
	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		
		btnHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.gotcha_location_main);
			}
		});
	}
	
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
	
		boolean handled = false;
	
		switch (keyCode) {
			
			case KeyEvent.KEYCODE_BACK:
				// Looked up again on every back press instead of being kept in a field; the key is
				// consumed even when this button is hidden or disabled.
				CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_cancel);
				if (btnBack.isShown() && !btnBack.isDisabled()) {
					OnClickListener ClickListener = btnBack.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(btnBack);
				}
				handled = true;
				break;

			default:
				handled = super.onKeyPressed(keyCode, event);
	
		}
	
		return handled; 	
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
}
