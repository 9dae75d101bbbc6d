/*
 * Lists the chosen airline's flights for the airport and direction picked earlier, and records
 * which flight the user taps. Each onEnter reads the direction and airport name from
 * UIFlightSearch and the company name and record array from UIFlightCompanySelect. It fills mArray
 * with the matching records, hands the list to the ListBox, and onExit empties it again. A tap
 * stores the record's array index for UIFlightInfo to read, then switches to that screen.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIFlightList extends UIControl {
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;

	private ListBox mList;
	private ArrayList<ListItem> mArray;
	/**
	 * List position of the last tapped row, used to restore the selection on the next onEnter.
	 */
	private int mSelIndex;
	/**
	 * Index into the flight data array, not a list position. UIFlightInfo reads it through
	 * getSelectedFlightDataIndex.
	 */
	private int mSelFlightDataIndex;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		
		// The same ArrayList instance is given to the ListBox here and refreshed with new entries
		// in onEnter.
		mArray = new ArrayList<ListItem>();
		mList = (ListBox)view.findViewById(R.id.flight_list);
		mList.initListData(mArray);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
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
		/*
		add item to list 
		*/
		UIFlightSearch CtrlFlightSearch = (UIFlightSearch)SceneManager.getController(R.layout.info_flight_search);
		UIFlightCompanySelect CtrlCompanySelect = (UIFlightCompanySelect)SceneManager.getController(R.layout.info_flight_company_select);
		// DepArr: true = Arrival info, false = Departure info
		boolean DepArr = CtrlFlightSearch.getIsArrival();
		TextView tvHeader = (TextView) view.findViewById(R.id.label_flight_list);
		String companyName = CtrlCompanySelect.getFlightCompanyName();
		if (DepArr) {
			tvHeader.setText(activity.getResources().getString(R.string.airport_arriving) + companyName);
		}
		else {
			tvHeader.setText(activity.getResources().getString(R.string.airport_departing) + companyName);
		}
		
		String flightData[] = CtrlCompanySelect.getFlightData();
		String airportShortName = CtrlFlightSearch.getAirportShortName();
		
		// Element 0 of the flight data is never listed. A record is kept when its first two
		// characters equal the first two characters of the company name, e.g. a name starting "AB"
		// keeps records starting "AB". A record or company name shorter than two characters makes
		// charAt throw.
		for (int i = 1; i < flightData.length; i++) {
			if (flightData[i].charAt(0) == companyName.charAt(0) && flightData[i].charAt(1) == companyName.charAt(1)) {
				String[] flightInfo = flightData[i].split(",", -1);
				ListItem item;
				// The title is "number: origin至destination", with the local airport as destination
				// for arrivals and as origin for departures. The subtitle is the estimated time
				// with the status in angle brackets.
				if (DepArr) {
					item = new ListItem(flightInfo[1] + ": " + flightInfo[2] + "至" + airportShortName, flightInfo[3] + " <" + flightInfo[7] + ">");
				}
				else {
					item = new ListItem(flightInfo[1] + ": " + airportShortName + "至" + flightInfo[2], flightInfo[3] + " <" + flightInfo[7] + ">");
				}
				
				// The tag carries the array index i, so a click can recover the record even though
				// list positions skip the records that did not match.
				item.setTag(i);
				// 0: flight company, 1: flight number, 2: airport, 3: EDTI, 4: RDTI, 5: DT, 6: DGN, 7: FINFOT
				mArray.add(item);
			}
		}
        mList.refreshListData(mArray);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
          	// Both values are stored before the switch, because UIFlightInfo's onEnter reads the
          	// index as soon as it is shown.
          	mSelIndex = position;
          	ListItem item = (ListItem) arg0.getItemAtPosition(position);
          	mSelFlightDataIndex = (Integer)item.getTag();
          	// Go to Flight Service Info Decriptions Page.
          	SceneManager.setUIView(R.layout.info_flight_info);
          }
        });	
        // Reselects the row tapped last time, so coming back from the info screen lands on the
        // same flight.
        mList.setSelection(mSelIndex);
	}
	
	public int getSelectedFlightDataIndex(){
		return mSelFlightDataIndex;
	}
	public void setSelectedFlightDataIndex(int index){
		mSelFlightDataIndex = index;
	}
	
	@Override
	protected void onExit() {
		super.onExit();		
		// Clearing here keeps the next onEnter from appending a second copy of the matches.
		mArray.clear();
	}
	
	@Override
	protected void unloadSubViews() {		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
    	
    	boolean res;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
			
			if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(mBtnBack);
			}
			res = true;
    	}
    	else 
    		res = super.onKeyPressed(keyCode, event);
    	
    	return res;
    }
}
