/*
 * A screen shown when no home location is set, offering four buttons that each move to another
 * scene through SceneManager. init finds the buttons in the inflated view and attaches their click
 * listeners. The back key reuses the cancel button's listener, so both paths behave the same.
 */
package com.tortafen.ui.navi;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

/**
 * The sub-view load and unload hooks are empty; all wiring happens in init.
 */
public class HomeNotSetDialog extends UIControl {
	
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnNaviSearch;
	private CompositeButton mBtnNaviViewmap;
	
	@Override
	protected void loadSubViews(){
		;
	}
	
	@Override
	protected void unloadSubViews(){
		;
	}
	
	@Override
	protected void init(){
		
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
		mBtnNaviSearch = (CompositeButton)view.findViewById(R.id.navi_btn_search);
		mBtnNaviViewmap = (CompositeButton)view.findViewById(R.id.navi_btn_viewmap);
	
		// Each listener only switches the active scene; nothing here keeps state between clicks.
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// returnToPrevious is inherited from UIControl; this class does no scene
				// bookkeeping of its own.
				returnToPrevious();
			}
		});
		
		mBtnNaviSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.info_main);
			}
		});
		
		mBtnNaviViewmap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The map dialog controller is fetched and adjusted before the scene switch, so it
				// is shown with its cache cleared, its left soft key hidden and its right soft key
				// relabelled to the close string.
				MapDialog mapDlg = (MapDialog)SceneManager.getController(R.layout.navi_map_dialog); 
				mapDlg.clearCache();
				mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
				mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
				SceneManager.setUIView(R.layout.navi_map_dialog);

			}
		});
				
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
	}
	
	@Override
	protected void onExit(){
		super.onExit();
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event){
		
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		// Back is always consumed, even when the cancel button is hidden or disabled and nothing
		// runs.
		boolean ret = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:{
			ret = true;
			// The button is looked up again in the view instead of using mBtnCancel; its listener
			// runs only when it is shown and not disabled.
			CompositeButton btnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
			if(btnCancel.isShown() && !btnCancel.isDisabled()){
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(btnCancel);
			}
		}
		break;
		default:
			// Keys other than back go to the base class's handling.
			ret = super.onKeyPressed(keyCode, event);
		}
		
		return ret;
	}
}
