/*
 * A choice screen: Message opens the location-by-SMS screen, and Done returns to the home layout
 * through SceneManager. The centre key presses Done, and every other key, Back included, goes to
 * UIControl's default handling.
 */
package com.tortafen.ui.register;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIGetLocationSelect extends UIControl {
	
	private CompositeButton mBtnMessage;
	private CompositeButton mBtnDone;
	
	@Override
	protected void init() {
		mBtnMessage = (CompositeButton) view.findViewById(R.id.getlocation_btn_message);
		mBtnDone = (CompositeButton) view.findViewById(R.id.btn_done);
		
		mBtnDone.setOnClickListener(onBtnDone);
		mBtnMessage.setOnClickListener(onBtnMessage);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		
	}

	@Override
	protected void onExit() {
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	private OnClickListener onBtnMessage = new OnClickListener() {
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.get_location_sms);
		}
	};
	
	private OnClickListener onBtnDone = new OnClickListener() {
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		// ret starts true, so the centre key is consumed even when Done is hidden or disabled.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER: 
			// The listener is called directly, so centre acts only while Done is both shown and
			// enabled.
			if (mBtnDone.isShown() && !mBtnDone.isDisabled()) {
				OnClickListener ClickListener = mBtnDone.getOnClickListener();
				if (ClickListener != null) ClickListener.onClick(mBtnDone);
			}
			break;
		default:
			ret = super.onKeyPressed(keyCode, event);
			break;
		}	

		return ret;
	}
}
