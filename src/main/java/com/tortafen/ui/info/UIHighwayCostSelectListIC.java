/*
 * Lists interchange nodes and sends the chosen node's name and SectionID to the highway-cost main
 * screen. setNodeICData stores the node array, and onEnter rebuilds the list from it only while
 * the refresh flag is set; init sets that flag and needRefresh sets it again. A row click reads
 * fields by its position in the stored array, hands them to
 * UIHighwayCostMain.selectStartAndEndText and switches to that layout. Back opens the
 * direction-select layout and home opens the home layout.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIHighwayCostSelectListIC extends UIControl {

	private static final String TAG = "UIHighwayCostSelectListIC";

	private int mWsResult;

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private ListBox mListHighway;
	
	private boolean needRefresh;

	private JSONArray mNodeICData ;
	
	protected void init() {
		needRefresh = true;
		
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mListHighway = (ListBox)view.findViewById(R.id.highway_cost_select_list_ic);
		
		mListHighway.initListData(new ArrayList<ListItem>());
		mListHighway.setOnItemClickListener(onItemSelected);
		
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
	}

	protected void loadSubViews() {
	}
	
	protected void onEnter() {
		super.onEnter();
		// Rebuilds only when flagged, so new data from setNodeICData shows on the first entry or
		// after needRefresh.
		if(needRefresh){
			refreshList();
			needRefresh = false;
		}
	}

	protected void onExit() {
		super.onExit();
	}

	protected void unloadSubViews() {
	}
	
	/**
	 * Reads mNodeICData with no null check, so setNodeICData must run before the first refresh.
	 * Rows that lack node_Name or node_Id are skipped.
	 */
	private void refreshList(){
		ArrayList<ListItem> list = new ArrayList<ListItem>();
		for(int i=0; i<mNodeICData.length(); i++){
			JSONObject jsonObj;
			try {
				jsonObj = mNodeICData.getJSONObject(i);
				ListItem item = new ListItem(jsonObj.getString("node_Name"));
				item.setTag( jsonObj.getInt("node_Id") );
				list.add( item );
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mListHighway.refreshListData(list);
	}
	
	public void needRefresh(){
		needRefresh = true;
	}
	
	/**
	 * Replaces the array reference only; the list changes on the next onEnter after needRefresh.
	 */
	public void setNodeICData(JSONArray pNodeICData){
		mNodeICData = pNodeICData ;
	}

	///////////////////////////////////////////////////////////////////////////
	// Event Listeners
	///////////////////////////////////////////////////////////////////////////

	private android.view.View.OnClickListener onBtnHome = new android.view.View.OnClickListener() {

		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private android.view.View.OnClickListener onBtnBack = new android.view.View.OnClickListener() {

		public void onClick(View v) {
			SceneManager.setUIView(R.layout.info_highway_cost_direction_select);
		}
	};
	
	private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
			ListItem item = (ListItem)parent.getItemAtPosition(position);
			
			String strName = "";
			String nSectionID = "";
			
			// Fields are read at the clicked position in mNodeICData, so each list row must sit at
			// the same index as its array object. That holds when refreshList skipped no row.
			if(mNodeICData != null && mNodeICData.length() != 0){
				
				// Each field is read in its own try, so a missing SectionID still lets node_Name
				// load; a field that fails stays an empty string.
				try {
					nSectionID = mNodeICData.getJSONObject(position).getString("SectionID") ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					strName = mNodeICData.getJSONObject(position).getString("node_Name") ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The main controller gets the name and section before its view is shown.
			UIHighwayCostMain ctrl = (UIHighwayCostMain)SceneManager.getController(R.layout.info_highway_cost_main);
			ctrl.selectStartAndEndText(strName, nSectionID);
			SceneManager.setUIView(R.layout.info_highway_cost_main);
		}
	};

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent e) {

		boolean retVal = false;

		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		// The back key is always consumed, but it runs the back button's listener only when that
		// button is shown and enabled; other keys go to the superclass.
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			retVal = true;
			
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
			if( btnBack.isShown() && !btnBack.isDisabled() ){
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if( ClickListener != null ){
					ClickListener.onClick(btnBack);
				}
			}
			
		}
		else
			retVal = super.onKeyPressed(keyCode, e);
		return retVal;
	}

}
