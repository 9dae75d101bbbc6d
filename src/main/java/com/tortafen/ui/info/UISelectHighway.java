/*
 * Lists highways from road data supplied through setHighwayData and, when one is tapped, hands its
 * routes to the highway direction screen. refreshList turns each road object into a ListItem
 * tagged with its road_Id. The click handler uses that tag to find matching route objects, picks a
 * direction code from the first match's type, and passes everything to the
 * UIHighwayDirectionSelect controller before switching views. The list is rebuilt only on the
 * first onEnter after init or after needRefresh is called, so setHighwayData must come before that
 * entry.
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

public class UISelectHighway extends UIControl {
	private ListBox mListHighway;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;

	/**
	 * Road objects, each read for "name" and "road_Id" by refreshList.
	 */
	private JSONArray mRoadData;
	/**
	 * Route objects read for "road_Id" and "type" on each click; when null or empty, no route is
	 * found and both route slots stay null.
	 */
	private JSONArray mRouteData;
	private int mWsResult;

	/**
	 * Set by init and needRefresh and cleared once onEnter rebuilds the list, so re-entering the
	 * screen keeps the old rows unless a refresh is requested.
	 */
	private boolean needRefresh;
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
        public void onClick(View arg0) {
        	SceneManager.setUIView(R.layout.home);
        }
	};
	
	private View.OnClickListener onBtnBack = new View.OnClickListener() { 
		public void onClick(View arg0) {
			SceneManager.setUIView(R.layout.info_cctv_search);			
		}
	};
	
	private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
	    	ListItem item = (ListItem)parent.getItemAtPosition(position);
	    	
	    	JSONObject jsonObj = null;
	    	int selRoadId = item.getTag();
	    	int activeRoadId;
	    	String selRoadType = "";
	    	JSONObject firstRouteObj = null;
	    	JSONObject secondRouteObj = null;
	    	int retrieveCount = 0;
	    	
	    	// Collect the first two routes belonging to the selected road
	    	if (mRouteData != null && mRouteData.length() != 0) {
	    		// Scans in array order: the first object with the selected id supplies the type,
	    		// and the second ends the loop. A malformed object is logged and skipped, so a
	    		// later one can still be counted.
	    		for (int i = 0; i < mRouteData.length(); i++) {
	    			try {
	    				jsonObj = mRouteData.getJSONObject(i);
	    				activeRoadId = jsonObj.getInt("road_Id");
						if (selRoadId == activeRoadId && retrieveCount == 0) {
							selRoadType = jsonObj.getString("type");
							firstRouteObj = jsonObj;
							retrieveCount++;
						} else if (selRoadId == activeRoadId && retrieveCount == 1) {
							jsonObj.getString("type");
							secondRouteObj = jsonObj;
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    		}
	    	}

	    	// Maps the first route's type to a direction code: "E" gives 2, "W" 3, "S" 0 and "N"
	    	// 1. Any other value, or no match at all, leaves 0.
	    	int mFocusDirection = 0x0;
	    	
	    	if (selRoadType.compareTo("E") == 0) {
	    		mFocusDirection = 2;
	    	} else if (selRoadType.compareTo("W") == 0) {
	    		mFocusDirection = 3;
	    	} else if (selRoadType.compareTo("S") == 0) {
	    		mFocusDirection = 0;
	    	} else if (selRoadType.compareTo("N") == 0) {
	    		mFocusDirection = 1;
	    	}
	    	
	    	// The first and second matched routes are put in that order, so the receiving screen
	    	// can tell them apart by index.
	    	JSONArray routeArray = new JSONArray();
	    	routeArray.put(firstRouteObj).put(secondRouteObj);
        	
	    	// The target controller is configured before setUIView so that its values are in place
	    	// by the time its screen is shown.
	    	UIHighwayDirectionSelect ctrl = (UIHighwayDirectionSelect)SceneManager.getController(R.layout.info_highway_direction_select);
    		ctrl.setDirection(mFocusDirection);
        	ctrl.setHighwayRouteInfo(selRoadId, item.getText(), routeArray);
        	SceneManager.setUIView(R.layout.info_highway_direction_select);
        }
    };
	
	@Override
	protected void init() {
		needRefresh = true;
		
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		
		mListHighway = (ListBox)view.findViewById(R.id.select_highway_list);
		mListHighway.initListData(new ArrayList<ListItem>());
		mListHighway.setOnItemClickListener(onItemSelected);
		
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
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
		ListItem item;
						
		// Requires mRoadData to have been set; an entry missing "name" or "road_Id" is logged and
		// left out of the list.
		for (int i = 0; i < mRoadData.length(); i++) {
			try {
				JSONObject jsonObj = mRoadData.getJSONObject(i);
							
				String name = jsonObj.getString("name");
				item = new ListItem(name);
				item.setTag(jsonObj.getInt("road_Id"));
				list.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		mListHighway.refreshListData(list);
	}

	public void needRefresh() {
		needRefresh = true;
	}

	public void setHighwayData(JSONArray roadData, JSONArray routeData)
    {
    	this.mRoadData = roadData;
    	this.mRouteData = routeData;
    }
	
	/**
	 * Back goes through the back button's own listener so it behaves like a tap, but only while
	 * that button is shown and enabled. The key is reported handled either way, and other keys go
	 * to UIControl.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed()" + ", keyCode = " + keyCode);
		boolean result = true;
		CompositeButton btn = null;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn = (CompositeButton) view.findViewById(R.id.btn_back);
		
			if (btn.isShown() && !btn.isDisabled()) {
				View.OnClickListener ClickListener = btn.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btn);
				}
			}
		}
		else {
			result = super.onKeyPressed(keyCode, event);
		}
		return result;
	}
}
