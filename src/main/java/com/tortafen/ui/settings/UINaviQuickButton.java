/*
 * Settings screen with a single on/off selector for the quick button. onEnter shows the stored
 * value, and the listener stores 1 or 0 as soon as the user changes it, so onExit has nothing to
 * save. The home and back buttons, or the back key, leave the screen.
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

public class UINaviQuickButton extends UIControl {

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private TextSelector selectorSwitch;
	@Override
	protected void init() {

		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		selectorSwitch = (TextSelector) view.findViewById(R.id.car_quickbtn_selector);
				
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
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
		int quickBtnState = SettingsManager.getNaviQuickbutton();
		// The stored value is used as the selector position, matching the listener's mapping of
		// entry 1 to 1 and entry 0 to 0.
		selectorSwitch.setTextContent(quickBtnState);
	}

	@Override
	protected void onExit() {
		

	}

	@Override
	protected void unloadSubViews() {
	

	}
	
	/**
	 * Compares the displayed text with the entries of car_navi_quickbutton instead of using the
	 * index; null or unmatched text leaves the setting unchanged.
	 */
	private TextSelector.TextSelectorEventListener  switchListener = new TextSelector.TextSelectorEventListener() {
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
			String[] arry = activity.getResources().getStringArray(R.array.car_navi_quickbutton);
			if (newValue != null) {
				if( newValue.equals(arry[1]) ) {
					SettingsManager.setNaviQuickbutton(1);
				} else if(newValue.equals(arry[0])) {
					SettingsManager.setNaviQuickbutton(0);
				}
			}
		}

		public void onTextLeftClick() {
		}

		public void onTextRightClick() {
		}
	};

	/**
	 * The back key runs the back button's listener, which goes to the car navi settings, and is
	 * always consumed; other keys go to UIControl after being logged.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if( keyCode == KeyEvent.KEYCODE_BACK)
		{
			View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(mBtnBack);
			}
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}
}
