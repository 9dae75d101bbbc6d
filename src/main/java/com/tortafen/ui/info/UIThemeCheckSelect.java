/*
 * Shows a menu for the current guidebook type, offering an update list and a list of new themes.
 * Home and back switch scenes, while update and new first flag their target controllers for
 * refresh and then switch to them. onEnter rewrites the title and both button labels on every
 * entry, using the static type name and the current sizes of the update and new arrays in
 * UIGuidebookThemeList. The back key replays the back button's listener and always consumes the
 * key.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIThemeCheckSelect extends UIControl {
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnUpdate;
	private CompositeButton mBtnNew;
	
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnUpdate = (CompositeButton) view.findViewById(R.id.btn_update);
		mBtnNew =(CompositeButton) view.findViewById(R.id.btn_new);
		
		mBtnHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SceneManager.setUIView(R.layout.info_guidebook_theme_list);
			}
		});
		
		mBtnUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flagging refresh before switching lets the update list be rebuilt for its next
				// entry.
				UIThemeUpdateList ctrl = (UIThemeUpdateList) SceneManager.getController(R.layout.info_theme_update_list);
				ctrl.needRefresh();
				SceneManager.setUIView(R.layout.info_theme_update_list);
			}
		});
		
		mBtnNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIThemeNewList ctrl = (UIThemeNewList) SceneManager.getController(R.layout.info_theme_new_list);
				ctrl.needRefresh();
				SceneManager.setUIView(R.layout.info_theme_new_list);
				
			}
		});
		
	}
	
	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// label
		TextView tvTitle = (TextView) view.findViewById(R.id.select_label_name);
		// The title is set on every entry, so it follows the current type name.
		tvTitle.setText(String.format(activity.getResources().getString(R.string.guidebook_download), UIGuidebookThemeList.getTypeName()));
		// The count is appended in parentheses; for example, an update array holding 3 entries
		// gives the formatted label followed by " (3)".
		mBtnUpdate.setLabelString(String.format(activity.getResources().getString(R.string.guidebook_update), UIGuidebookThemeList.getTypeName()) 
				+ " (" + UIGuidebookThemeList.GuidebookUpdateArray().size() +")");
		// The size is read on each entry, so the count changes after items are added or removed
		// elsewhere.
		mBtnNew.setLabelString(activity.getResources().getString(R.string.guidebook_new) + " (" + UIGuidebookThemeList.GuidebookNewArray().size()+")");
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	 @Override
	 public boolean onKeyPressed(int keyCode, KeyEvent event) {
    	 Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

	        boolean returnValue;
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			// The listener runs whether or not the button is shown or enabled.
			OnClickListener ClickListener = btnBack.getOnClickListener();
        	if (ClickListener != null)
        		ClickListener.onClick(btnBack);
			// The back key is always consumed here, even when the button has no listener.
			returnValue = true;
        	} else {
	            returnValue = super.onKeyPressed(keyCode, event);
        	}
        	return returnValue;
	    }	
	 
}
