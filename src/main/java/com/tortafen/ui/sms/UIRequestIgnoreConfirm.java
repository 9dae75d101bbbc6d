/*
 * Runs a confirmation step with three exits: home, skip to the gotcha_request_ignore layout, and
 * return to the previous scene. Hardware keys mirror the buttons: back triggers return, the D-pad
 * center key triggers skip, and every other key goes to the base handler.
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

public class UIRequestIgnoreConfirm extends UIControl {
	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnSkip = (CompositeButton) view.findViewById(R.id.btn_skip);
		CompositeButton btnReturn = (CompositeButton) view.findViewById(R.id.btn_return);

		btnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnSkip.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.gotcha_request_ignore);
			}
		});
		btnReturn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				returnToPrevious();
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

		// Starts true, so both back and center count as consumed even when their button is hidden,
		// disabled or has no listener. Only the default branch asks the base class.
		boolean handle = true;
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_return);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// The center key acts as the skip button and passes the same visibility and enabled
			// checks as back.
			CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_skip);
			if (btnOption.isShown() && !btnOption.isDisabled()) {
				OnClickListener ClickListener = btnOption.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnOption);
				}
			}
			break;
		default:
			handle = super.onKeyPressed(keyCode, event);
			break;
		}
		
		return handle;
	}
}
