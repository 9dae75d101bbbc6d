/*
 * Lets the user pick an MRT station in two steps: a route list filtered to one business ID, then
 * the stations of the chosen route, each in its own view group with only one shown at a time.
 * Route, station and POI data come from the native bus engine through the handle from
 * BusNtvEngineManager. Picking a station hands the matching StationArray entry to
 * stationSelectListener and returns to the previous scene. Callers set the business ID and an
 * optional station to leave out before entry; onEnter rebuilds both lists from that state and
 * restores the view group last shown.
 */
package com.tortafen.ui.info;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.jni.RouteInfoEx;
import com.tortafen.jni.StationArray;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

/**
 * Defines a set of user interface elements (and all the relevant code)
 * to allow the user to select MRT stations.
 */

public class UIMRTSelectStop extends UIFareSelectStop {
	/**
	 * Resource ID of the view group on show; -1 until the first setActiveGroupId call, and onEnter
	 * reapplies it only when it is not -1.
	 */
	private int activeGroupId = -1;
	
	private CompositeButton mBtnRouteHome, mBtnRouteBack;
	private CompositeButton mBtnStationHome, mBtnStationBack;
	
	private ListBox mListRoute, mListStation;
	
	private ViewGroup mGroupMRTRoute, mGroupMRTStation;

	/**
	 * Route whose stations were last listed; onEnter rebuilds the station list from it, so a
	 * return to this scene shows the same route's stations.
	 */
	private int routeID;
	private ArrayList<ListItem> mArrayStation;
	private ArrayList<ListItem> mArrayRoute;
	
	/**
	 * Business ID the route list is filtered by; it also picks the station icon in
	 * updateStationList.
	 */
	private int mMrtBusinessID;
	/**
	 * StationID left out of the station list; reset to 0 after each station pick and by
	 * clearCache.
	 */
	private int mExceptionStationID;
	
	
	@Override
	protected void init() {
		mBtnRouteHome = (CompositeButton) view.findViewById(R.id.route_btn_home);
		mBtnRouteBack = (CompositeButton) view.findViewById(R.id.route_btn_back);
	
		mBtnRouteHome.setOnClickListener(onBtnHome);
		mBtnRouteBack.setOnClickListener(onBtnRouteBack);
	
		mBtnStationHome = (CompositeButton) view.findViewById(R.id.station_btn_home);
		mBtnStationBack = (CompositeButton) view.findViewById(R.id.station_btn_back);
		
		mBtnStationHome.setOnClickListener(onBtnHome);
		mBtnStationBack.setOnClickListener(onBtnStationBack);
	
		/* Initialize ListBoxes */
		mListRoute = (ListBox) view.findViewById(R.id.mrt_route_list);
		mListRoute.initListData(new ArrayList<ListItem>());
		mListRoute.setOnItemClickListener(onRouteSelected);

		mListStation = (ListBox) view.findViewById(R.id.mrt_station_list);
		mListStation.initListData(new ArrayList<ListItem>());
		mListStation.setOnItemClickListener(onStationSelected);
		
		/* Obtain references to ViewGroups */
		mGroupMRTRoute = (ViewGroup) view.findViewById(R.id.content_mrt_route);
		mGroupMRTStation = (ViewGroup) view.findViewById(R.id.content_mrt_station);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		onSuperEnter();
		// Both lists are rebuilt on every entry because the business ID and excluded station may
		// have changed since the last visit.
		updateRouteList(mMrtBusinessID);
		
		updateStationList(routeID);

		
		if(activeGroupId != -1)
			setActiveGroupId(activeGroupId);
	}

	@Override
	protected void onExit() {
		onSuperExit();
	}

	@Override
	protected void unloadSubViews() {
	}
	
	@Override
	public void clearCache() {
		// Puts the scene back to its starting state: route list on show and every ID back to 0.
		setActiveGroupId(R.id.content_mrt_route);
		mMrtBusinessID = 0;
		mExceptionStationID = 0;
		routeID = 0;
	}

