/*
 * Lists airports near the current position, nearest first, with their distance in kilometres, and
 * opens the POI info scene for the one tapped. refreshList builds the list on the first onEnter
 * and again after needRefresh() is called. It fills mAirportList and mArray in the same order, so
 * a list position indexes the array. Each engine use opens a fresh bus engine from the data
 * directory and destroys it before returning. getPOIInfoEx and getAirportShortName read the
 * selected entry later.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.Coordinate;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class UIAirportList extends UIControl {

	private static final String TAG = "UIAirportList";
	
	private ListBox mList;
	private ArrayList<ListItem> mArray;
	/**
	 * True until the list is first built and again after needRefresh(); onEnter clears it after
	 * refreshing.
	 */
	private boolean needRefresh;
	private TextView mIndexCount;
	/**
	 * Last tapped row, which is also the index into mAirportList because rows are added in array
	 * order.
	 */
	private int mSelIndex;
	private POIInfo mPOIInfo;
	private POIInfoEx[] mAirportList;
    private Bitmap mAirplaneBmp;
    private KwnBranch mKwnBranchData;
	
    @Override
	protected void init() {
    	Log.v(TAG, " init() ");
    	
    	needRefresh = true;
 
    	new CategoryMappingHelper();
    	String CATEID_AIR = "0806";    	
    	mAirplaneBmp = KwnEngine.getEngineBmp(CATEID_AIR);
    	
    	Log.v(TAG, " CATEID_AIR 碼 = " + CATEID_AIR);
    	
    	// Anonymous subclass with an instance initializer, passed with each selection to the POI
    	// info controller; the airport icon must already be loaded, as it is just above.
    	mPOIInfo = new POIInfo() {{
    		poiType = 3;
        	poiDetailInfoType = 4;
    		returnType = 3;
    		poiTitle = activity.getString(R.string.airport_type);
    		poiIcon = mAirplaneBmp;
    	}};
		
		mIndexCount = (TextView) view.findViewById(R.id.airport_list_index_count);
		mList = (ListBox) view.findViewById(R.id.airport_list);
		
		mArray = new ArrayList<ListItem>();
		mList.initListData(mArray);
		
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.info_main);
			}
		});
		
		mList.setOnItemClickListener(onSelectAirport);
	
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
    	
    	// Hides the counter and list when no airports were loaded, including when the engine
    	// failed to open.
    	if (mArray.size()>0) {
    		mIndexCount.setVisibility(View.VISIBLE);
    		mList.setVisibility(View.VISIBLE);
    	} else {
    		mIndexCount.setVisibility(View.INVISIBLE);
    		mList.setVisibility(View.INVISIBLE);
    	}

    }

	 @Override
    protected void onExit() {
    	super.onExit();
    }
    
	@Override
	protected void unloadSubViews() {
	}
	
    /**
     * Clears the rows before any engine call, so an engine failure or an empty search leaves the
     * list empty.
     */
    private void refreshList() {
    	
    	mArray.clear();
    	
    	int myLat  = (int) (LocationEngine.currPos.Lat*1e6);
        int myLon  = (int) (LocationEngine.currPos.Lon*1e6);
        
		final int hBus = BusNtvEngine.NewBusEngine(DataDirectoryHelper
				.GetNaviKingDataPath()
				+ "BUS.BIN");
		
        // Nothing was opened on failure, so this return needs no destroy, unlike the empty-result
        // branch below.
        if (hBus == 0) { Log.e("AirportList", "Bus engine init error!"); return; }
    	int airportCount = BusNtvEngine.GetPOIbyCategoryLocationBound(hBus, 1106, myLat, myLon, 1000000);

    	if (airportCount == 0) {
    		Log.e("AirportList", "No airports found!");
    		BusNtvEngine.DestroyBusEngine(hBus);
    		return;
    	}
    	
        mAirportList = BusNtvEngine.ReadPOIData(hBus, airportCount);
                
        // Sorts ascending by ref_distance; the subtraction comparator relies on the difference
        // fitting in an int.
        Arrays.sort(mAirportList, new Comparator<POIInfoEx>() {

			@Override
			public int compare(POIInfoEx object1, POIInfoEx object2) {
				return object1.ref_distance - object2.ref_distance;
			}
		}); // 依距離由近到遠排序
                
        for (int i=0; i<airportCount; i++) {
        	
        	NumberFormat nf = NumberFormat.getInstance();
        	// For example, ref_distance 123456 is at least 100000, so one fraction digit formats
        	// 123.456 as 123.5, while 5230 gets two digits and shows 5.23. NumberFormat uses the
        	// default locale, so separators can differ.
        	if (mAirportList[i].ref_distance>=100000) {
        		nf.setMaximumFractionDigits(1);
        		nf.setMinimumFractionDigits(1);
        	} else {
        		nf.setMaximumFractionDigits(2);
        		nf.setMinimumFractionDigits(2);
        	}
        	double distance = mAirportList[i].ref_distance/1000.0;
        	
        	String strDist = nf.format(distance);
        	
        	// The server id is fetched while the engine is open and kept on the entry; the
        	// selection handler later turns it into the ubcode.
        	mAirportList[i].serverPOIId = BusNtvEngine.GetServerPOIID(hBus, mAirportList[i].POIID);

			mArray.add(new ListItem(mAirplaneBmp, mAirportList[i].POINAME, mAirportList[i].CITYNAME + "," + mAirportList[i].TOWNNAME, 
					strDist, "公里"));
		}
        
        // The engine is destroyed only after all the per-entry lookups above.
        BusNtvEngine.DestroyBusEngine(hBus);
        mList.refreshListData(mArray);
    }
    
    /**
     * Marks the list stale, so the next onEnter queries the engine again.
     */
    public void needRefresh() { needRefresh = true; }
    
    /**
     * Returns the last tapped airport, or the first if none was tapped; it needs a refreshList
     * that got at least one airport, since mAirportList is otherwise unset.
     */
    public POIInfoEx getPOIInfoEx() { return mAirportList[mSelIndex]; }
    
    /**
     * Takes the first two characters of the city name; a shorter name makes substring throw.
     */
    public String getAirportShortName() {
    	return mAirportList[mSelIndex].CITYNAME.substring(0, 2);
    }
    
    // ---- Action Listener ----------------------------------
    
	private AdapterView.OnItemClickListener onSelectAirport = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
			// mSelIndex is updated before the engine opens, so it changes even if the engine fails
			// and no scene switch happens.
			mSelIndex = position;

			UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
			POIInfoEx poiInfoEx = mAirportList[mSelIndex];
			
			// Address and phone are empty and category is 0; ubcode carries the server POI id as
			// text.
			mKwnBranchData = new KwnBranch();
			mKwnBranchData.name = poiInfoEx.POINAME;
			mKwnBranchData.address = "";
			mKwnBranchData.phone = "";
			mKwnBranchData.category = 0;
			mKwnBranchData.ubcode = String.valueOf(poiInfoEx.serverPOIId);

	        int hBus = BusNtvEngine.NewBusEngine(DataDirectoryHelper.GetNaviKingDataPath() + "BUS.BIN");
	        if (hBus==0) { Log.e("AirportList", "Bus engine init error!"); return; }
			Coordinate loc = BusNtvEngine.GetPOILocation(hBus, poiInfoEx.POIID, 1106);
			// Without a location, the coordinates fall back to 0, 0.
			if (loc != null) {
				mKwnBranchData.longitude = loc.Lon;
				mKwnBranchData.latitude = loc.Lat;
				Log.v(TAG,  "longitude = " + mKwnBranchData.longitude);
				Log.v(TAG,  "longitude = " + mKwnBranchData.latitude);
			} else {
				mKwnBranchData.longitude = 0;
				mKwnBranchData.latitude = 0;
			}
			BusNtvEngine.DestroyBusEngine(hBus);

			// The data is handed over before the scene switch, so the info screen has it on entry.
			mPOIInfoControl.setKwnBranchData(mKwnBranchData, mPOIInfo);
			SceneManager.setUIView(R.layout.info_poi_info);
		}
	};
    
	@Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean handled = true;
    	// Back reuses the back button's listener when the button is shown and enabled; the key is
    	// consumed either way.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
    		if (btnBack.isShown() && !btnBack.isDisabled()) {
    			View.OnClickListener ClickListener = btnBack.getOnClickListener();
    			if (ClickListener!=null) ClickListener.onClick(btnBack);
    		}
        }
    	else {
    		handled = super.onKeyPressed(keyCode, event);
    	}
    	return handled;
    }
    
}
