/*
 * Asks the user to confirm deleting a saved share entry. onEnter copies the selected row index
 * from the UIShareList controller. Confirming opens an SMSFileDBAdapter, removes that entry,
 * closes the database and shows the share list. Cancel returns to the previous screen, and home
 * goes to the home layout.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.sms.SMSFileDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIShareDelConfirm extends UIControl {
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnConfirm;
	
	/**
	 * Re-read on every onEnter, so it names the row that was selected when this screen was last
	 * entered.
	 */
	private int mSelRowIndex;
	
	private View.OnClickListener onBtnConfirm = new View.OnClickListener() {
		public void onClick(View arg0) {
			// The database is opened just before the single removal and closed right after it, so
			// no handle is kept between clicks.
			SMSFileDBAdapter db = new SMSFileDBAdapter(activity.getApplicationContext());
			db.open();
			db.removeEntry(mSelRowIndex);
			db.close();
			
			SceneManager.setUIView(R.layout.info_share_list);
		}		
	};
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		public void onClick(View arg0) {
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private View.OnClickListener onBtnCancel = new View.OnClickListener() {
		public void onClick(View arg0) {
			returnToPrevious();
		}
	};
	
	@Override
	protected void init() {
		mBtnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnConfirm = (CompositeButton)view.findViewById(R.id.btn_confirm);
		
		mBtnCancel.setOnClickListener(onBtnCancel);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnConfirm.setOnClickListener(onBtnConfirm);		
	}
	
	protected void loadSubViews() {	
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		UIShareList uiControl = (UIShareList)SceneManager.getController(R.layout.info_share_list);
		mSelRowIndex = uiControl.getSelRowIndex();
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	protected void unloadSubViews() {
	}
	
	/**
	 * Back maps to Cancel and the centre D-pad key to Confirm, each only while its button is shown
	 * and enabled. Both keys are reported handled even when nothing fires, and all other keys go
	 * to UIControl.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed()" + ", keyCode = " + keyCode);
		boolean result = true;
		CompositeButton btn = null;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn = mBtnCancel;
			
			if (btn.isShown() && !btn.isDisabled()) {
				View.OnClickListener ClickListener = btn.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btn);
				}
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			btn = mBtnConfirm;
			
			if (btn.isShown() && !btn.isDisabled()) {
				View.OnClickListener ClickListener = btn.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btn);
				}
			}
		}
		else {
			result = super.onKeyPressed(keyCode, event);
		}
		return result;
	}
	
}