	/**
	 * The base scene's back key presses the base layout's back button, which this layout does not
	 * hold: back presses the back button of the list on show.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			(activeGroupId == R.id.content_mrt_station ? mBtnStationBack : mBtnRouteBack).performClick();
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}

	public int getActiveGroupId() {
		return activeGroupId;
	}

	/**
	 * The ID is stored even when it matches neither group; only the two known IDs change
	 * visibility, and INVISIBLE keeps the hidden group's layout space.
	 */
	public void setActiveGroupId(int viewGroupId) {
		activeGroupId = viewGroupId;
		switch (activeGroupId) {
			case R.id.content_mrt_route:
				mGroupMRTRoute.setVisibility(View.VISIBLE);
				mGroupMRTStation.setVisibility(View.INVISIBLE);

				break;

			case R.id.content_mrt_station:
				mGroupMRTRoute.setVisibility(View.INVISIBLE);
				mGroupMRTStation.setVisibility(View.VISIBLE);
				break;
		}
	}

	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnRouteBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			returnToPrevious();
		}
	};
	
	/**
	 * Back from the station list only switches to the route list, while back from the route list
	 * leaves the scene.
	 */
	private View.OnClickListener onBtnStationBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.content_mrt_route);
		}
	};

	
	private AdapterView.OnItemClickListener onRouteSelected = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			ListItem item = (ListItem) arg0.getItemAtPosition(position);

			// The tag holds the RouteID set in updateRouteList, not the list position.
			routeID = item.getTag();
			updateStationList(routeID);
			
			setActiveGroupId(R.id.content_mrt_station);
		}
	};


	private AdapterView.OnItemClickListener onStationSelected = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			ListItem item = (ListItem) arg0.getItemAtPosition(position);
			// The tag is the index into ptrSA, which differs from the list position once a station
			// is skipped: with the station at index 2 left out, positions 0, 1, 2 carry tags 0, 1,
			// 3.
			int index = item.getTag();

			if (stationSelectListener != null)
				stationSelectListener.OnStationSelected(ptrSA[index]);

			// Clearing the exclusion and switching back to the route group make the next entry
			// start on the route list.
			mExceptionStationID = 0;
			setActiveGroupId(R.id.content_mrt_route);
			
			returnToPrevious();
		}
	};

	private void updateRouteList(int businessID) {
		RouteInfoEx[] pRIE;
		String business;
		String name;
		int bid;
		int count_cmp;
		int businessIDs[];
		int hBus;
		
		mArrayRoute = new ArrayList<ListItem>();
		
		hBus = BusNtvEngineManager.getBus();
		
		// The route records are read with the count just taken, so the loop below walks exactly
		// that many entries.
		int count = BusNtvEngine.GetRouteCount(hBus, "".toCharArray(), (short)2, 0);
        pRIE = BusNtvEngine.ReadRouteData(hBus, count);
        
        for(int i=0;i<count;i++)
        {
        	RouteInfoEx RIE = pRIE[i];
        	// Only the first business ID of each route is compared, so a route is listed when that
        	// ID equals businessID; the business name becomes the label under the route name.
        	count_cmp = BusNtvEngine.GetBusinessIDCount(hBus, RIE.RouteID);
        	businessIDs = BusNtvEngine.ReadBusinessIDData(hBus, count_cmp);
        	bid = businessIDs[0];
        	business = BusNtvEngine.GetBusinessName(hBus, bid);
        	
        	name = BusNtvEngine.GetTrainRouteNameByRouteID(hBus, RIE.RouteID);
        	
        	if(bid == businessID)
        	{
	        	ListItem item = new ListItem(name, business);
	    		item.setTag(RIE.RouteID);
	    		mArrayRoute.add(item);
        	}
        }
        
		mListRoute.refreshListData(mArrayRoute);
	}
	

	
	private void updateStationList(int RouteID) {
		int count;
		int hBus;
		int poiID;
		POIInfoEx[] poiInfos;
		String stopName;
		String subLabel;
		int iconId;
		
		mArrayStation = new ArrayList<ListItem>();

		hBus = BusNtvEngineManager.getBus();
		
		// ptrSA is replaced with the stations of RouteID, so the tags set in this loop index the
		// same array the station click handler reads.
		count = BusNtvEngine.GetFStationCount(hBus, RouteID, 1102, 0);
        ptrSA = new StationArray[count];
        ptrSA = BusNtvEngine.ReadStationData(hBus, count);
        
        for (int i = 0; i < count; i++) {
        	
            if(ptrSA[i].StationID != mExceptionStationID) {
            	
            	// The first POI record of the station gives its name and a "city,town" sub label.
            	poiID = BusNtvEngine.GetPOIbyID(hBus, ptrSA[i].StationID);
            	poiInfos = BusNtvEngine.ReadPOIData(hBus, poiID);
            	
				stopName = poiInfos[0].POINAME;
				subLabel = poiInfos[0].CITYNAME + "," + poiInfos[0].TOWNNAME;
				// One icon is used when the business ID equals UIMRTSearch.BID_TPE and the other
				// for any other ID.
				iconId = (mMrtBusinessID == UIMRTSearch.BID_TPE ? R.drawable.icon_small_mrttp_off : R.drawable.icon_small_mrtks_off);

				ListItem item = new ListItem(iconId, iconId, stopName, subLabel);
				item.setTag(i);
				mArrayStation.add(item);
            }
        }
		
		mListStation.refreshListData(mArrayStation);
	}


	public int getMrtBusinessID() {
		return mMrtBusinessID;
	}


	public void setMrtBusinessID(int mrtBusinessID) {
		mMrtBusinessID = mrtBusinessID;
	}


	public int getExceptionStationID() {
		return mExceptionStationID;
	}


	public void setExceptionStationID(int exceptionStationID) {
		mExceptionStationID = exceptionStationID;
	}
}
