/*
 * Lists highways from road data and, on a selection, gathers that road's routes to open a
 * direction-select screen. setHighwayData stores the road and route arrays, and onEnter rebuilds
 * the list from the road array only while the refresh flag is set; init sets that flag and
 * needRefresh sets it again. Clicking a row reads its road_Id tag, picks the first two route
 * objects with that ID and turns the first one's type letter into a direction code. It then passes
 * both routes to the UIHighwayCostDirectionSelect controller and switches views.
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

public class UIHighwayCostSelectList extends UIControl {

	private static final String TAG = "UIHighwayCostSelectList";

	private int mWsResult;

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private ListBox mListHighway;

	private boolean needRefresh;

	private JSONArray mRoadData;
	private JSONArray mRouteData;

	/**
	 * Starts the list with no items and sets the refresh flag, so the first onEnter fills it.
	 */
	protected void init() {
		needRefresh = true;

		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mListHighway = (ListBox) view.findViewById(R.id.highway_cost_select_list);

		mListHighway.initListData(new ArrayList<ListItem>());
		mListHighway.setOnItemClickListener(onItemSelected);

		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
	}

	protected void loadSubViews() {
	}

	protected void onEnter() {
		super.onEnter();
		// The list is rebuilt once per needRefresh call, not on every entry, so new data from
		// setHighwayData shows only on the first entry or after needRefresh.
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

	private void refreshList() {
		// A null or empty road array leaves the list's current items as they are.
		if(mRoadData != null && mRoadData.length() > 0){
			ArrayList<ListItem> list = new ArrayList<ListItem>();
			for (int i = 0; i < mRoadData.length(); i++) {
				JSONObject jsonObj;
				// A row lacking name or road_Id is skipped, and the remaining rows still load.
				try {
					jsonObj = mRoadData.getJSONObject(i);
					ListItem item = new ListItem(jsonObj.getString("name"));
					// The tag holds the road ID as an Integer; the click handler unboxes it to
					// match routes.
					item.setTag(jsonObj.getInt("road_Id"));
					list.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mListHighway.refreshListData(list);
		}
	}
	
	public void needRefresh(){
		needRefresh = true;
	}
	
	/**
	 * Stores the references without rebuilding; call needRefresh so the next onEnter shows the new
	 * roads.
	 */
	public void setHighwayData(JSONArray roadData,JSONArray routeData) {
		mRoadData = roadData ;
		mRouteData = routeData ;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Event Listeners
	// //////////////////////////////////////////////////////////////////////////

	private android.view.View.OnClickListener onBtnHome = new android.view.View.OnClickListener() {

		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};

	private android.view.View.OnClickListener onBtnBack = new android.view.View.OnClickListener() {

		public void onClick(View v) {
			SceneManager.setUIView(R.layout.info_highway_cost_main);
		}
	};

	private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View clickedView,
				int position, long id) {

			ListItem item = (ListItem)parent.getItemAtPosition(position);
			
			int selRoadId = (Integer)item.getTag();
			JSONObject firstRouteObject = null , secondRouteObject = null ;
			JSONObject tempRouteObject = null ;
			int count = 0 ;
			String firstRouteType = "" ;

			// Scans routes in order and keeps the first two whose road_Id equals the selected one;
			// count goes from 0 to 1 on the first hit, and the loop stops at the second. A route
			// that lacks road_Id or type is skipped.
			if(mRouteData != null && mRouteData.length() != 0){
				for(int i = 0; i < mRouteData.length(); i++){

					try {
						tempRouteObject = mRouteData.getJSONObject(i);
						int roadId = tempRouteObject.getInt("road_Id") ;
						if( selRoadId == roadId && count == 0 ){
							firstRouteType = tempRouteObject.getString("type");
							firstRouteObject = tempRouteObject ;
							count ++ ;
						}else if( selRoadId == roadId && count == 1 ){
							tempRouteObject.getString("type");
							secondRouteObject = tempRouteObject ;
							break ;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			int direction = 0 ;
			// Maps the first route's type letter to a direction code: S gives 0, N 1, E 2 and W 3.
			// Any other letter, or no matching route (an empty type), leaves 0.
			if( firstRouteType.compareTo("E")==0 )
				direction = 2 ;
			else if( firstRouteType.compareTo("W")==0 )
				direction = 3 ;
			else if( firstRouteType.compareTo("S")==0 )
				direction = 0 ;
			else if( firstRouteType.compareTo("N")==0 )
				direction = 1 ;
			
			JSONArray routeArray = new JSONArray();
			// Keeps the order first match, then second match, since the receiver gets both in one
			// array.
			routeArray.put(firstRouteObject).put(secondRouteObject);
			
			// Direction and route info are set on the target controller before the view switches
			// to it.
			UIHighwayCostDirectionSelect ctrl = (UIHighwayCostDirectionSelect)SceneManager.getController(R.layout.info_highway_cost_direction_select);
			ctrl.setDirection(direction);
			ctrl.setHighwayRouteInfo(selRoadId, item.getText(), routeArray);
			
			SceneManager.setUIView(R.layout.info_highway_cost_direction_select);
		}
	};

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent e) {

		boolean retVal = false;

		Log
				.i("NaviKing", toString() + ".onKeyPressed(), keyCode = "
						+ keyCode);
		// The back key is always consumed, but it runs the back button's listener only when that
		// button is shown and enabled; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			retVal = true;

			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}

		} else
			retVal = super.onKeyPressed(keyCode, e);
		return retVal;
	}

}
