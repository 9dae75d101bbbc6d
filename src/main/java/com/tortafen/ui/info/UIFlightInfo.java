/*
 * Shows the details of one flight chosen on the flight list screen, in either an arrival layout or
 * a departure layout. The screen holds no flight data of its own. onEnter fetches three
 * controllers through SceneManager: from UIFlightSearch it reads the arrival/departure choice and
 * the local airport name, from UIFlightCompanySelect the raw record array, and from UIFlightList
 * the selected record index. It splits that record into comma-separated fields, fills the text
 * views and hides the rows for the unused direction. The on-screen back button and the hardware
 * back key run the same listener.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIFlightInfo extends UIControl {
	public static final String TAG = "UIFlightInfo";
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	
	/**
	 * Each label/field pair is shown or hidden together in onEnter. Only the field views get
	 * flight text; mLabelFlightInfo gets the screen heading.
	 */
	private TextView mLabelFlightInfo;
	private TextView mFieldFlightNumber;
	private TextView mFieldFlightStatus;
	
	private TextView mLabelDepPlace;
	private TextView mFieldDepPlace;
	private TextView mLabelDepTermGate;
	private TextView mFieldDepTermGate;
	private TextView mLabelEstDepTime;
	private TextView mFieldEstDepTime;
	private TextView mLabelActDepTime;
	private TextView mFieldActDepTime;
	
	private TextView mLabelArrPlace;
	private TextView mFieldArrPlace;
	private TextView mLabelArrTermGate;
	private TextView mFieldArrTermGate;
	private TextView mLabelEstArrTime;
	private TextView mFieldEstArrTime;
	private TextView mLabelActArrTime;
	private TextView mFieldActArrTime;
	
	@Override
	protected void init() {		
		// init only looks up views and wires listeners. Text and visibility are filled later, in
		// onEnter, each time the screen is shown.
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		
		mLabelFlightInfo = (TextView)view.findViewById(R.id.label_flight_info);
		mFieldFlightNumber = (TextView)view.findViewById(R.id.field_flight_number);
		mFieldFlightStatus = (TextView)view.findViewById(R.id.field_flight_status);

		mLabelDepPlace = (TextView)view.findViewById(R.id.label_departure_place);
		mFieldDepPlace = (TextView)view.findViewById(R.id.field_departure_place);
		mLabelDepTermGate = (TextView)view.findViewById(R.id.label_dep_terminal_gate);
		mFieldDepTermGate = (TextView)view.findViewById(R.id.field_dep_terminal_gate);
		mLabelEstDepTime = (TextView)view.findViewById(R.id.label_estimated_departure_time);
		mFieldEstDepTime = (TextView)view.findViewById(R.id.field_estimated_departure_time);
		mLabelActDepTime = (TextView)view.findViewById(R.id.label_actual_departure_time);
		mFieldActDepTime = (TextView)view.findViewById(R.id.field_actual_departure_time);
	
		mLabelArrPlace = (TextView)view.findViewById(R.id.label_arrival_place);
		mFieldArrPlace = (TextView)view.findViewById(R.id.field_arrival_place);
		mLabelArrTermGate = (TextView)view.findViewById(R.id.label_arr_terminal_gate);
		mFieldArrTermGate = (TextView)view.findViewById(R.id.field_arr_terminal_gate);
		mLabelEstArrTime = (TextView)view.findViewById(R.id.label_estimated_arrival_time);
		mFieldEstArrTime = (TextView)view.findViewById(R.id.field_estimated_arrival_time);
		mLabelActArrTime = (TextView)view.findViewById(R.id.label_actual_arrival_time);
		mFieldActArrTime = (TextView)view.findViewById(R.id.field_actual_arrival_time);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
	  mBtnBack.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
      	// When this screen was reached from the keyboard input screen, back skips that screen and
      	// goes to company select instead. The company select controller's previous value is read
      	// before the switch and written back after it, so after the switch it holds the same value
      	// as before.
      	if (getPrevious() == R.layout.keyboard_input) {
      		int previous = SceneManager.getController(R.layout.info_flight_company_select).getPrevious();
      		SceneManager.setUIView(R.layout.info_flight_company_select);
      		SceneManager.getController(R.layout.info_flight_company_select).setPrevious(previous);
      	}
      	else {
      		returnToPrevious();
      	}
      }
    });
	}
	
	@Override
	protected void loadSubViews() {
	}
	@Override
	protected void onEnter() {
		super.onEnter();
		
		// These controllers must already hold state from earlier screens: the direction from the
		// last Arrivals/Departures press, the records from the last successful query, and the
		// index stored by the last list tap.
		UIFlightSearch CtrlFlightSearch = (UIFlightSearch)SceneManager.getController(R.layout.info_flight_search);
		UIFlightCompanySelect CtrlCompanySelect = (UIFlightCompanySelect)SceneManager.getController(R.layout.info_flight_company_select);
		UIFlightList CtrlFlightList = (UIFlightList)SceneManager.getController(R.layout.info_flight_list);
		
		// DepArr: true = Arrival info, false = Departure info
		boolean DepArr = CtrlFlightSearch.getIsArrival();
		String flightData[] = CtrlCompanySelect.getFlightData();
		int dataIdx = CtrlFlightList.getSelectedFlightDataIndex();
		// dataIdx is an index into flightData, not a list position; UIFlightList stores it as the
		// row tag. The negative split limit keeps trailing empty fields, so an empty status field
		// still occupies index 7.
		String[] flightInfo = flightData[dataIdx].split(",", -1);
		String airportShortName = CtrlFlightSearch.getAirportShortName();
		// Fields 0 and 1 joined by a space form the flight number, e.g. "AB" and "123" give "AB
		// 123". A record with fewer than eight fields makes the index 7 read throw
		// ArrayIndexOutOfBoundsException.
		mFieldFlightNumber.setText(flightInfo[0] + " " + flightInfo[1]);
		mFieldFlightStatus.setText(flightInfo[7]);
		
		if (DepArr) {
			//  Arrival
			mLabelFlightInfo.setText(activity.getString(R.string.airport_arrival_info));
			// For arrivals, the other airport (field 2) is the origin and the local airport is the
			// destination. The departure branch swaps the two.
			mFieldDepPlace.setText(flightInfo[2]);
			mFieldArrPlace.setText(airportShortName);
			// Terminal/gate text needs both fields 5 and 6. If either is empty, a placeholder
			// string is shown. Otherwise field 6 comes first with field 5 in parentheses, e.g.
			// "B5" and "T1" give "B5(T1)".
			if (flightInfo[6].equals("")||flightInfo[5].equals("")){
				mFieldArrTermGate.setText(activity.getString(R.string.airport_no_terminal_gate_data));
			}
			else{
			mFieldArrTermGate.setText(flightInfo[6] + "(" + flightInfo[5] + ")");
			}
			// Field 3 fills the estimated time and field 4 the actual time, on the arrival rows
			// here and on the departure rows in the other branch.
			mFieldEstArrTime.setText(flightInfo[3]);
			mFieldActArrTime.setText(flightInfo[4]);
			
			mLabelDepPlace.setVisibility(View.VISIBLE);
			mFieldDepPlace.setVisibility(View.VISIBLE);
			// Departure-only rows are set to GONE, so they take no space and the arrival rows move
			// up; the origin place row stays visible.
			mLabelDepTermGate.setVisibility(View.GONE);
			mFieldDepTermGate.setVisibility(View.GONE);
			mLabelEstDepTime.setVisibility(View.GONE);
			mFieldEstDepTime.setVisibility(View.GONE);
			mLabelActDepTime.setVisibility(View.GONE);
			mFieldActDepTime.setVisibility(View.GONE);
		
			mLabelArrPlace.setVisibility(View.VISIBLE);
			mFieldArrPlace.setVisibility(View.VISIBLE);
			mLabelArrTermGate.setVisibility(View.VISIBLE);
			mFieldArrTermGate.setVisibility(View.VISIBLE);
			mLabelEstArrTime.setVisibility(View.VISIBLE);
			mFieldEstArrTime.setVisibility(View.VISIBLE);
			mLabelActArrTime.setVisibility(View.VISIBLE);
			mFieldActArrTime.setVisibility(View.VISIBLE);
		}
		else {
			// Departure
			mLabelFlightInfo.setText(activity.getString(R.string.airport_departure_info));
			mFieldDepPlace.setText(airportShortName);
			mFieldArrPlace.setText(flightInfo[2]);
			// Same terminal/gate rule as the arrival branch, written to the departure field
			// instead.
			if (flightInfo[6].equals("")||flightInfo[5].equals("")){
				mFieldDepTermGate.setText(activity.getString(R.string.airport_no_terminal_gate_data));
			}
			else{
			mFieldDepTermGate.setText(flightInfo[6] + "(" + flightInfo[5] + ")");
			}
			mFieldEstDepTime.setText(flightInfo[3]);
			mFieldActDepTime.setText(flightInfo[4]);
			
			mLabelDepPlace.setVisibility(View.VISIBLE);
			mFieldDepPlace.setVisibility(View.VISIBLE);
			mLabelDepTermGate.setVisibility(View.VISIBLE);
			mFieldDepTermGate.setVisibility(View.VISIBLE);
			mLabelEstDepTime.setVisibility(View.VISIBLE);
			mFieldEstDepTime.setVisibility(View.VISIBLE);
			mLabelActDepTime.setVisibility(View.VISIBLE);
			mFieldActDepTime.setVisibility(View.VISIBLE);

			mLabelArrPlace.setVisibility(View.VISIBLE);
			mFieldArrPlace.setVisibility(View.VISIBLE);
			// In departure mode the arrival-only rows are INVISIBLE rather than GONE, so they keep
			// their space and the layout does not shift; the destination place row stays visible.
			mLabelArrTermGate.setVisibility(View.INVISIBLE);
			mFieldArrTermGate.setVisibility(View.INVISIBLE);
			mLabelEstArrTime.setVisibility(View.INVISIBLE);
			mFieldEstArrTime.setVisibility(View.INVISIBLE);
			mLabelActArrTime.setVisibility(View.INVISIBLE);
			mFieldActArrTime.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	protected void onExit() {
		super.onExit();
	}
	@Override
	protected void unloadSubViews() {
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean res;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key looks up btn_back again and runs its click listener, so it follows the
			// same keyboard-input rule as a tap. Nothing runs if the button is hidden or disabled.
			mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnBack);
				}
			}
			// Back is reported as handled even when the listener did not run, so super never
			// receives it.
			res = true;
		} else {
			res = super.onKeyPressed(keyCode, event);
		}
		return res;
	}
}
