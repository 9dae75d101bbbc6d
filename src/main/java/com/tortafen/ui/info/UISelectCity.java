/*
 * Lists cities from a JSON array handed in through setCityData and, when one is tapped, fetches
 * that city's camera list from a web service and opens the city CCTV list page. The list is
 * rebuilt on entry only while the refresh flag is set. The flag is true after init and after
 * needRefresh(), so callers set the data first and then request a refresh. The fetch runs through
 * the internet-connecting controller as a request runnable, a result runnable and a cancel
 * runnable, which share the selected city id and the result code through fields.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UISelectCity extends UIControl {
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private ListBox mListCity;
	/**
	 * Has to be set before the first entry, since refreshList reads it directly.
	 */
	private JSONArray mCityData;
	private int mSelCityID;
	private int mWsResult;
	private boolean needRefresh;

	private View.OnClickListener onBtnHome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}

	};
	
	private View.OnClickListener onBtnBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back always goes to the CCTV search page rather than to the previous page.
			SceneManager.setUIView(R.layout.info_cctv_search);
		}

	};
	
	private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			ListItem item = (ListItem) parent.getItemAtPosition(position);
			// The tag holds the CityID read from the JSON in refreshList.
			mSelCityID = item.getTag();
			loadCityCamerasFromWeb();
		}
		
	};
	
	@Override
	protected void init() {
		// Forces the list to be built on the first entry.
		needRefresh = true;
		
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mListCity = (ListBox) view.findViewById(R.id.select_city_list);
		mListCity.initListData(new ArrayList<ListItem>());
		mListCity.setOnItemClickListener(onItemSelected);
		
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// The flag is cleared after one rebuild, so coming back from the camera list keeps the
		// current list.
		if (needRefresh) {
			refreshList();
			needRefresh = false;
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	private void refreshList() {
		ArrayList<ListItem> list = new ArrayList<ListItem>();
		// An entry missing City_Name or CityID throws JSONException and is skipped while the rest
		// are still listed; {"City_Name":"X","CityID":5} becomes item "X" with tag 5.
		for (int i = 0; i < mCityData.length(); i++) {
			JSONObject jsonObj;
			try {
				jsonObj = mCityData.getJSONObject(i);
				ListItem item = new ListItem(jsonObj.getString("City_Name"));
				item.setTag(jsonObj.getInt("CityID"));
				list.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mListCity.refreshListData(list);
	}
	
	public void needRefresh() {
		needRefresh = true;
	}
	
	public void setCityData(JSONArray cityData) {
		mCityData = cityData;
	}
	
	/**
	 * Back fires the back button's listener only when the button is shown and enabled, yet the key
	 * counts as handled either way.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		boolean isEventHandled = true;
		
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	
        	CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
        	if ( btnBack.isShown() && !btnBack.isDisabled() ) {
        		View.OnClickListener ClickListener = btnBack.getOnClickListener();
        		if ( ClickListener != null )
        			ClickListener.onClick(btnBack);
        	}

        } else
        	isEventHandled = super.onKeyPressed(keyCode, event);
        
        
		return isEventHandled;
	}
	
	/**
	 * Exec sends a synchronous request for the selected city and stores the result code. postExec
	 * opens the camera list on success and closes the connecting view in every case. cancel only
	 * closes that view.
	 */
	private void loadCityCamerasFromWeb() {
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_CITY_CAMERA_LIST);

		Runnable Exec = new Runnable(){
			@Override
			public void run() {
				// The city id is read when the runnable runs, so it uses the most recent selection
				// at that time.
				cmd.setCityID(mSelCityID);
				client.setCommand(cmd);
				mWsResult = client.syncStart();
			}			
		};
		
		Runnable postExec = new Runnable(){
			@Override
			public void run() {
				// Only WS_OKAY counts as success. Any other result just logs and closes the
				// connecting view, staying on this page.
				if (mWsResult == GeoBotWSClient.WS_OKAY) {
					try {
						// The cameras are expected in the "GetCamera" array of the first object in
						// the response array.
						JSONArray jsonArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("GetCamera");
						UICityCCTVList control = (UICityCCTVList) SceneManager.getController(R.layout.info_city_cctv_list);
						control.setCityInfo(mSelCityID, jsonArray);
						// Flags the camera page for a rebuild so that it shows the new city's data
						// when it enters.
						control.needRefresh();
						SceneManager.setUIView(R.layout.info_city_cctv_list);
					} catch (JSONException e) {
						Log.e("CCTVSearch", "JSON array parse error!");
					}
				} else {
					Log.e("CCTVSearch", "GET_KMPT_ROAD web service error!");
				}
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}			
		};

		Runnable cancel = new Runnable(){
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);							
			}			
		};
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();		
	}

}
