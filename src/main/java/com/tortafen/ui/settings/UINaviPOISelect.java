/*
 * Settings screen for choosing which POI categories are displayed, with a display switch and a
 * checklist of names that has select-all and select-none buttons. onEnter creates the
 * POISettingManager on first entry, rebuilds the list from its name-to-checked map and syncs the
 * switch. Row clicks, select all and select none update both the manager and the ListItem rows,
 * then ask the ListBox to redraw. onExit saves the list position for the next rebuild, then has
 * the manager write its settings and load them again. The list and button listeners use the
 * manager created in onEnter.
 */
package com.tortafen.ui.settings;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.POISettingManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.ClickButton;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;
import com.tortafen.widget.TextSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class UINaviPOISelect extends UIControl{
	
	private ClickButton mBtnSelAll;
	private ClickButton mBtnSelNone;
	private CompositeButton mBtnHome, mBtnBack;
	private CompositeButton btnPageUp, btnPageDown;
	private LinearLayout mPOIGroup;
	private TextSelector mPOISwitch;
	
	private boolean needRefresh = true;
	private POISettingManager poiManager;
	
	private ListBox mListBox;
	/**
	 * Rows backing the ListBox, rebuilt on each entry; clicks and the select buttons toggle these
	 * row objects in place.
	 */
	private ArrayList<ListItem> mArray	= new ArrayList<ListItem>();
	/**
	 * List position saved in onExit and restored after the rebuild in onEnter; 0 on the first
	 * entry.
	 */
	private int mListCurrentIndex = 0;
	
	@Override
	protected void init() {
		findViews();
		setListeners();
	}
	
	private void findViews(){
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		mListBox = (ListBox) view.findViewById(R.id.navi_poi_select_listbox);
		mBtnSelAll = (ClickButton) view.findViewById(R.id.poi_select_all);
		mBtnSelNone = (ClickButton) view.findViewById(R.id.poi_select_none);
		mPOIGroup = (LinearLayout) view.findViewById(R.id.navi_poi_group);
		mPOISwitch = (TextSelector) view.findViewById(R.id.navi_poi_display_switch);
	}
	
	private void setListeners(){

		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				SceneManager.setUIView(R.layout.navi_map_setting);
			}
		});

		mBtnSelAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The manager holds the stored state; the loop mirrors the change in the row
				// objects so the list shows it without a rebuild.
				poiManager.selectAll();
				for (int i = 0; i < mArray.size(); i++) {
					mArray.get(i).setCheck(true);
				}
				mListBox.notifyDataSetChanged();
			}
		});
		
		mBtnSelNone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				poiManager.selectNone();
				for (int i = 0; i < mArray.size(); i++) {
					mArray.get(i).setCheck(false);
				}
				mListBox.notifyDataSetChanged();
			}
		});
		
		mPOISwitch.setTextSelectorEventListener(new TextSelector.TextSelectorEventListener() {
			public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
				// The switch index itself is stored as the POI setting; checkSwitchStates then
				// shows or hides the checklist group to match.
				SettingsManager.setPOISetting(index);
					checkSwitchStates();
			}

			public void onTextLeftClick() {
			}

			public void onTextRightClick() {
			}
		});
	}
	
	@Override
	protected void onEnter(){
		super.onEnter();
		// Created once and kept, so later entries reuse the same manager and the state it reloaded
		// in onExit.
		if(poiManager == null){
			poiManager = new POISettingManager(activity);
		}
		refresh(true);
		checkSwitchStates();
	}
	
	/**
	 * A setting of 0 hides the checklist group (INVISIBLE keeps its space in the layout); any
	 * other value shows it. The switch is also reset to the stored index.
	 */
	private void checkSwitchStates(){
		int poiSel = SettingsManager.getPOISetting();
		if(poiSel == 0){
			mPOIGroup.setVisibility(View.INVISIBLE);
		}else{
			mPOIGroup.setVisibility(View.VISIBLE);
		}
		mPOISwitch.setTextContent(poiSel);
	}
	
	/**
	 * Toggles the clicked row and records the new state in the manager under the row's text, so
	 * the text must equal the manager's key; e.g. clicking a checked row unchecks it and calls
	 * changePOIAt(name, false).
	 */
	AdapterView.OnItemClickListener onSelectListBox = new AdapterView.OnItemClickListener(){
    	public void onItemClick(	AdapterView<?>	mArrayView,
    									View							_view,
    									int							position,
    									long							id){
    		ListItem mClickItem = (ListItem)mArrayView.getItemAtPosition(position);
    		String selName = mClickItem.getText();
    		boolean isCheck = mClickItem.getCheck();
    		if(isCheck){
    			mClickItem.setCheck(false);
    			poiManager.changePOIAt(selName, false);
    		}else{
    			mClickItem.setCheck(true);
    			poiManager.changePOIAt(selName, true);
    		}
    		mListBox.notifyDataSetChanged();
		}
    };
	
	/**
	 * Does nothing when isRefresh is false. Rows are built in HashMap key order, which the map
	 * does not define.
	 */
	private void refresh(boolean isRefresh) {
		if (isRefresh == true) {
			
			if (mListBox != null) {
				mListBox.removeAllViews();
			}
			if (mArray != null) {
				mArray.clear();
			}
			
			HashMap<String, Boolean> userPOISetting = poiManager.getPOISettingMap();
			
			for(String name : userPOISetting.keySet()){
				boolean isCheck = userPOISetting.get(name);
				mArray.add(new ListItem(name,isCheck));
			}
			
			needRefresh = false;
			mListBox.initCheckListData(mArray);
			mListBox.setOnItemClickListener(onSelectListBox);
			mListBox.setToCurrentPosition(mListCurrentIndex);
		}
	}

	@Override
	protected void loadSubViews() {
	
	}

	@Override
	protected void onExit() {
		super.onExit();
		// The position is read before saving so the next rebuild can scroll back to it.
		mListCurrentIndex = mListBox.getCurrentPosition();
		if(poiManager != null){
			// If writing throws, the reload is skipped; the exception is only printed and the
			// screen still exits.
			try {
				poiManager.writePOISetting();
				poiManager.loadSetting();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void unloadSubViews() {

	}
	
	/**
	 * Looks up the back button again and runs its listener, which goes to the navi map settings;
	 * the back key is consumed even when no listener is set.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_back);
			final View.OnClickListener ClickListener = mBtnCancel.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(mBtnCancel);
			}
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}
}
