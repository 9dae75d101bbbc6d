/*
 * Walks the user through a four-step airline search: departure airport, arrival airport, flight
 * day, then departure time slot. Each step has its own view group, and setActiveGroupId keeps only
 * one of them visible. onEnter rebuilds all four lists from the bus engine and wires their item
 * clicks, so each choice is stored in a field and the next group is shown. Picking a time slot
 * runs doSearch, which queries express paths, passes them to the route list and fixed route info
 * controllers, and switches scenes. Back buttons and the back key step one group back.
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

public class UIAirlineSearch extends UIControl {
	/**
	 * Departure rows are rebuilt on every onEnter, and each row carries its POIID as its tag.
	 */
	private ArrayList<ListItem> mArrayDeparture;
	private ArrayList<ListItem> mArrayArrive;
	private ArrayList<ListItem> mArrayDate;
	private ArrayList<ListItem> mArrayTime;
	/**
	 * Position of the chosen time-slot row, 0 to 3, where 3 is the last row, labelled as an
	 * all-day query; doSearch passes it to the route list as the departure time.
	 */
	private int mSelTime;
	private CompositeButton mBtnDepartureHome;
    private CompositeButton mBtnArriveHome;
    private CompositeButton mBtnTimeHome;
    private CompositeButton mBtnDateHome;
    private CompositeButton mBtnDepartureBack;
    private CompositeButton mBtnArriveBack;
    private CompositeButton mBtnDateBack;
    private CompositeButton mBtnTimeBack;
    /**
     * Id of the visible view group, or -1 before any group has been chosen; onEnter restores it,
     * so returning to this scene keeps the user's step.
     */
    private int activeGroupId = -1;
    private ViewGroup mGroupAirlineDeparture;
    private ViewGroup mGroupAirlineArrive;
    private ViewGroup mGroupAirlineDate;
    private ViewGroup mGroupAirlineTime;
    
    private ListBox mListDeparture;
    private ListBox mListArrive;
    private ListBox mListTime;
    private ListBox mListDate;
    
    /**
     * Choices collected step by step by the list clicks; they keep their values across visits, and
     * doSearch reads all three together.
     */
    private int mDepartPOIID;
    private int mArrivePOIID;
    private int mFlightDay;
    
    /**
     * Airport count from the category query in onEnter; it bounds the loop over the sorted POI
     * array.
     */
    private int i_value;
    
	@Override
	protected void init() {
		BusNtvEngineManager.getBus();
		
		mBtnDepartureHome = (CompositeButton)view.findViewById(R.id.departure_btn_home);
		mBtnDepartureBack = (CompositeButton)view.findViewById(R.id.departure_btn_back);
		mBtnArriveHome	  = (CompositeButton)view.findViewById(R.id.arrive_btn_home);
		mBtnArriveBack	  = (CompositeButton)view.findViewById(R.id.arrive_btn_back);
		mBtnDateHome	  = (CompositeButton)view.findViewById(R.id.date_btn_home);
		mBtnDateBack	  = (CompositeButton)view.findViewById(R.id.date_btn_back);
		mBtnTimeHome	  = (CompositeButton)view.findViewById(R.id.departure_time_btn_home);
		mBtnTimeBack	  = (CompositeButton)view.findViewById(R.id.departure_time_btn_back);
		
		mGroupAirlineDeparture = (ViewGroup)view.findViewById(R.id.content_airline_departure);
		mGroupAirlineArrive    = (ViewGroup)view.findViewById(R.id.content_airline_arrive);
		mGroupAirlineDate      = (ViewGroup)view.findViewById(R.id.content_airline_date);
		mGroupAirlineTime      = (ViewGroup)view.findViewById(R.id.content_airline_departure_time);
		
		mListDeparture 		= (ListBox)view.findViewById(R.id.airline_departure_list);
		// Each list starts empty here and gets its real rows in onEnter.
		mListDeparture.initListData(new ArrayList<ListItem>());
		
		mListArrive 		= (ListBox)view.findViewById(R.id.airline_arrive_list);
		mListArrive.initListData(new ArrayList<ListItem>());
		
		mListDate 			= (ListBox)view.findViewById(R.id.airline_date_list);
		mListDate.initListData(new ArrayList<ListItem>());
		
		mListTime 			= (ListBox)view.findViewById(R.id.airline_departure_time_list);
		mListTime.initListData(new ArrayList<ListItem>());
		
		// All four home buttons share one listener that returns to the home scene.
		mBtnDepartureHome.setOnClickListener(onBtnHome);
		mBtnArriveHome.setOnClickListener(onBtnHome);
		mBtnDateHome.setOnClickListener(onBtnHome);
		mBtnTimeHome.setOnClickListener(onBtnHome);
		
		mBtnDepartureBack.setOnClickListener(onBtnDepartureBack);
		mBtnArriveBack.setOnClickListener(onBtnArriveBack);
		mBtnDateBack.setOnClickListener(onBtnDateBack);
		mBtnTimeBack.setOnClickListener(onBtnTimeBack);
	}
	
	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// hBus is final so the comparator below can capture it.
		final int hBus = BusNtvEngineManager.getBus();
		
		// The category query sets the count first, and ReadPOIData then reads that many entries
		// from the engine.
		i_value = BusNtvEngine.GetPOIbyCategory(hBus, 1106);
		POIInfoEx PIE[] = BusNtvEngine.ReadPOIData(hBus, i_value);
		// Orders airports by Manhattan distance in millionths of a degree from the current
		// position. For example, current Lat 25.0 becomes 25000000, so a POI at Lat 25001000 with
		// a Lon offset of 2000 scores 3000. It returns -1, 0 or 1 instead of diff1 - diff2, which
		// cannot overflow the way a subtraction could. Locations are looked up in the engine on
		// every comparison.
		Comparator<POIInfoEx> comperator = new Comparator<POIInfoEx>() {

			@Override
			public int compare(POIInfoEx object1, POIInfoEx object2) {
								
				Coordinate p1 = BusNtvEngine.GetPOILocation(hBus, object1.POIID, 0);
				Coordinate p2 = BusNtvEngine.GetPOILocation(hBus, object2.POIID, 0);
				
				int cent_lat = (int)(LocationEngine.currPos.Lat*1e6);
				int cent_lon = (int)(LocationEngine.currPos.Lon*1e6);
				int diff1 = Math.abs(p1.Lat-cent_lat) + Math.abs(p1.Lon-cent_lon);
				int diff2 = Math.abs(p2.Lat-cent_lat) + Math.abs(p2.Lon-cent_lon);
				if(diff1 == diff2)	return 0;
				
				return diff1>diff2 ? 1:-1;
			}
		};
		Arrays.sort(PIE, comperator); // 依與目前位置的距離排序
		
		mArrayDeparture = new ArrayList<ListItem>();
		
		int i;
		for(i=0 ; i< i_value ; i++){
			ListItem item = new ListItem(PIE[i].POINAME);
			
			item.setTag(PIE[i].POIID);
			mArrayDeparture.add(item);
		}
		mListDeparture.refreshListData(mArrayDeparture);
		// Picking a departure stores its POIID tag, rebuilds the arrival list without that airport
		// and moves to the arrival group.
		mListDeparture.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			  
			public void onItemClick(AdapterView<?> arg0, View  
		                   arg1, int position, long id) { 
				ListItem item = (ListItem)arg0.getItemAtPosition(position);
				
				mDepartPOIID = item.getTag();
				
				refreshArriveList();
				setActiveGroupId(R.id.content_airline_arrive);
			}  
		}); 

		// Built once here with whatever mDepartPOIID holds (0 on first entry), so the arrival list
		// has rows before any departure is picked.
		refreshArriveList();
		
		mArrayDate = new ArrayList<ListItem>();
		
		// date type codes passed to the engine for the name of each entry
		int[] days = new int[] {
				17,
				11,
				12,
				13,
				14,
				15,
				16
		};
		
		// day flags stored as the tag of each entry
		int daysEnum[] = 
		     new int[] {
				0x40,
				0x01,
				0x02,
				0x04,
				0x08,
				0x10,
				0x20,
		};

		// Seven rows: days[i] names the row through the engine and daysEnum[i] becomes its tag, so
		// both arrays must stay the same length and in matching order. Each tag is a distinct
		// single bit; the first row uses 0x40 and the rest 0x01 to 0x20.
		for(i=0 ; i< 7 ; i++){
			ListItem item = new ListItem(BusNtvEngine.GetDateTypeName(hBus, (byte)days[i]));			
			item.setTag(daysEnum[i]);
			mArrayDate.add(item);
		}
		
		mListDate.refreshListData(mArrayDate);
		mListDate.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			  
			public void onItemClick(AdapterView<?> arg0, View  
		                   arg1, int position, long id) { 
				
				ListItem item = (ListItem)arg0.getItemAtPosition(position);
				// The chosen bit flag becomes mFlightDay, which doSearch passes to both the path
				// query and the fixed route info.
				mFlightDay = item.getTag();
							
				setActiveGroupId(R.id.content_airline_departure_time);
				
			}  
		});
		
		mArrayTime = new ArrayList<ListItem>();	
		
		// Row order defines mSelTime: 0 morning 00:00~12:00, 1 afternoon 12:00~18:00, 2 evening
		// 18:00~24:00, 3 all day. Reordering the rows changes the value sent to the route list.
		ListItem item = new ListItem("早上 00:00~12:00");
		mArrayTime.add(item);
		
		item = new ListItem("下午 12:00~18:00");
		mArrayTime.add(item);
		
		item = new ListItem("晚間 18:00~24:00");
		mArrayTime.add(item);
		
		item = new ListItem("查詢全天班次");
		
		mArrayTime.add(item);
		
		mListTime.refreshListData(mArrayTime);
		mListTime.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			  
			public void onItemClick(AdapterView<?> arg0, View  
		                   arg1, int position, long id) { 
				
				// The raw position is stored, not a tag, because these rows carry no tags.
				mSelTime = position;
				
				//查詢路線清單或路線資訊
				doSearch();
				
			}  
		}); 
		
		// On first entry activeGroupId is -1, so the layout's initial visibility stays; after
		// that, the last step the user reached is shown again.
		if (activeGroupId != -1) {
			setActiveGroupId(activeGroupId);
		}
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	public void clearCache() {
		// Resets the search to its first step; the stored choices are left as they are.
		setActiveGroupId(R.id.content_airline_departure);
	}

	public int getActiveGroupId() {
        return activeGroupId;
    }

    /**
     * Shows exactly one of the four groups for a known id; any other id is stored but leaves
     * visibility unchanged. INVISIBLE keeps the space of hidden groups in the layout.
     */
    public void setActiveGroupId(int viewGroupId) {
    	activeGroupId = viewGroupId;
        switch (activeGroupId) {
	        case R.id.content_airline_departure:  
	        	mGroupAirlineDeparture.setVisibility(View.VISIBLE);
	        	mGroupAirlineArrive.setVisibility(View.INVISIBLE);
	        	mGroupAirlineDate.setVisibility(View.INVISIBLE);
	        	mGroupAirlineTime.setVisibility(View.INVISIBLE);
	        	
	            break;
	        case R.id.content_airline_arrive:  
	        	mGroupAirlineDeparture.setVisibility(View.INVISIBLE);
	        	mGroupAirlineArrive.setVisibility(View.VISIBLE);
	        	mGroupAirlineDate.setVisibility(View.INVISIBLE);
	        	mGroupAirlineTime.setVisibility(View.INVISIBLE);
	            break;
            case R.id.content_airline_date:  	
            	mGroupAirlineDeparture.setVisibility(View.INVISIBLE);
	        	mGroupAirlineArrive.setVisibility(View.INVISIBLE);
	        	mGroupAirlineDate.setVisibility(View.VISIBLE);
	        	mGroupAirlineTime.setVisibility(View.INVISIBLE);
                break;
	        case R.id.content_airline_departure_time:  	
	        	mGroupAirlineDeparture.setVisibility(View.INVISIBLE);
	        	mGroupAirlineArrive.setVisibility(View.INVISIBLE);
	        	mGroupAirlineDate.setVisibility(View.INVISIBLE);
	        	mGroupAirlineTime.setVisibility(View.VISIBLE);
	            break;
	    }
    }
    
    /**
     * Runs the flight query for the stored departure, arrival and day, then configures both route
     * controllers before switching to the route list.
     */
    private void doSearch() {
		final int hBus = BusNtvEngineManager.getBus();
		
		//查詢航班資料
		int count = BusNtvEngine.GetExpressPathCount(hBus, (short)1106, mDepartPOIID, 
				mArrivePOIID, 0, mFlightDay);

		// The count from GetExpressPathCount sets how many entries are read, and setRouteInfo
		// receives the same count together with the array.
		final OnlyExpressPathInfo[] OEPI = BusNtvEngine.ReadExpressPathData(hBus, count);
		
		final UIRouteList reouteListControl = (UIRouteList)SceneManager.getController(R.layout.info_route_list);
		reouteListControl.clearCache();
		reouteListControl.setRouteInfo(OEPI, count, 1106);
		reouteListControl.setmStartStationPOIID(mDepartPOIID);
		reouteListControl.setmEndStationPOIID(mArrivePOIID);
		reouteListControl.setDepartureTime(mSelTime);
		
		// The fixed route info controller gets the same start, end and day, though only the route
		// list scene is shown next.
		final UIRouteInfoFixed info = (UIRouteInfoFixed) SceneManager
                .getController(R.layout.info_route_info_fixed);
		
		info.setStartStationSort(mDepartPOIID);
		info.setEndStationSort(mArrivePOIID);
		info.setDepartureDay(mFlightDay);
		
		SceneManager.setUIView(R.layout.info_route_list);
    }
    
    /**
     * Rebuilds the arrival list with the same distance ordering as the departure list. It skips
     * the entry whose POIID equals mDepartPOIID, so the arrival can never match the departure.
     */
    private void refreshArriveList() {
		final int hBus = BusNtvEngineManager.getBus();
		
		// This count is local, unlike i_value, so the field keeps the departure query's count.
		int count = BusNtvEngine.GetPOIbyCategory(hBus, 1106);
		POIInfoEx PIE[] = BusNtvEngine.ReadPOIData(hBus, count);
		
		Comparator<POIInfoEx> comperator = new Comparator<POIInfoEx>() {

			@Override
			public int compare(POIInfoEx object1, POIInfoEx object2) {
				
				Coordinate p1 = BusNtvEngine.GetPOILocation(hBus, object1.POIID, 0);
				Coordinate p2 = BusNtvEngine.GetPOILocation(hBus, object2.POIID, 0);
				
				int cent_lat = (int)(LocationEngine.currPos.Lat*1e6);
				int cent_lon = (int)(LocationEngine.currPos.Lon*1e6);
				int diff1 = Math.abs(p1.Lat-cent_lat) + Math.abs(p1.Lon-cent_lon);
				int diff2 = Math.abs(p2.Lat-cent_lat) + Math.abs(p2.Lon-cent_lon);
				if(diff1 == diff2)	return 0;
				
				return diff1>diff2 ? 1:-1;
			}
		};
		Arrays.sort(PIE, comperator); // 依與目前位置的距離排序
		
		mArrayArrive = new ArrayList<ListItem>();
		
		for(int i=0 ; i< count ; i++){
			if(PIE[i].POIID != mDepartPOIID) {
				ListItem item = new ListItem(PIE[i].POINAME);
				
				item.setTag(PIE[i].POIID);
				mArrayArrive.add(item);
			}
		}
		
		mListArrive.refreshListData(mArrayArrive);
		// Registered anew on each rebuild; a click stores the arrival POIID tag and moves to the
		// date group.
		mListArrive.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			  
			public void onItemClick(AdapterView<?> arg0, View  
		                   arg1, int position, long id) { 
				ListItem item = (ListItem)arg0.getItemAtPosition(position);
				
				mArrivePOIID = item.getTag();
				
				setActiveGroupId(R.id.content_airline_date);
				
			}  
		});
    }
    
    // ---- Action Listener -----------------------------------
    
    private View.OnClickListener onBtnHome = new View.OnClickListener() {
    	public void onClick(View v) {
    		SceneManager.setUIView(R.layout.home);
    	}
    };
    
    private View.OnClickListener onBtnDepartureBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.info_lines);
		}
	};
	
	private View.OnClickListener onBtnArriveBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.content_airline_departure);
		}
	};
	
	private View.OnClickListener onBtnDateBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.content_airline_arrive);
		}
	};
	
	private View.OnClickListener onBtnTimeBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.content_airline_date);
		}
	};
	
	/**
	 * The back key steps back by calling the listener of the first back button that is shown and
	 * enabled, so the key and the button behave the same. isShown is true only when the button and
	 * all its ancestors are visible, so a button inside a hidden group does not qualify.
	 */
	@Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		// Back is reported as handled even when no button qualifies, so it never falls through to
		// the superclass.
		boolean handled = true;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (mBtnDepartureBack.isShown() && !mBtnDepartureBack.isDisabled()) {
    			View.OnClickListener ClickListener = mBtnDepartureBack.getOnClickListener();
    			if (ClickListener!=null) ClickListener.onClick(mBtnDepartureBack);
    		}
    		else if (mBtnDateBack.isShown() && !mBtnDateBack.isDisabled()) {
    			View.OnClickListener ClickListener = mBtnDateBack.getOnClickListener();
    			if (ClickListener!=null) ClickListener.onClick(mBtnDateBack);
    		}
    		else if (mBtnTimeBack.isShown() && !mBtnTimeBack.isDisabled()) {
    			View.OnClickListener ClickListener = mBtnTimeBack.getOnClickListener();
    			if (ClickListener!=null) ClickListener.onClick(mBtnTimeBack);
    		}
    		else if (mBtnArriveBack.isShown() && !mBtnArriveBack.isDisabled()) {
    			View.OnClickListener ClickListener = mBtnArriveBack.getOnClickListener();
    			if (ClickListener!=null) ClickListener.onClick(mBtnArriveBack);
    		}
        }
    	else {
    		// Other keys get UIControl's default handling.
    		handled = super.onKeyPressed(keyCode, event);
    	}
    	return handled;
    }
	
}
