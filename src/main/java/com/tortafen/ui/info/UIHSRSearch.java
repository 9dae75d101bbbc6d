/*
 * Runs a four-step picker for a category-1105 trip (departure station, arrival station, day type,
 * time range), then starts an express path search and opens the route list screen with the
 * results. init looks up the widgets and wires the buttons. onEnter loads and sorts the stations
 * and fills all four lists. Each list click stores its choice in a field and shows the next group
 * through setActiveGroupId. The last click calls doSearch, which reads the stored mDepartPOIID,
 * mArrivePOIID, mDate and mSelTime. Back buttons and the back key step to the previous group.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.Coordinate;
import com.tortafen.jni.OnlyExpressPathInfo;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class UIHSRSearch extends UIControl{
	private ViewGroup 			mGroupHSRDeparture, mGroupHSRArrive, mGroupHSRDate, mGroupHSRTime;		
	private CompositeButton		mBtnDepartureHome, mBtnDepartureBack, mBtnArriveHome, mBtnArriveBack;
	private CompositeButton		mBtnDateHome, mBtnDateBack, mBtnTimeHome, mBtnTimeBack;
	private ListBox				mListDeparture, mListArrive, mListDate, mListTime;
	private ArrayList<ListItem>	mArrayDeparture, mArrayArrive, mArrayDate, mArrayTime;
	private int i_value;
	private POIInfoEx PIE[];
	private int mDepartPOIID, mArrivePOIID, mDate, mSelTime;
	/**
	 * -1 means no group has been chosen yet; onEnter only re-applies a group when this holds a
	 * real id.
	 */
	private int activeGroupId = -1;
	
	@Override
	protected void init() {
		
		BusNtvEngineManager.getBus();
		mBtnDepartureHome 	= (CompositeButton) view.findViewById(R.id.departure_btn_home);
		mBtnDepartureBack	= (CompositeButton) view.findViewById(R.id.departure_btn_back);
		mBtnArriveHome 		= (CompositeButton) view.findViewById(R.id.arrive_btn_home);
		mBtnArriveBack		= (CompositeButton) view.findViewById(R.id.arrive_btn_back);
		mBtnDateHome 		= (CompositeButton) view.findViewById(R.id.date_btn_home);
		mBtnDateBack		= (CompositeButton) view.findViewById(R.id.date_btn_back);
		mBtnTimeHome 		= (CompositeButton) view.findViewById(R.id.departure_time_btn_home);
		mBtnTimeBack		= (CompositeButton) view.findViewById(R.id.departure_time_btn_back);
		
		mGroupHSRDeparture	        = (ViewGroup) view.findViewById(R.id.content_hsr_departure);
		mGroupHSRArrive	            = (ViewGroup) view.findViewById(R.id.content_hsr_arrive);
		mGroupHSRDate	            = (ViewGroup) view.findViewById(R.id.content_hsr_date);
		mGroupHSRTime	            = (ViewGroup) view.findViewById(R.id.content_hsr_departure_time);
		
		mListDeparture			    = (ListBox) view.findViewById(R.id.hsr_departure_list);
		// Each list starts empty here and gets its rows in onEnter or refreshArriveList.
		mListDeparture.initListData(new ArrayList<ListItem>());
		mListArrive			    	= (ListBox) view.findViewById(R.id.hsr_arrive_list);
		mListArrive.initListData(new ArrayList<ListItem>());
		mListDate			    	= (ListBox) view.findViewById(R.id.hsr_date_list);
		mListDate.initListData(new ArrayList<ListItem>());
		mListTime			    	= (ListBox) view.findViewById(R.id.hsr_departure_time_list);
		mListTime.initListData(new ArrayList<ListItem>());
		
		// All four home buttons share one listener that returns to the home layout.
		mBtnDepartureHome.setOnClickListener(onBtnHome);
		mBtnArriveHome.setOnClickListener(onBtnHome);
		mBtnDateHome.setOnClickListener(onBtnHome);
		mBtnTimeHome.setOnClickListener(onBtnHome);
		// The departure back button leaves this screen; each later step's back button shows the
		// group one step earlier instead.
		mBtnDepartureBack.setOnClickListener(onBtnDepartureBack);
		mBtnArriveBack.setOnClickListener(onBtnArriveBack);
		mBtnDateBack.setOnClickListener(onBtnDateBack);
		mBtnTimeBack.setOnClickListener(onBtnTimeBack);
	}
	
	@Override
	protected void loadSubViews() {
	}
	
	private View.OnClickListener onBtnHome = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};	
	
	private View.OnClickListener onBtnDepartureBack = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.info_lines);
		}
	};	
	
	private View.OnClickListener onBtnArriveBack = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.content_hsr_departure);
		}
	};	
	
	private View.OnClickListener onBtnDateBack = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.content_hsr_arrive);
		}
	};
	
	private View.OnClickListener onBtnTimeBack = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.content_hsr_date);
		}
	};
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		final int hBus = BusNtvEngineManager.getBus();
		// GetPOIbyCategory returns how many category-1105 POIs exist, and ReadPOIData below reads
		// that many, so the two calls must stay in this order with the same count.
		i_value = BusNtvEngine.GetPOIbyCategory(hBus, 1105);
		//get all data
		PIE = new POIInfoEx[i_value];  
		for(int i=0; i<i_value; i++){	
			PIE[i] = new POIInfoEx();
		}
		PIE = BusNtvEngine.ReadPOIData(hBus,i_value);			    
		//sort by distance from the current position
		Comparator<POIInfoEx> comperator = new Comparator<POIInfoEx>()
		{
			Coordinate p1,p2;
			int diff1,diff2;
			public int compare(POIInfoEx object1, POIInfoEx object2) {
				p1 = BusNtvEngine.GetPOILocation(hBus, object1.POIID,0);
				p2 = BusNtvEngine.GetPOILocation(hBus, object2.POIID,0);
				// The current position is scaled by 1E06 and truncated to int so it can be
				// compared with the engine's integer coordinates, e.g. Lat 25.040000 becomes
				// 25040000.
				int cent_lat = (int) (LocationEngine.currPos.Lat*1E06);
				int cent_lon = (int) (LocationEngine.currPos.Lon*1E06);
				// Uses latitude plus longitude difference rather than true distance, e.g. a
				// station at (25047000, 121517000) seen from (25040000, 121510000) scores 7000 +
				// 7000 = 14000.
				diff1 = Math.abs(p1.Lat - cent_lat) + Math.abs(p1.Lon - cent_lon);
				diff2 = Math.abs(p2.Lat - cent_lat) + Math.abs(p2.Lon - cent_lon);
				// A smaller score sorts first, so the nearest station heads the list; Arrays.sort
				// on objects is stable, so ties keep the engine's order.
				return (diff1 == diff2) ? 0 : (diff1 > diff2 ? 1 : -1);	
			}
		};
		Arrays.sort(PIE, comperator);
		//departure list
		ListItem item;
		mArrayDeparture = new ArrayList<ListItem>();
		for(int i=0; i<i_value; i++){
			item = new ListItem(PIE[i].POINAME);
			// The POIID is kept as the row's tag so the click handler can read it back without a
			// second lookup.
			item.setTag(PIE[i].POIID);
			mArrayDeparture.add(item);
		}		
		mListDeparture.refreshListData(mArrayDeparture);
		mListDeparture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				ListItem item = (ListItem) arg0.getItemAtPosition(position);
				// mDepartPOIID must be set before refreshArriveList so the chosen station is left
				// out of the arrival choices.
				mDepartPOIID = item.getTag();
				refreshArriveList();
				setActiveGroupId(R.id.content_hsr_arrive);
			}
		});
		//arrive list
		refreshArriveList();		
		//day type list		
		mArrayDate = new ArrayList<ListItem>();
		// days and daysEnum are parallel arrays: days[i] is the code whose name the engine returns
		// for the label, and daysEnum[i] is the single-bit tag stored as mDate, e.g. the first row
		// pairs 17 with 64.
		int[] days = new int[] {17, 11, 12, 13, 14, 15, 16};
		int[] daysEnum = new int[] {64, 1, 2, 4, 8, 16, 32};		
		for (int i=0; i<days.length; i++) {
			item = new ListItem(BusNtvEngine.GetDateTypeName(hBus,(byte) days[i]));
			item.setTag(daysEnum[i]);
			mArrayDate.add(item);					
		}
		mListDate.refreshListData(mArrayDate);
		mListDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				ListItem item = (ListItem) arg0.getItemAtPosition(position);				
				mDate = item.getTag();				
				setActiveGroupId(R.id.content_hsr_departure_time);
			}
		});
		//time buckets
		mArrayTime = new ArrayList<ListItem>();		
		// Rows are matched only by position, 0 to 3 in the order added here, so inserting or
		// reordering rows changes the value passed on as mSelTime.
		item = new ListItem("早上 00:00~12:00");
		mArrayTime.add(item);
		item = new ListItem("下午 12:00~18:00");
		mArrayTime.add(item);		
		item = new ListItem("晚間 18:00~24:00");			
		mArrayTime.add(item);		
		item = new ListItem("查詢全天班次");
		mArrayTime.add(item);
		
		mListTime.refreshListData(mArrayTime);
		mListTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// The row position itself becomes mSelTime, and the search starts at once with the
				// three earlier selections.
				mSelTime = position;
				doSearch();
			}
		});
		
		// Restores the step that was showing before the screen was left; on first entry the
		// layout's own visibility stands.
		if (activeGroupId != -1)
			setActiveGroupId(activeGroupId);
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	protected void unloadSubViews() {
	}
	
	@Override
	public void clearCache() {
		// Only the visible step is reset to departure; the stored station, day and time fields
		// keep their values.
		setActiveGroupId(R.id.content_hsr_departure);
	}
	
	public int getActiveGroupId() {
		return activeGroupId;
	}

	/**
	 * Each known id shows its group and hides the other three; an unknown id is still stored but
	 * changes no visibility.
	 */
	public void setActiveGroupId(int viewGroupId) {
		activeGroupId = viewGroupId;
		switch (activeGroupId) {
		case R.id.content_hsr_departure:
			mGroupHSRDeparture.setVisibility(View.VISIBLE);
			mGroupHSRArrive.setVisibility(View.INVISIBLE);
			mGroupHSRDate.setVisibility(View.INVISIBLE);
			mGroupHSRTime.setVisibility(View.INVISIBLE);
			break;
		case R.id.content_hsr_arrive:
			mGroupHSRDeparture.setVisibility(View.INVISIBLE);
			mGroupHSRArrive.setVisibility(View.VISIBLE);
			mGroupHSRDate.setVisibility(View.INVISIBLE);
			mGroupHSRTime.setVisibility(View.INVISIBLE);
			break;
		case R.id.content_hsr_date:
			mGroupHSRDeparture.setVisibility(View.INVISIBLE);
			mGroupHSRArrive.setVisibility(View.INVISIBLE);
			mGroupHSRDate.setVisibility(View.VISIBLE);
			mGroupHSRTime.setVisibility(View.INVISIBLE);
			break;
		case R.id.content_hsr_departure_time:
			mGroupHSRDeparture.setVisibility(View.INVISIBLE);
			mGroupHSRArrive.setVisibility(View.INVISIBLE);
			mGroupHSRDate.setVisibility(View.INVISIBLE);
			mGroupHSRTime.setVisibility(View.VISIBLE);
			break;
		default:			
			break;
		}
	}
	
	private void doSearch(){		
		int hBus = BusNtvEngineManager.getBus();
		// The engine counts the paths for the chosen stations and day bitmask, and
		// ReadExpressPathData then reads exactly that many, so the count call must come first.
		int count = BusNtvEngine.GetExpressPathCount(hBus, (short) 1105, mDepartPOIID, mArrivePOIID, 0, mDate);
		OnlyExpressPathInfo OEPI[] = BusNtvEngine.ReadExpressPathData(hBus, count);
		
		// The route list controller is cleared and filled before the view switch, so it shows the
		// new results when it becomes visible.
		UIRouteList reouteListControl = (UIRouteList) SceneManager.getController(R.layout.info_route_list);
		reouteListControl.clearCache();
		reouteListControl.setRouteInfo(OEPI, count, 1105);
		reouteListControl.setmStartStationPOIID(mDepartPOIID);
		reouteListControl.setmEndStationPOIID(mArrivePOIID);
		reouteListControl.setDepartureTime(mSelTime);

		// The fixed route info screen gets the same stations and day, so a route opened from the
		// list can use them.
		UIRouteInfoFixed info = (UIRouteInfoFixed) SceneManager.getController(R.layout.info_route_info_fixed);
		info.setStartStationSort(mDepartPOIID);
		info.setEndStationSort(mArrivePOIID);	
		info.setDepartureDay(mDate);	
		
		SceneManager.setUIView(R.layout.info_route_list);
	}
	
	private void refreshArriveList(){
		final int hBus = BusNtvEngineManager.getBus();
		
		//refresh arrive list
		int i_value = BusNtvEngine.GetPOIbyCategory(hBus, 1105);
		//get all data
		POIInfoEx[] PIE = BusNtvEngine.ReadPOIData(hBus,i_value);			    
		//sort by distance from the current position
		Comparator<POIInfoEx> comperator = new Comparator<POIInfoEx>()
		{
			Coordinate p1,p2;
			int diff1,diff2;
			public int compare(POIInfoEx object1, POIInfoEx object2) {
				p1 = BusNtvEngine.GetPOILocation(hBus,object1.POIID,0);
				p2 = BusNtvEngine.GetPOILocation(hBus,object2.POIID,0);
				int cent_lat = (int) (LocationEngine.currPos.Lat*1E06);
				int cent_lon = (int) (LocationEngine.currPos.Lon*1E06);
				diff1 = Math.abs(p1.Lat - cent_lat) + Math.abs(p1.Lon - cent_lon);
				diff2 = Math.abs(p2.Lat - cent_lat) + Math.abs(p2.Lon - cent_lon);
				return (diff1 == diff2) ? 0 : (diff1 > diff2 ? 1 : -1);	
			}
		};
		Arrays.sort(PIE, comperator);
		//create arrive list, leaving out the departure station
		mArrayArrive = new ArrayList<ListItem>();
		ListItem item;
		for(int i=0; i<i_value; i++){
			// Skips the current departure station, so the arrival list has one row fewer whenever
			// that station is in the result.
			if (PIE[i].POIID == mDepartPOIID)
				continue;
			item = new ListItem(PIE[i].POINAME);
			item.setTag(PIE[i].POIID);
			mArrayArrive.add(item);
		}
		
		mListArrive.refreshListData(mArrayArrive);
		// The listener is set again on each refresh; it records the arrival station and advances
		// to the day step.
		mListArrive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				ListItem item = (ListItem) arg0.getItemAtPosition(position);
				mArrivePOIID = item.getTag();
				setActiveGroupId(R.id.content_hsr_date);
			}
		});		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean handled = false;
		// The back key is always reported as handled, even when no back button is shown and
		// enabled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			// isShown is false when a button's parent group is INVISIBLE, so only the visible
			// step's back button fires, e.g. on the day step it runs onBtnDateBack and shows the
			// arrival group.
			if (mBtnDepartureBack.isShown() && !mBtnDepartureBack.isDisabled()) {
				View.OnClickListener l = mBtnDepartureBack.getOnClickListener();
				if (l != null)
					l.onClick(mBtnDepartureBack);
			} 
			else if (mBtnDateBack.isShown() && !mBtnDateBack.isDisabled()) {
				View.OnClickListener l = mBtnDateBack.getOnClickListener();
				if (l != null)
					l.onClick(mBtnDateBack);
			}
			else if (mBtnTimeBack.isShown() && !mBtnTimeBack.isDisabled()) {
				View.OnClickListener l = mBtnTimeBack.getOnClickListener();
				if (l != null)
					l.onClick(mBtnTimeBack);
			}
			else if (mBtnArriveBack.isShown() && !mBtnArriveBack.isDisabled()) {
				View.OnClickListener l = mBtnArriveBack.getOnClickListener();
				if (l != null)
					l.onClick(mBtnArriveBack);
			}
		} else
			handled = super.onKeyPressed(keyCode, event);
		return handled;
	}
	
}
