/*
 * Settings screen for the voice language and for whether spoken guidance plays during a call.
 * loadSubViews picks one of two voice lists and stores it in the static mLangVoiceArray. onEnter
 * and the voice listener read that array, so loadSubViews must run before them. Both selectors
 * write straight to SettingsManager when changed, and the voice choice also keeps the global
 * NaviKing.isCustomLangVoice flag in step. Home and back only switch layouts, with no extra
 * checks.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UIRoutingVoiceDisplay extends UIControl {

	String TAG = "RoutingVoice";
	
	// ui
	private TextSelector selectorVoice;

	private TextSelector selectorTTSOnOff;

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;

	private static final int OFF = 0;
	private static final int ON = 1;
	
	/**
	 * Static, so every instance shares the list chosen by the most recent loadSubViews call.
	 */
	private static String[] mLangVoiceArray = null;

	@Override
	protected void init() {
		Log.i(TAG, "init()");

		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		selectorTTSOnOff = (TextSelector) view.findViewById(R.id.car_selector_voice_when_calling);
		selectorVoice = (TextSelector) view.findViewById(R.id.car_selector_voice);


		mBtnHome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.car_navi_setting);		
			}
		});

		//加入選單TextSelector 的選單變更監聽器
		selectorVoice.setTextSelectorEventListener(selectVoice);
		selectorTTSOnOff.setTextSelectorEventListener(selectTTSOnOff);
	}

	@Override
	protected void loadSubViews() {
		Log.i(TAG, "loadSubViews()");

		// The custom list is used only when voice navigation is authorised and VR is not hidden;
		// the same two checks guard the custom flag in onEnter and in selectVoice.
		if(AuthManager.CheckVoiceNavi(activity) && !VRUtils.IsNotShowVR(activity)) {
			mLangVoiceArray = activity.getResources().getStringArray(R.array.routing_voice_display_custom);
		}
		else {
			mLangVoiceArray = activity.getResources().getStringArray(R.array.routing_voice_display);
		}

		// The second argument is true only when the list has exactly one entry.
		selectorVoice.setStringList(mLangVoiceArray, (mLangVoiceArray != null && mLangVoiceArray.length == 1));
	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();

		//Reset選單內容
		int i = SettingsManager.getLangVoice();
		selectorVoice.setTextContent(i);
		// Entry 4 counts as the custom voice only under the same checks and when the list has more
		// than four entries. A stored 4 with a five-entry custom list sets the flag, while a
		// stored 4 with the plain list leaves it false.
		if(i==4 && AuthManager.CheckVoiceNavi(activity) && !VRUtils.IsNotShowVR(activity) && mLangVoiceArray.length > 4) {
			NaviKing.isCustomLangVoice = true;
		}
		else {
			NaviKing.isCustomLangVoice = false;
		}

		int j = SettingsManager.getTTSOnOffWhenCalling();
		// Stored values other than OFF or ON leave the selector where it was.
		switch(j){
		case OFF:
			selectorTTSOnOff.setTextContent(OFF);
			break;
		case ON:
			selectorTTSOnOff.setTextContent(ON);
			break;
		}
	}

	@Override
	protected void onExit() {
		super.onExit();

	}

	//處理TextSelector內容改變事件
	private TextSelector.TextSelectorEventListener selectVoice = new TextSelector.TextSelectorEventListener() {
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
			// Cleared first, so that any choice other than the fifth custom entry turns the custom
			// voice off.
			NaviKing.isCustomLangVoice = false;

			SettingsManager.setLangVoice(index);

			// Matches entry 4 by its text, not by index; the length check keeps that array access
			// in range.
			if(newValue != null && AuthManager.CheckVoiceNavi(activity) && !VRUtils.IsNotShowVR(activity) && mLangVoiceArray.length > 4 && newValue.equals(mLangVoiceArray[4])) {
				NaviKing.isCustomLangVoice = true;
			}
		}

		@Override
		public void onTextLeftClick() {

		}

		@Override
		public void onTextRightClick() {

		}
	};

	private TextSelector.TextSelectorEventListener selectTTSOnOff = new TextSelector.TextSelectorEventListener() {
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {

			String[] arry = activity.getResources().getStringArray(R.array.array_switch);

			if(newValue != null) {
				// Maps the shown text to OFF or ON by comparing it with the first two array_switch
				// entries; any other text changes nothing.
				if(newValue.equals(arry[0]) ){
					SettingsManager.setTTSOnOffWhenCalling(OFF);
				} else if(newValue.equals(arry[1]) ){
					SettingsManager.setTTSOnOffWhenCalling(ON);
				} 
			}
		}
		@Override
		public void onTextRightClick() {	
		}

		@Override
		public void onTextLeftClick() {

		}
	};





	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean retVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key reuses the back button's listener and is always consumed.
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			View.OnClickListener ClickListener = btnBack.getOnClickListener();
			if (ClickListener != null)
				ClickListener.onClick(btnBack);
			retVal = true;
		} else {
			retVal = super.onKeyPressed(keyCode, event);
		}
		return retVal;
	}
}
