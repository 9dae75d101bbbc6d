/*
 * Settings screen for traffic information, with a master on/off selector and two dependent
 * selectors for the event level and CCTV. The event and CCTV selectors have their buttons disabled
 * while the master is off. init finds the widgets and attaches listeners; each listener writes the
 * user's choice to SettingsManager as soon as it changes. onEnter loads the three stored values
 * into the selectors and uses the flag set by SetSystemFirstUse to show either the close or the
 * back button. onExit reads the stored master value and starts or stops the CCTV service to match,
 * so SetSystemFirstUse should be called before onEnter for its button choice to apply.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UINaviMapTMC extends UIControl {

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnClose;
	private TextSelector selectorSwitch;
	private TextSelector selectorCCTVSwitch;
	private TextSelector selectorEventSwitch;
	/**
	 * Set only through SetSystemFirstUse and read in onEnter and onKeyPressed; true shows the
	 * close button, which goes home, in place of back, which goes to the navi settings list. It is
	 * false until set.
	 */
	private boolean bSystemFirstLunch;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnClose = (CompositeButton) view.findViewById(R.id.btn_close);
		selectorSwitch = (TextSelector) view.findViewById(R.id.car_tmc_selector);
		selectorEventSwitch = (TextSelector)view.findViewById(R.id.car_tmc_event_selector);
		selectorCCTVSwitch = (TextSelector)view.findViewById(R.id.car_tmc_cctv_selector);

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
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		selectorSwitch.setTextSelectorEventListener(switchListener);
		selectorEventSwitch.setTextSelectorEventListener(switchEventListner);
		selectorCCTVSwitch.setTextSelectorEventListener(switchCCTVListner);
	}

	@Override
	protected void loadSubViews() {
	
	}

	public void SetSystemFirstUse(boolean bFirstLunch){
		bSystemFirstLunch=bFirstLunch;
	}
	@Override
	protected void onEnter() {
		
		int tmcState = SettingsManager.getNaviTMC();
		int tmcEventState = SettingsManager.getNaviEventTMC();
		int tmcCCTVState = SettingsManager.getNaviCCTVTMC();
		
		// 0:關閉1:開啟
		if( tmcState == SettingsManager.CAR_NAVI_TMC_DISABLE ) {
			// While the master switch is off, both dependent selectors are locked so their stored
			// values cannot be changed; switchListener applies the same rule live when the master
			// changes.
			selectorEventSwitch.setDisableBtn(true);
			selectorCCTVSwitch.setDisableBtn(true);			
		} else {
			selectorEventSwitch.setDisableBtn(false);
			selectorCCTVSwitch.setDisableBtn(false);
		}
		// Each stored integer is passed straight to its selector as the entry position; e.g. a
		// stored CCTV value of 1 shows entry 1, which switchCCTVListner maps back to 1.
		selectorSwitch.setTextContent(tmcState);
		selectorEventSwitch.setTextContent(tmcEventState);		
		selectorCCTVSwitch.setTextContent(tmcCCTVState);
		// Exactly one of close and back is visible; GONE also removes the hidden button from the
		// layout.
		if(bSystemFirstLunch){
			mBtnClose.setVisibility(View.VISIBLE);
			mBtnBack.setVisibility(View.GONE);
		}else{
			mBtnClose.setVisibility(View.GONE);
			mBtnBack.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onExit() {
		// A stored -1 is replaced with the disabled value and the CCTV service is left alone; the
		// disabled and enabled values stop or start the service, so the master switch takes effect
		// on the service only when the screen is left. Any other value does nothing.
		int nValue=SettingsManager.getNaviTMC();
		if(nValue==-1)
		{
			SettingsManager.setNaviTMC(SettingsManager.CAR_NAVI_TMC_DISABLE);
		}
		else if(nValue==SettingsManager.CAR_NAVI_TMC_DISABLE)
		{
			NaviKing.naviManager.StopCCTVService();
		}
		else if(nValue==SettingsManager.CAR_NAVI_TMC_ENABLE)
		{
			NaviKing.naviManager.StartCCTVService();
		}
	}

	@Override
	protected void unloadSubViews() {
	
	}
	/**
	 * Matches the displayed text against car_navi_tmc_switch rather than using the index: entry 1
	 * enables and entry 0 disables, and the event and CCTV selectors are unlocked or locked to
	 * match. Null or unmatched text changes nothing.
	 */
	private TextSelector.TextSelectorEventListener  switchListener = new TextSelector.TextSelectorEventListener() {
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
			String[] arry = activity.getResources().getStringArray(R.array.car_navi_tmc_switch);
			if (newValue != null) {
				if( newValue.equals(arry[1]) ) {
					SettingsManager.setNaviTMC(SettingsManager.CAR_NAVI_TMC_ENABLE);
					selectorEventSwitch.setDisableBtn(false);
					selectorCCTVSwitch.setDisableBtn(false);
				} else if(newValue.equals(arry[0])) {
					SettingsManager.setNaviTMC(SettingsManager.CAR_NAVI_TMC_DISABLE);
					selectorEventSwitch.setDisableBtn(true);
					selectorCCTVSwitch.setDisableBtn(true);
				
				}
			}
		}

		public void onTextLeftClick() {
		}

		public void onTextRightClick() {
		}
	};
	/**
	 * Maps the three entries of car_navi_tmc_event_switch in order to the disable, advance and
	 * lite event constants; null or unmatched text stores nothing.
	 */
	private TextSelector.TextSelectorEventListener  switchEventListner = new TextSelector.TextSelectorEventListener() {
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
			String[] arry = activity.getResources().getStringArray(R.array.car_navi_tmc_event_switch);
			if (newValue != null) {
				if( newValue.equals(arry[0]) ) {
					SettingsManager.setNaviEventTMC(SettingsManager.CAR_NAVI_TMC_EVENT_DISABLE);
				} else if(newValue.equals(arry[1])) {
					SettingsManager.setNaviEventTMC(SettingsManager.CAR_NAVI_TMC_EVENT_ADVANCE);
				}else if(newValue.equals(arry[2])) {
					SettingsManager.setNaviEventTMC(SettingsManager.CAR_NAVI_TMC_EVENT_LITE);
				}				
			}
		}

		public void onTextLeftClick() {
		}

		public void onTextRightClick() {
		}
	};
	
	/**
	 * Reuses the master switch's string array, storing 1 for entry 1 and 0 for entry 0.
	 */
	private TextSelector.TextSelectorEventListener  switchCCTVListner = new TextSelector.TextSelectorEventListener() {
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
			String[] arry = activity.getResources().getStringArray(R.array.car_navi_tmc_switch);
			if (newValue != null) {
				if( newValue.equals(arry[1]) ) {
					SettingsManager.setNaviCCTVTMC(1);
				} else if(newValue.equals(arry[0])) {
					SettingsManager.setNaviCCTVTMC(0);
				}				
			}
		}
	
		public void onTextLeftClick() {
		}
	
		public void onTextRightClick() {
		}
	};
	
	/**
	 * Keys other than back are passed to UIControl; every key is logged first.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if( keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key runs the listener of whichever of the back and close buttons is shown.
			// The key is always consumed.
			CompositeButton shownBtn = bSystemFirstLunch ? mBtnClose : mBtnBack;
			View.OnClickListener ClickListener = shownBtn.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(shownBtn);
			}
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}
}
