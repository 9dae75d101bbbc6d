/*
 * A declaration screen that the user cannot leave with the Back key. Agree saves the safe-use
 * setting and goes home, Home goes home without saving, and Disagree asks the hosting NaviKing
 * activity to close GPS and the process. The checkbox state is kept in a field between visits, and
 * onEnter puts it back on the widget.
 */
package com.tortafen.ui.register;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;

public class UIDeclareInfo extends UIControl{

	private CompositeButton mBtnHome;
	private CompositeButton mBtnAgree;
	private CompositeButton mBtnDisagree;
	
	private CheckBox mCheckBox;

	/**
	 * isNeverShowAgain outlives each visit to the screen, so it is the source that onEnter copies
	 * back to the checkbox.
	 */
	private boolean isAfterRegistration, isNeverShowAgain = false;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnAgree = (CompositeButton) view.findViewById(R.id.btn_agree);
		mBtnDisagree = (CompositeButton) view.findViewById(R.id.btn_disagree);
		mCheckBox = (CheckBox)view.findViewById(R.id.declare_info_checkbox);
		
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnAgree.setOnClickListener(onBtnAgree);
		mBtnDisagree.setOnClickListener(onBtnDisagree);
		
		mCheckBox.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {
			
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean checked) {
				// Only the field changes here, and it is saved only when Agree is pressed, so
				// ticking the box and then pressing Home or Disagree saves nothing.
				isNeverShowAgain = checked;
			}
		});
		
		isAfterRegistration = false;
	}

	@Override
	protected void loadSubViews() {
		
	}
	
	@Override
	protected void onEnter() {
		// The box shows the last tick made on this controller, or unticked on the first entry.
		mCheckBox.setChecked(isNeverShowAgain);
	}

	@Override
	protected void onExit() {
		
	}

	@Override
	protected void unloadSubViews() {
	
	}

	private OnClickListener onBtnHome = new OnClickListener() {
		public void onClick(View v) {
			NaviKing.showUIHome(NaviKing.getInstance());
		}
	};
	
	private OnClickListener onBtnAgree = new OnClickListener() {
		public void onClick(View v) {
			// Agree always writes the setting: SAFE_USE_DISABLE when "never show again" is
			// ticked, SAFE_USE_ENABLE otherwise. It then goes home.
			if (isNeverShowAgain){
				SettingsManager.setSafeUse(SettingsManager.SAFE_USE_DISABLE);
			}else{
				SettingsManager.setSafeUse(SettingsManager.SAFE_USE_ENABLE);
			}
			NaviKing.showUIHome(NaviKing.getInstance());
		}
	};
	
	private OnClickListener onBtnDisagree = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The cast assumes the host activity is NaviKing; when activity is null the click does
			// nothing.
			if (activity != null)
				((NaviKing)activity).closeSystemGPSAndProcess();
		}
	};
	
	/**
	 * init() sets this flag back to false, so a value passed in before init is lost.
	 */
	public void isShowedAfterRegistration(boolean isAfterRegistration){
		this.isAfterRegistration = isAfterRegistration;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean ret = false;
		
		switch (keyCode) {
		  // Back returns true without calling super, so the key is consumed and only the buttons
		  // can leave the screen.
		  case KeyEvent.KEYCODE_BACK: // denies back key event
		        ret = true;
		        break;
		  default:
			  return super.onKeyPressed(keyCode, event);
		}
		
		return ret;
	}
	
}
