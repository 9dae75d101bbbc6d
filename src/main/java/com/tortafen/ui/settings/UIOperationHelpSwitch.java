/*
 * Settings screen with five on/off selectors for help prompts: internet tip, safe-use notice, trip
 * first log-in, voice operation hint and guide helper tip. init finds the widgets, attaches
 * listeners and hides the voice-operation group unless voice navigation is authorized and VR is
 * not suppressed. onEnter reads each stored value from SettingsManager and shows it as on or off.
 * Each listener writes the user's choice back as soon as it changes, so onExit saves nothing. All
 * five listeners read the operation_help_switch array and use the ENABLE and DISABLE values below.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UIOperationHelpSwitch extends UIControl {
	/**
	 * ENABLE and DISABLE serve both as selector positions (entries 0 and 1 of
	 * operation_help_switch) and as the values written to SettingsManager, so position 0 means on
	 * and choosing it in any selector stores 0.
	 */
	private final static int ENABLE = 0;
	private final static int DISABLE = 1;
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private TextSelector selectorInternettip;
	private TextSelector selectorSafeuse;
	private TextSelector selectorTrip;
	private TextSelector selectorVoiceOperation;
	private TextSelector selectorCMSGuideHelperttip;
	private LinearLayout groupVoiceNavi;

	@Override
	protected void init() {
		
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		selectorInternettip = (TextSelector) view.findViewById(R.id.help_selector_connect);
		selectorSafeuse = (TextSelector) view.findViewById(R.id.help_selecter_safe);
		selectorTrip = (TextSelector) view.findViewById(R.id.help_selecter_trip);
		selectorVoiceOperation = (TextSelector) view.findViewById(R.id.help_selecter_voice);
		selectorCMSGuideHelperttip = (TextSelector) view.findViewById(R.id.cms_guide_helper_tip);
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				SceneManager.setUIView(R.layout.setting_main);
			}
		});
		
		/**
		 * Check if show Voice navigate item
		 */
		groupVoiceNavi = (LinearLayout) view.findViewById(R.id.help_groupt_navi_voice);

		// The group is shown only when CheckVoiceNavi is true and IsNotShowVR is false; e.g. voice
		// navigation authorized but VR suppressed gives GONE. This is decided once in init, not on
		// each entry.
		int configuration = AuthManager.CheckVoiceNavi(activity) ? View.VISIBLE : View.GONE;
		configuration = VRUtils.IsNotShowVR(activity) ? View.GONE : configuration;

		groupVoiceNavi.setVisibility(configuration);

		selectorInternettip.setTextSelectorEventListener(selectInternettip);
		selectorSafeuse.setTextSelectorEventListener(selectSafeuse);
		selectorTrip.setTextSelectorEventListener(selectTrip);
		selectorVoiceOperation.setTextSelectorEventListener(selectVoiceOperation);
		selectorCMSGuideHelperttip.setTextSelectorEventListener(selectCMSGuideTipeOperation);
		
	}

	@Override
	protected void loadSubViews() {
		
	}
	
	/**
	 * Entry 0 stores ENABLE and entry 1 stores DISABLE; null or unmatched text stores nothing. The
	 * other four listeners follow the same pattern, each with its own setter.
	 */
	private TextSelector.TextSelectorEventListener  selectInternettip = new TextSelector.TextSelectorEventListener() {
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
			String[] arry = activity.getResources().getStringArray(R.array.operation_help_switch);
			if (newValue != null) {
				if( newValue.equals(arry[0]) ) {
					SettingsManager.setInternetTip(ENABLE);
				} else if(newValue.equals(arry[1])) {
					SettingsManager.setInternetTip(DISABLE);
				}
			}
		}
	
		public void onTextLeftClick() {
		}
	
		public void onTextRightClick() {
		}
	};
	
	private TextSelector.TextSelectorEventListener  selectSafeuse = new TextSelector.TextSelectorEventListener() {
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
			String[] arry = activity.getResources().getStringArray(R.array.operation_help_switch);
			if (newValue != null) {
				if( newValue.equals(arry[0]) ) {
					SettingsManager.setSafeUse(ENABLE);
				} else if(newValue.equals(arry[1])) {
					SettingsManager.setSafeUse(DISABLE);
				}
			}
		}
	
		public void onTextLeftClick() {
		}
	
		public void onTextRightClick() {
		}
	};
	
	/**
	 * Writes 0 for the enabled entry, which onEnter compares against a literal 0 rather than a
	 * named constant.
	 */
	private TextSelector.TextSelectorEventListener  selectTrip = new TextSelector.TextSelectorEventListener() {
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
			String[] arry = activity.getResources().getStringArray(R.array.operation_help_switch);
			if (newValue != null) {
				if( newValue.equals(arry[0]) ) {
					SettingsManager.setTripFirstLogIn(ENABLE);
				} else if(newValue.equals(arry[1])) {
					SettingsManager.setTripFirstLogIn(DISABLE);
				}
			}
		}
	
		public void onTextLeftClick() {
		}
	
		public void onTextRightClick() {
		}
	};
	
	private TextSelector.TextSelectorEventListener  selectVoiceOperation = new TextSelector.TextSelectorEventListener() {
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
			String[] arry = activity.getResources().getStringArray(R.array.operation_help_switch);
			if (newValue != null) {
				if( newValue.equals(arry[0]) ) {
					SettingsManager.setOperateHint(ENABLE);
				} else if(newValue.equals(arry[1])) {
					SettingsManager.setOperateHint(DISABLE);
				}
			}
		}
	
		public void onTextLeftClick() {
		}
	
		public void onTextRightClick() {
		}
	};

	/**
	 * Writes through setTMCGuideHelperTip; onEnter compares the stored value against
	 * TMC_GUIDE_TIP_ENABLE.
	 */
	private TextSelector.TextSelectorEventListener  selectCMSGuideTipeOperation = new TextSelector.TextSelectorEventListener() {
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
			String[] arry = activity.getResources().getStringArray(R.array.operation_help_switch);
			if (newValue != null) {
				if( newValue.equals(arry[0]) ) {
					SettingsManager.setTMCGuideHelperTip(ENABLE);
				} else if(newValue.equals(arry[1])) {
					SettingsManager.setTMCGuideHelperTip(DISABLE);
				}
			}
		}

		public void onTextLeftClick() {
		}

		public void onTextRightClick() {
		}
	};

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Any stored value other than the enabled value (0) is shown as disabled, so an
		// unexpected value displays as off.
		if(SettingsManager.getInternetTip()==SettingsManager.INTERNET_TIP_ENABLE)
		{
			selectorInternettip.setTextContent(ENABLE);
		}
		else
		{
			selectorInternettip.setTextContent(DISABLE);
		}
		
		if(SettingsManager.getSafeUse()==SettingsManager.SAFE_USE_ENABLE)
		{
			selectorSafeuse.setTextContent(ENABLE);
		}
		else
		{
			selectorSafeuse.setTextContent(DISABLE);
		}
		
		// The literal 0 here is the same value selectTrip writes for ENABLE.
		if(SettingsManager.getTripFirstLogIn()==0)
		{
			selectorTrip.setTextContent(ENABLE);
		}
		else
		{
			selectorTrip.setTextContent(DISABLE);
		}
		
		if(SettingsManager.getOperateHint()==SettingsManager.OPERATE_HINT_ENABLE)
		{
			selectorVoiceOperation.setTextContent(ENABLE);
		}
		else
		{
			selectorVoiceOperation.setTextContent(DISABLE);
		}

		if(SettingsManager.getTMCGuideHelperTip()==SettingsManager.TMC_GUIDE_TIP_ENABLE)
		{
			selectorCMSGuideHelperttip.setTextContent(ENABLE);
		}
		else
		{
			selectorCMSGuideHelperttip.setTextContent(DISABLE);
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
		
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	/**
	 * Finds the back button again and runs its listener, returning to setting_main; the back key
	 * is consumed even without a listener, and other keys go to UIControl.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event){
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if( keyCode == KeyEvent.KEYCODE_BACK){
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			final View.OnClickListener ClickListener = btnBack.getOnClickListener();
			if( ClickListener != null)
				ClickListener.onClick( btnBack );
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}
}
