/*
 * Edits the navigation reminder settings through four selectors: speed picture, intersection
 * picture, over-speed voice and travel detail. init runs findViews before setListener, because the
 * listeners are attached to the fields that findViews assigns. onEnter converts each stored value
 * into a selector position, and each selector listener converts the chosen text or position back
 * into a stored value. The over-speed choice is also passed to NaviEngine. Home and back buttons
 * switch scenes, and the hardware back key replays the back button's listener.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UINaviMapRemind extends UIControl {
	
	/**
	 * The first four values are local selector positions, separate from the similarly named
	 * SettingsManager constants used for storage. The over-speed pair are stored values, 1 and 2,
	 * not positions.
	 */
	private static final int SPEED_PIC_VOICE_SCREEN = 0;
	private static final int SPEED_PIC_DISABLE = 1;
	private static final int REAL_PIC_ENABLE = 0;
	private static final int REAL_PIC_DISABLE = 1;
	private static final int OVER_SPEED_VOICE_ENABLE = 1;
	private static final int OVER_SPEED_VOICE_DISABLE = 2;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private TextSelector selectorSpeedPic;
	private TextSelector selectorRealPic;
	private TextSelector selectorOverSpeed;
	private TextSelector selectorTravelDetial;
	
	@Override
	protected void init() {
		
		// findViews must come first, because setListener dereferences the fields it assigns.
		findViews();
		setListener();
        
	}

	private void setListener() {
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

		selectorSpeedPic.setTextSelectorEventListener(selectSpeedPic);
		selectorRealPic.setTextSelectorEventListener(selectRealPic);
		selectorOverSpeed.setTextSelectorEventListener(selectOverSpeed);
		selectorTravelDetial.setTextSelectorEventListener(selectTravelDetial);
	}

	private void findViews() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		selectorSpeedPic = (TextSelector)view.findViewById(R.id.car_selector_speed);
		selectorRealPic = (TextSelector)view.findViewById(R.id.car_selector_intersection);
		selectorOverSpeed = (TextSelector)view.findViewById(R.id.car_navi_speed_voice_sw);
		selectorTravelDetial = (TextSelector) view.findViewById(R.id.car_navi_setting_travel_detial); 
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
        int s = SettingsManager.getSpeedPic();
        int r = SettingsManager.getRealPic();
        int sv = SettingsManager.getOverSpeed();
        int td = SettingsManager.getTravelDetial();
        // The stored speed value maps to position 0 only when it equals
        // SettingsManager.SPEED_PIC_VOICE_SCREEN, and anything else shows position 1. The
        // intersection picture below follows the same rule.
        if (s == SettingsManager.SPEED_PIC_VOICE_SCREEN) {
        	selectorSpeedPic.setTextContent(SPEED_PIC_VOICE_SCREEN);
		}else {
			selectorSpeedPic.setTextContent(SPEED_PIC_DISABLE);
		}
        if (r == SettingsManager.REAL_PIC_ENABLE) {
        	selectorRealPic.setTextContent(REAL_PIC_ENABLE);
		}else {
			selectorRealPic.setTextContent(REAL_PIC_DISABLE);
		}
        // Over-speed is stored as 1 or 2 but shown as position 0 or 1: stored 1 gives position 0,
        // and stored 2 or any other value gives position 1.
        if (sv == OVER_SPEED_VOICE_ENABLE) {
        	selectorOverSpeed.setTextContent(REAL_PIC_ENABLE);
		}else {
			selectorOverSpeed.setTextContent(REAL_PIC_DISABLE);
		}
        // Travel detail is stored as the selector index itself, so it is restored without
        // conversion.
        selectorTravelDetial.setTextContent(td);
        
        
	}

	@Override
	protected void onExit() {
		super.onExit();
		
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	/**************** OnKey Listener ****************/
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Fetches the back button from the view again and fires its listener, so the hardware
			// back key leads to the car navigation settings screen; the back key is consumed.
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

			View.OnClickListener ClickListener = btnBack.getOnClickListener();
			if (ClickListener != null)
				ClickListener.onClick(btnBack);
			result = true;
			break;
		default:
			result = super.onKeyPressed(keyCode, event);
		}
		return result;
	}
	
	
	// 語音，圖像放大看速度
	private TextSelector.TextSelectorEventListener selectSpeedPic = new TextSelector.TextSelectorEventListener() {
		
		@Override
		public void onTextRightClick() {
			
		}
		
		@Override
		public void onTextLeftClick() {
			
		}
		
		@Override
		public void OnTextContentChanged(int index, CharSequence originalValue,
				CharSequence newValue) {
			// Entry 0 of navi_map_speed stores SPEED_PIC_VOICE_SCREEN and entry 1 stores
			// SPEED_PIC_DISABLE; other text is ignored.
			String[] arry = activity.getResources().getStringArray(R.array.navi_map_speed);
			if (newValue != null) {
				if (newValue.equals(arry[0])) {
					SettingsManager.setSpeedPic(SettingsManager.SPEED_PIC_VOICE_SCREEN);
				}else if (newValue.equals(arry[1])) {
					SettingsManager.setSpeedPic(SettingsManager.SPEED_PIC_DISABLE);
				}
				
			}
		}
	};
	// 路口放大圖
	private TextSelector.TextSelectorEventListener selectRealPic = new TextSelector.TextSelectorEventListener() {
		
		@Override
		public void onTextRightClick() {
			
		}
		
		@Override
		public void onTextLeftClick() {
			
		}
		
		@Override
		public void OnTextContentChanged(int index, CharSequence originalValue,
				CharSequence newValue) {
			// Entry 0 of navi_map_intersection enables the intersection picture and entry 1
			// disables it.
			String[] arry = activity.getResources().getStringArray(R.array.navi_map_intersection);
			if (newValue != null) {
				if (newValue.equals(arry[0])) {
					SettingsManager.setRealPic(SettingsManager.REAL_PIC_ENABLE);
				}else if (newValue.equals(arry[1])) {
					SettingsManager.setRealPic(SettingsManager.REAL_PIC_DISABLE);
				}
				
			}
		}
	};
	// 超速語音
	private TextSelector.TextSelectorEventListener selectOverSpeed = new TextSelector.TextSelectorEventListener() {
		
		@Override
		public void onTextRightClick() {
			
		}
		
		@Override
		public void onTextLeftClick() {
			
		}
		
		@Override
		public void OnTextContentChanged(int index, CharSequence originalValue,
				CharSequence newValue) {
			// Entry 0 of the array stores 1 and passes 1 to NaviEngine.setwarnvoice, and entry 1
			// does the same with 2, so SettingsManager and the engine are updated together.
			String[] arry = activity.getResources().getStringArray(R.array.navi_map_intersection);
			if (newValue != null) {
				if (newValue.equals(arry[0])) {
					SettingsManager.setOverSpeed(OVER_SPEED_VOICE_ENABLE);
					NaviEngine.setwarnvoice(OVER_SPEED_VOICE_ENABLE);
				}else if (newValue.equals(arry[1])) {
					SettingsManager.setOverSpeed(OVER_SPEED_VOICE_DISABLE);
					NaviEngine.setwarnvoice(OVER_SPEED_VOICE_DISABLE);
				}
				
			}
		}
	};
	// 導航路線名稱細節顯示
	private TextSelector.TextSelectorEventListener selectTravelDetial = new TextSelector.TextSelectorEventListener() {
		
		@Override
		public void onTextRightClick() {
			
		}
		
		@Override
		public void onTextLeftClick() {
			
		}
		
		@Override
		public void OnTextContentChanged(int index, CharSequence originalValue,
				CharSequence newValue) {
			// Stores the selector index rather than the text, so any non-null change is saved
			// regardless of which strings the selector shows.
			if (newValue != null) {
				
					SettingsManager.setTravelDetial(index);
				}
			}
		};

}
