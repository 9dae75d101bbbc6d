/*
 * Shows one on/off selector for the car navigation INS setting, plus home and back buttons that
 * switch scenes through SceneManager. init binds the views and attaches the listeners. onEnter
 * loads the stored value into the selector, and the selector's change listener writes the user's
 * choice back to SettingsManager. The hardware back key reuses the back button's click handler, so
 * both lead to the car navigation settings screen.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UINaviCarINS extends UIControl {
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private TextSelector selectorSwitch;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		selectorSwitch = (TextSelector) view.findViewById(R.id.car_ins_selector);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					SceneManager.setUIView(R.layout.car_navi_setting);
			}
		});
		
		selectorSwitch.setTextSelectorEventListener(switchListener);

	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// Passes the stored value to the selector without any mapping; this relies on init having
		// already bound selectorSwitch.
		selectorSwitch.setTextContent(SettingsManager.getNaviINS());
	}

	@Override
	protected void onExit() {
		
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	/**************** Event Listeners ****************/
	private TextSelector.TextSelectorEventListener switchListener = new TextSelector.TextSelectorEventListener() {
		
		@Override
		public void onTextRightClick() {
			
		}
		
		@Override
		public void onTextLeftClick() {
			
		}
		
		@Override
		public void OnTextContentChanged(int index, CharSequence originalValue,
				CharSequence newValue) {
			// Matches by displayed text: entry 1 of car_navi_ins_switch enables, entry 0 disables,
			// and null or any other text leaves the setting unchanged.
			String[] arry = activity.getResources().getStringArray(R.array.car_navi_ins_switch);
			
			if (newValue != null) {
				if (newValue.equals(arry[1])) {
					SettingsManager.setNaviINS(SettingsManager.CAR_NAVI_INS_ENABLE);
				}else if (newValue.equals(arry[0])) {
					SettingsManager.setNaviINS(SettingsManager.CAR_NAVI_INS_DISABLE);
				}
				
			}
		}
	};
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Replays the back button's own listener so the hardware back key navigates exactly
			// like the on-screen button, then consumes the key by returning true.
			View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
			if (ClickListener != null)
				ClickListener.onClick(mBtnBack);
			result = true;
			break;
		default:
			// Keys other than back fall through to UIControl's handling.
			result = super.onKeyPressed(keyCode, event);
		}
		return result;
	}

}
