/*
 * Acts as a confirm/cancel screen for a pending day map color. Other screens hand it a style index
 * through setPreferenceValue. Confirm saves that index, cancel returns to the previous screen, and
 * home restores the engine to the saved color. onExit resets the pending value to -1, so a later
 * confirm with nothing new set saves nothing.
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

public class UIMapColorPreview extends UIControl {
	private CompositeButton	mBtnHome;
	private CompositeButton mBtnConfirm;
	private CompositeButton mBtnCancel;
	/**
	 * The pending style index, or -1 after the screen has been left.
	 */
	private int mPreferenceValue;
	
	@Override
	protected void init() {
		mBtnHome	 = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnConfirm	 = (CompositeButton) view.findViewById(R.id.btn_confirm);
		mBtnCancel	 = (CompositeButton) view.findViewById(R.id.btn_cancel);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// Home discards the pending choice by re-applying the saved day color before
	            	// leaving.
	            	NaviEngine.setmapcolor(SettingsManager.getMapDay());// 將地圖顏色還原
	            	SceneManager.setUIView(R.layout.home);	            }
	        });
		
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// A pending -1 skips saving, but the view still switches to the map color settings
            	// screen.
            	if (mPreferenceValue != -1) {
            		SettingsManager.setMapDay(mPreferenceValue);				
                }
                SceneManager.setUIView(R.layout.map_color_setting);			            }
        });
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	returnToPrevious();	            }
        });
	}
	
	@Override
	protected void loadSubViews() {
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();		
	}
	
	@Override
	protected void onExit() {
		super.onExit();
		// Clears the pending choice on every exit, so a value set for one visit cannot be saved on
		// a later one.
		mPreferenceValue = -1;
	}

	@Override
	protected void unloadSubViews() {
	}
	
	public int getPreferenceValue() {
        return mPreferenceValue;
    }

    public void setPreferenceValue(int preferenceValue) {
        mPreferenceValue = preferenceValue;
    }
	
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
	        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
	        boolean ret = true;
	        // Back runs the Cancel listener and the centre D-pad key runs the Confirm listener.
	        // Both consume the event even if the button has no listener.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            CompositeButton btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
	            View.OnClickListener ClickListener = (View.OnClickListener) btnCancel.getOnClickListener();
	            if (ClickListener != null) {
	            	ClickListener.onClick(btnCancel);
	            }
	        } else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
	        	CompositeButton btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
	            View.OnClickListener ClickListener = (View.OnClickListener) btnConfirm.getOnClickListener();
	            if (ClickListener != null) {
	            	ClickListener.onClick(btnConfirm);
	            }
	        }
	        else {
	            ret = super.onKeyPressed(keyCode, event);
	        }
	        return ret;
	    }
}
