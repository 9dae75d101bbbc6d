/*
 * Shows a selectable list of stations from a caller-supplied StationArray, limited to a window of
 * station sort values and listed either in array order or reversed. Before entering, a caller sets
 * the array and count with setStationArray, the sort window, the two direction flags and the
 * listener. onEnter then resolves each station through the native engine to a name and a city/town
 * subtitle. Each list item is tagged with its array index, so a tap hands the matching
 * StationArray entry to the listener.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.jni.StationArray;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIFareSelectStop extends UIControl {
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private TextView mTitle;
	
	private String mStrTitle;
	private ListBox mList;

	/**
	 * Station entries shown by onEnter; only the first sizeSA of them are read, so sizeSA must not
	 * exceed the array length.
	 */
	StationArray[] ptrSA;
	int sizeSA;
	/**
	 * Sort window bounds passed to isWithInSortRange; with the defaults 0 and 1000, the forward
	 * non-return case admits sort values 0 through 999.
	 */
	int startStationSortIndex=0;
	int endStationSortIndex=1000;
	/**
	 * When true, onEnter walks the array from last to first and isWithInSortRange treats the start
	 * as the upper bound.
	 */
	boolean mStoplistReturnSort=false;
	/**
	 * Chooses which end of the sort window is inclusive in isWithInSortRange.
	 */
	boolean mSelecteReturnTraip = false;
	
	/**
	 * Notified with the tapped station; while it is null, taps do nothing.
	 */
	protected StationSelectListener stationSelectListener;
	public interface StationSelectListener{
		public void OnStationSelected(StationArray ptrSA);
	}

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_cancel);
		mTitle = (TextView) view.findViewById(R.id.label_fare_select_stop);
		
		mList = (ListBox) view.findViewById(R.id.fare_select_stop_list);
		mList.initListData(new ArrayList<ListItem>());
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToPrevious();
			}
		});
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		setTitleLabel(mStrTitle);
		
		// With no stations the list is not refreshed, so items from an earlier visit stay shown
		// and the click listener is not set here.
		if(ptrSA!=null && sizeSA>0){
			
			int hBus = BusNtvEngineManager.getBus();
			ArrayList<ListItem> stationsArray = new ArrayList<ListItem>();
			
			Log.d("GeoBot", "startStationSortIndex="+startStationSortIndex);
			Log.d("GeoBot", "endStationSortIndex="+endStationSortIndex);
			
			if(!mStoplistReturnSort)
			{
				//forward
				for(int i=0; i< this.sizeSA; ++i){
					String sationName;
					String subLabel;
					// Maps the station ID to a POI record and reads it; only the first element of
					// the returned array supplies name, city and town.
					int i_value = BusNtvEngine.GetPOIbyID(hBus, ptrSA[i].StationID);
					POIInfoEx[] PIE4 = BusNtvEngine.ReadPOIData(hBus, i_value);
					 short sortId = ptrSA[i].StationSort;
					 if(isWithInSortRange(startStationSortIndex, endStationSortIndex, sortId)){
						 sationName = PIE4[0].POINAME;
						 subLabel = PIE4[0].CITYNAME + "," + PIE4[0].TOWNNAME;
						int res_id;
						// The forward icon follows the line type held by UIRouteInfo: ferry,
						// long-distance, or any other type.
						if (UIRouteInfo.getLinesType() == R.layout.info_ferry_search){
							res_id = R.drawable.icon_small_liner_off;
						} else if (UIRouteInfo.getLinesType() == R.layout.info_longdst_search) {
							res_id = R.drawable.icon_small_highwaybus_off;
						} else{
							res_id = R.drawable.icon_small_around12_off;
						}
						ListItem item = new ListItem(res_id, res_id, sationName, subLabel);
						// The tag is the array index, not the list position, because filtering
						// skips entries; onItemSelected uses it to index ptrSA.
						item.setTag(i);
						stationsArray.add(item);
					 }
				}
			}else{
				//return
				for(int i=this.sizeSA-1; i>=0; --i){
					String sationName;
					String subLabel;
					int i_value = BusNtvEngine.GetPOIbyID(hBus, ptrSA[i].StationID);
					POIInfoEx[] PIE4 = BusNtvEngine.ReadPOIData(hBus, i_value);
					 short sortId = ptrSA[i].StationSort;
					 if(isWithInSortRange(startStationSortIndex, endStationSortIndex, sortId)){
						 
						 sationName = PIE4[0].POINAME;
						 subLabel = PIE4[0].CITYNAME + "," + PIE4[0].TOWNNAME;
						 
						 ListItem item = new ListItem(R.drawable.icon_small_stops_off, R.drawable.icon_small_stops_off, sationName, subLabel);
						 item.setTag(i);
						 stationsArray.add(item);
					 }
				}
			}
			
			mList.refreshListData(stationsArray);
			mList.setOnItemClickListener(onItemSelected);
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
	}

	public void setStationArray(int size, StationArray[] ptr){
		this.ptrSA = ptr;
		this.sizeSA = size;
	}
	
	/**
	 * Returns whether value lies in the sort window, with the flags choosing which bound is lower
	 * and which end is inclusive. With start 3 and end 7, forward gives 3 to 6 and forward
	 * return-trip gives 4 to 7. With start 7 and end 3 in reverse, the plain case gives 4 to 7 and
	 * the return-trip case gives 3 to 6.
	 */
	private  boolean isWithInSortRange(int sort_start, int sort_end, int value){
		boolean bReturn;

		//-----forward
		if(!mStoplistReturnSort)
			{
			if(!mSelecteReturnTraip)
				{
				if(value>=sort_start && value<sort_end)
					bReturn = true;
				else
					bReturn = false;
				}else
				{
				if(value>sort_start && value<=sort_end)
					bReturn = true;
				else
					bReturn = false;
				}
			}
		else
			{
		//-----return
			if(!mSelecteReturnTraip)
				{
				if(value<=sort_start && value>sort_end)
					bReturn = true;
				else
					bReturn = false;
				}
			else
				{
				if(value<sort_start && value>=sort_end)
					bReturn = true;
				else
					bReturn = false;
				}
			}
		return bReturn;
	}

	public int getStartStationSortIndex() {
		return startStationSortIndex;
	}

	public void setStartStationSortIndex(int startStationSortIndex) {
		this.startStationSortIndex = startStationSortIndex;
	}

	public int getEndStationSortIndex() {
		return endStationSortIndex;
	}

	public void setEndStationSortIndex(int endStationSortIndex) {
		this.endStationSortIndex = endStationSortIndex;
	}

	public void setStationSelectListener(StationSelectListener stationSelectListener) {
		this.stationSelectListener = stationSelectListener;
	}
	
	/**
	 * Reads the tag set in onEnter to recover the array index of the tapped row.
	 */
	private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			ListItem item = (ListItem) l.getItemAtPosition(position);
			int index = item.getTag();
			if(stationSelectListener!=null){
				stationSelectListener.OnStationSelected(ptrSA[index]);
			}
		}
	};
	
	/**
	 * Stores the title so onEnter can apply it again; mTitle is bound in init, so this needs init
	 * to have run.
	 */
	public void setTitleLabel(String title){
		mStrTitle = title;
		mTitle.setText(title);
	}
	
	public boolean isStoplistReturnSort() {
		return mStoplistReturnSort;
	}

	public void setStoplistReturnSort(boolean stoplistReturnSort) {
		this.mStoplistReturnSort = stoplistReturnSort;
	}

	public boolean isSelecteReturnTraip() {
		return mSelecteReturnTraip;
	}
	public void setSelecteReturnTraip(boolean traip) {
		this.mSelecteReturnTraip = traip;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
	    boolean bDone = true; 
		
	    switch(keyCode){
		    // Back acts like the on-screen back button only while that button is shown and
		    // enabled; either way the key counts as handled.
		    case KeyEvent.KEYCODE_BACK:{
		    	if(mBtnBack.isShown() && !mBtnBack.isDisabled()){
		    		View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
		    		if(ClickListener != null)
		    			ClickListener.onClick(mBtnBack);
		    	}
		    	break;		    	
			}
			default:
				// Other keys go to the base class, and its result is returned.
				bDone = super.onKeyPressed(keyCode, event);
		}
		
		return bDone;
	}
}
