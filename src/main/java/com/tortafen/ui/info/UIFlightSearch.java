/*
 * Starts the flight query for one airport as arrivals or departures, and hands the parsed result
 * to the company select screen. setUKCode must be called first, since the code feeds both the web
 * service request and getAirportShortName. A button press records the direction and passes three
 * Runnables to the UIInternetConnecting controller: exec runs the query plus an optional airport
 * sync-table refresh, postExec acts on the stored result, and cancel reshows this screen. exec and
 * postExec share data only through the result fields.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.SyncTableManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

public class UIFlightSearch extends UIControl {

	private static final String TAG = "UIFlightSearch";
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;

	private CompositeButton mBtnDepartures;
	private CompositeButton mBtnArrivals;
	
	private boolean mIsArrival = false;  // setup in getAirlineTime();
	/**
	 * Result of the flight query, compared with the GeoBotWSClient WS_ constants in exec and
	 * postExec.
	 */
	private byte mbWsResult;
	private byte mWsResult2;   //  for Sync Table
	private String mWsRespStr;
	private String mWsStringResult2;   // for sync table
	/**
	 * Airport code supplied through setUKCode. It is the query key and the lookup key for the
	 * airport's position.
	 */
	private String mUKCode;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);

		mBtnDepartures = (CompositeButton)view.findViewById(R.id.btn_departures);
		mBtnArrivals = (CompositeButton)view.findViewById(R.id.btn_arrivals);
		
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
		mBtnArrivals.setOnClickListener(mOnBtnArrivals);
		mBtnDepartures.setOnClickListener(mOnBtnDepartures);
	}
	
	private View.OnClickListener mOnBtnArrivals = new View.OnClickListener() {
		public void onClick(View arg0) {
			getAirlineTime(true);
		}
	};
	
	private View.OnClickListener mOnBtnDepartures = new View.OnClickListener() {
		public void onClick(View arg0) {
			getAirlineTime(false);
		}
	};
	
	private void getAirlineTime(boolean isArrival) {
		
		// The direction is stored before any request, so getIsArrival reports the last button
		// pressed even when the query fails.
		mIsArrival = isArrival;
		// Service type code: 0 requests arrivals, 1 requests departures.
		final int type = (isArrival)? 0 : 1;
		
		final UIInternetConnecting mWebConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
		
		Runnable exec = new Runnable() {
			public void run() {
				// Flight Plan
				GeoBotWSClient client = new GeoBotWSClient();
				WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_AIR_ARRIVAL_DEPARTURE);
				cmd.setUKCode(mUKCode);
				cmd.setIntType(type);
				client.setCommand(cmd);
				// The byte result and the response string go into fields rather than locals
				// because postExec reads them afterwards.
				mbWsResult = client.syncStart();
				mWsRespStr = cmd.getRespString();
				
				// Sync Table to check if ok to download
				if (mbWsResult != GeoBotWSClient.WS_FAILED) {
					// The sync request runs only when the flight query did not return WS_FAILED
					// and the airport table needs an update. It reuses the same client with a new
					// command built from the table's latest recorded time.
					if (SyncTableManager.IsNeedUpdateSyncTable(SyncTableManager.AIRPORT_SYNC)) {
						String latestTime = SyncTableManager.GetLatestTime(SyncTableManager.AIRPORT_SYNC);
						WebServiceCommand cmd2 = new WebServiceCommand(WebServiceCommand.SYNC_SERVICE);
						cmd2.setDate(latestTime);	
						cmd2.setSyncType(3);
						client.setCommand(cmd2);			
							
						mWsResult2 = client.syncStart();
						if (mWsResult2 == GeoBotWSClient.WS_OKAY){  //success
							mWsStringResult2 = cmd2.getRespString();
							SyncTableManager.UpdateSyncTable(SyncTableManager.AIRPORT_SYNC, mWsStringResult2);
						}
						// The sync record is updated for WS_OKAY or WS_EMPTY, but table data is
						// stored only for WS_OKAY.
						if ((mWsResult2 == GeoBotWSClient.WS_OKAY) || (mWsResult2 == GeoBotWSClient.WS_EMPTY))
						{
							SyncTableManager.UpdateSyncTableRecord(SyncTableManager.AIRPORT_SYNC);
						}
					}					
				}
			}
		};
		Runnable postExec = new Runnable() {
			public void run() {
				// Only WS_OKAY continues. Every other value, including the ones that triggered
				// the sync, shows the connection-failed message.
				if (mbWsResult == GeoBotWSClient.WS_OKAY) {
					UIFlightCompanySelect mCtrlflightSelect = (UIFlightCompanySelect)SceneManager.getController(R.layout.info_flight_company_select);
					if (mWsRespStr != null) {
						// The response is split on ';' into one record per element; the list and
						// info screens later split each record on ','. A null response passes null
						// on to the company select screen.
						mCtrlflightSelect.setFlightData(mWsRespStr.split(";"));
					}
					else {
						mCtrlflightSelect.setFlightData(null);
					}
					SceneManager.setUIView(R.layout.info_flight_company_select);
				}
				else {
					mWebConn.showConnFailedMsg();
				}
			}
		};
		Runnable cancel = new Runnable() {
			public void run() {
				// Cancel leaves the result fields as they are and shows this search screen again.
				SceneManager.showUIView(R.layout.info_flight_search);
			}
		};
		
		// All three Runnables are registered before start is called.
		mWebConn.setRunnables(exec, postExec, cancel);
		mWebConn.start();
	}

	@Override
	protected void loadSubViews() {
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
	}

	public boolean getIsArrival() {
		return mIsArrival;
	}
	
	public void setUKCode(String ukCode) {
		mUKCode = ukCode;
	}
	
	public String getAirportShortName(){
		Log.v(TAG," getAirportShortName");
		// Looks up the airport by its code. With no match, the empty string is returned.
		KwnBranch kwnBranch = KwnEngine.GetPOIBranchByUbcode(mUKCode);
		if (kwnBranch != null) {
			String shortname = "";
			try{
				// The city/town name at the airport's coordinates is cut to its first two
				// characters. A name shorter than two characters makes substring throw, and the
				// catch returns the empty string.
				shortname= KwnEngine.GetCityTownNameFromPosition(kwnBranch.longitude, kwnBranch.latitude);
				int subend =2;
				shortname= shortname.substring(0, subend);
				Log.v(TAG," shortname= " + shortname);
			}
			catch(IndexOutOfBoundsException e){
				return "";
			}
			return shortname;
		} 
		else {
			return "";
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
			// The back key runs the back button's listener only if the button is shown and
			// enabled, and is always reported as handled.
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
