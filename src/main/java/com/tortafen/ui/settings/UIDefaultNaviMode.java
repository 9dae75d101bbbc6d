/*
 * Lets the user pick the default navigation mode with a two-entry TextSelector whose labels come
 * from R.array.default_navi_mode. onEnter turns the saved constant into a selector index, and the
 * listener turns the displayed label back into a constant to save. The mapping is crossed: entry 0
 * stands for NAVI_TRANSFER (1) and entry 1 for NAVI_AUTOMOBILE (0).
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

public class UIDefaultNaviMode extends UIControl{

	private TextSelector selectorDefaultNavi;
	/**
	 * These are the values saved through SettingsManager; they do not match the selector indices,
	 * whose order is the reverse.
	 */
	private static final int NAVI_AUTOMOBILE = 0;
	private static final int NAVI_TRANSFER = 1;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		selectorDefaultNavi = (TextSelector)view.findViewById(R.id.default_navi_selector_navimode);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.setting_main);	
			}
			
		});
		
		// The listener is a field initialised when the object is built, so it already exists when
		// init attaches it here.
		selectorDefaultNavi.setTextSelectorEventListener(selectDefaultNavi);
	}

	@Override
	protected void loadSubViews() {
	
		
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		int i = SettingsManager.getDefaultNavi();
		
		// Only the value 1 selects entry 0; 0 or any other saved value shows entry 1.
		if(i==NAVI_TRANSFER){
			selectorDefaultNavi.setTextContent(0);
		}
		else{
			selectorDefaultNavi.setTextContent(1);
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
	 * 按鈕宣告
	 */

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	
	private TextSelector.TextSelectorEventListener selectDefaultNavi = new TextSelector.TextSelectorEventListener() {

		@Override
		public void OnTextContentChanged(int index,
		CharSequence originalValue, CharSequence newValue) {
			
			// The labels are read again on every change and compared by text, so their order in
			// the resource must stay transfer first, then automobile.
			String[] arry = activity.getResources().getStringArray(R.array.default_navi_mode);
				
			// A null label or text matching neither entry leaves the saved setting unchanged.
			if(newValue!=null){
				if(newValue.equals(arry[0])){
				
				SettingsManager.setDefaultNavi(NAVI_TRANSFER);
			}else
				if(newValue.equals(arry[1])){
				
				SettingsManager.setDefaultNavi(NAVI_AUTOMOBILE);
				}
			} 
		}
			
		@Override
		public void onTextLeftClick() {
			
		}
				
		@Override
		public void onTextRightClick() {
				
		}
				
	};
	
	/**
	 * 實體按鈕(Hard Key)
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean isHandled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			isHandled = true;
			// Reuses the back button's listener, so the hardware key also leads to setting_main.
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			View.OnClickListener ClickListener = btnBack.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(btnBack);
			}
			break;
		default:
			isHandled = super.onKeyPressed(keyCode, event);
			break;
		}

		return isHandled;
	}
}
