/*
 * Lists the routes found by a search and opens route details when a row is picked. The results
 * arrive through one of two setRouteInfo overloads, which keep either a RouteInfoEx array or an
 * OnlyExpressPathInfo array and clear the other. refreshList builds rows from whichever is set
 * when onEnter finds needRefresh, which init and clearCache set. Express-path rows are filtered by
 * departure-time slot, and their array positions are recorded so a click finds the right entry. A
 * selected row goes to the fixed or the general route info controller, depending on the category.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.OnlyExpressPathInfo;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.jni.RouteInfoEx;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Arrays;

public class UIRouteList extends UIControl {

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;


	private ListBox mRouteList;

	private int mCategoryID;
 	/**
 	 * After a setRouteInfo call only one of pRIE and pOEPI is non-null. The length fields, not the
 	 * array lengths, bound the row loops.
 	 */
 	private RouteInfoEx[] pRIE;
 	private int mRIELength;
 	private OnlyExpressPathInfo[] pOEPI;
 	private int mOEPILength;
 	// pOEPI index of each listed row (rows are filtered by departure time)
 	private ArrayList<Integer> mOEPIIndex = new ArrayList<Integer>();
 	/**
 	 * Set by init and clearCache. onEnter rebuilds the list only while it is true, so new results
 	 * need clearCache before entry.
 	 */
 	private boolean needRefresh;
 	private int mStartStationPOIID;
 	private int mEndStationPOIID;
 	private int mSelectTime = 0;//0=00:00-12:00, 1=12:00-18:00, 2=18:00-24:00, other=any time
 	/**
 	 * Number of express-path rows that passed the time filter in the last refresh.
 	 */
 	private int mtimeResultLength;

 	private String mSortKeyword = "";

	@Override
	protected void init() {
		needRefresh = true;

		mBtnHome  = (CompositeButton) view.findViewById(R.id.route_btn_home);
		mBtnBack  = (CompositeButton) view.findViewById(R.id.route_btn_back);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);

		mRouteList = (ListBox) view.findViewById(R.id.route_list_list);
		mRouteList.initListData(new ArrayList<ListItem>());
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void unloadSubViews() {		
	}

	/**
	 * The bounds are inclusive, so 720 passes slots 0 and 1 and 1080 passes slots 1 and 2. For
	 * example, 1130 passes only slot 2. A slot outside 0 to 2 accepts every time.
	 */
	protected boolean Check_STime(short STime) {

		boolean stime = true;
		switch (mSelectTime) {
			case 0:
				if ((STime >= 0) && (STime <= 720)) {
					stime = true;
				} else {
					stime = false;
				}
				break;
			case 1:
				if ((STime >= 720) && (STime <= 1080)) {
					stime = true;
				} else {
					stime = false;
				}
				break;
			case 2:
				if ((STime >= 1080) && (STime <= 1440)) {
					stime = true;
				} else {
					stime = false;
				}
				break;
		}
		return stime;
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		if(needRefresh){
			refreshList();
			needRefresh = false;
		}
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	public void setRouteInfo(RouteInfoEx[] inRIE, int inSize, int categoryID){
		pRIE = inRIE;
		mRIELength = inSize;
		mCategoryID = categoryID;
		pOEPI = null;
	}
	
	public void setRouteInfo(OnlyExpressPathInfo[] inOEPI, int inSize, int categoryID){
		pOEPI = inOEPI;
		mOEPILength = inSize;
		mCategoryID = categoryID;
		pRIE = null;
	}
	
	/**
	 * With both arrays null, a later refreshList builds no rows and leaves the list as it was.
	 */
	private void resetCache(){
		pRIE = null;
		mRIELength = 0;
		pOEPI = null;
		mOEPILength = 0;
		mCategoryID = 0;
	}
	
	/**
	 * refreshList may call this twice, and the last call decides what is shown.
	 */
	private void setResultsFound(boolean result)
	{
		TextView notFound = (TextView)view.findViewById(R.id.label_notfound);
		if (result == false)
		{
			notFound.setVisibility(View.VISIBLE);
			mRouteList.setVisibility(View.GONE);
			view.findViewById(R.id.route_list_index_count).setVisibility(View.INVISIBLE);
		}
			
		else
		{
			notFound.setVisibility(View.GONE);
			mRouteList.setVisibility(View.VISIBLE);
			view.findViewById(R.id.route_list_index_count).setVisibility(View.VISIBLE);
		}
	}
	
	private String getRouteNameByRouteNameID(int PType)
	{
	 	int hBus = BusNtvEngineManager.getBus();
	 	return BusNtvEngine.GetRouteNameByRouteNameID(hBus, PType);
	}
	
	/**
	 * Returns null when the route has no business ID, otherwise the name of the first one.
	 */
	private String getBusinessNameByRouteID( int PType ){
		String result = null;
	 	int hBus = BusNtvEngineManager.getBus();
	 	int bCount = BusNtvEngine.GetBusinessIDCount(hBus, PType);
	 	if ( bCount > 0 ){
	 	 	int[] BID = BusNtvEngine.ReadBusinessIDData(hBus, bCount);
	 	 	result = BusNtvEngine.GetBusinessName(hBus, BID[0]);
	 	}
	 	return result;
	}
	
	/**
	 * Returns an empty string when the engine lookup gives 0 or below.
	 */
	protected String GetPOINameByPOIID(int pPOIID) {
		String POIName="";
		int hBus = BusNtvEngineManager.getBus();
		
		int temp = BusNtvEngine.GetPOIbyID(hBus, pPOIID);
		if(temp > 0) {
			POIInfoEx[] POIID = BusNtvEngine.ReadPOIData(hBus, temp);
			POIName = POIID[0].POINAME;
		}
		return POIName;
	}

	public int getmStartStationPOIID() {
		return mStartStationPOIID;
	}

	public void setmStartStationPOIID(int mStartStationPOIID) {
		this.mStartStationPOIID = mStartStationPOIID;
	}

	public int getmEndStationPOIID() {
		return mEndStationPOIID;
	}

	public void setmEndStationPOIID(int mEndStationPOIID) {
		this.mEndStationPOIID = mEndStationPOIID;
	}

	public void setDepartureTime(int time) {
		this.mSelectTime = time;
	}

	/**
	 * Pads each part to two digits, so 9 and 5 give 09:05.
	 */
	protected String getTimeString(int hour, int min) {

		String hourStr = "";
		if ( hour < 10 ){
			hourStr = "0"+hour;
		}else{
			hourStr = Integer.toString(hour);
		}
		String minuteStr = "";
		if ( min < 10 ){
			minuteStr = "0"+min;
		}else{
			minuteStr = Integer.toString(min);
		}
		
		return hourStr+":"+minuteStr;
	}
	
	/**
	 * Returns the text before the first hyphen, or the whole name when there is none.
	 */
	private String getHSRTrainNumber(String routeName) { 
		String[] strArray = routeName.split("-");
		return strArray[0];
	}

	public String getSortKeyword() {
		return mSortKeyword;
	}

	public void setSortKeyword(String mSortKeyword) {
		this.mSortKeyword = mSortKeyword;
	}

	/**
	 * Returns the keyword's position in the name, or -1 when it is absent.
	 */
	private static int getLikelyValue(String fullString, String stringToFind){
		return fullString.indexOf(stringToFind);
	}
	
	private void refreshList(){

		if(pRIE!=null){
			
			if(mRIELength == 0){
				setResultsFound(false);
			}
			else{
				setResultsFound(true);
			}
			
			//Calculate likely value.
			for (RouteInfoEx ex : pRIE) {
				ex.LikelyValue = getLikelyValue(ex.getRouteName() ,mSortKeyword);
			}
			
			//Sort pRIE
			Arrays.sort(pRIE);
			
			ArrayList<ListItem> routeArray = new ArrayList<ListItem>();
			int hBus = BusNtvEngineManager.getBus();
			// Rows follow the sorted array order, which lets onItemSelected read pRIE[position]
			// directly.
			for(int j=0; j < mRIELength; j++){
				String routeName = BusNtvEngine.GetRouteNameByRouteID(hBus, pRIE[j].RouteID);

				int bCount = BusNtvEngine.GetBusinessIDCount(hBus, pRIE[j].RouteID);
	            String BName = "";
	            if ( bCount > 0 ){
	            	int[] BID = BusNtvEngine.ReadBusinessData(hBus,bCount);
	            	BName = BusNtvEngine.GetBusinessName(hBus, BID[0]);
	            }
	            ListItem item = new ListItem(R.drawable.blank, routeName, BName );
				item.setTag(pRIE[j].RouteID);
				routeArray.add(item);
			}
			
			mRouteList.refreshListData(routeArray);
			mRouteList.setOnItemClickListener(onItemSelected);
		}
		else if(pOEPI!=null){
			mtimeResultLength = 0;

			if(mOEPILength == 0){
				setResultsFound(false);
			}
			else{
				setResultsFound(true);
			}
			// Sorting happens before filtering, so mOEPIIndex stores positions in the sorted
			// array.
			Arrays.sort(pOEPI);

			ArrayList<ListItem> routeArray = new ArrayList<ListItem>();
			mOEPIIndex.clear();
			int hBus = BusNtvEngineManager.getBus();
			for (int j = 0; j < mOEPILength; j++) {
				String routeName1 = BusNtvEngine.GetRouteNameByRouteID(hBus, pOEPI[j].RouteID);
				if (Check_STime(pOEPI[j].Time)) {
					mtimeResultLength++;
					// Time and Etime are minutes of the day, so 1130 gives 18:50.
					int st_h = pOEPI[j].Time / 60;
					int st_m = pOEPI[j].Time - (st_h*60);
					int et_h = pOEPI[j].Etime / 60;
					int et_m = pOEPI[j].Etime - (et_h*60);
					String startPoint = GetPOINameByPOIID(mStartStationPOIID);
					String endPoint = GetPOINameByPOIID(mEndStationPOIID);
					ListItem item;
					// Only category 1104 adds the train type name to the title. The other two
					// branches build the same row.
					if (mCategoryID == 1104) {
						String trainName = BusNtvEngine.GetTrainTypeName(hBus, pOEPI[j].Type);
						item = new ListItem(R.drawable.blank, routeName1 + " " + trainName, getTimeString(st_h, st_m) + "(" + startPoint +")" + " - " + getTimeString(et_h, et_m) + "(" +endPoint+ ")" );
					} else if (mCategoryID == 1105) {
						item = new ListItem(R.drawable.blank, routeName1, getTimeString(st_h, st_m) + "(" + startPoint +")" + " - " + getTimeString(et_h, et_m) + "(" +endPoint+ ")" );
					} else {
						item = new ListItem(R.drawable.blank, routeName1, getTimeString(st_h, st_m) + "(" + startPoint +")" + " - " + getTimeString(et_h, et_m) + "(" +endPoint+ ")" );
					}
					item.setTag(pOEPI[j].RouteID);
					routeArray.add(item);
					// Records the source index so a row position maps back to pOEPI after
					// filtering.
					mOEPIIndex.add(j);
				}
			}
			
			// Overrides the earlier length-based result, so a non-empty set with every time
			// filtered out still shows not found.
			if (mtimeResultLength == 0) {
				setResultsFound(false);
			} else {
				setResultsFound(true);
			}

			mRouteList.refreshListData(routeArray);
			mRouteList.setOnItemClickListener(onItemSelected);
		}
		
	}
	
	@Override
	public void clearCache(){
		needRefresh = true;
	}
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		public void onClick(View v) {
			resetCache();
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		public void onClick(View v) {
			resetCache();
			returnToPrevious();
		}
	};
	
	private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			ListItem item = (ListItem)(adapterView.getItemAtPosition(position));

			// These categories read pOEPI through mOEPIIndex, so they expect the list to have been
			// built by the express-path branch. The other branch indexes pRIE by row position.
			if (mCategoryID == 1104 		|| 
				mCategoryID == 1105 		|| 
				mCategoryID == 1106 ) {

				UIRouteInfoFixed routeInfoControl = (UIRouteInfoFixed)
				SceneManager.getController(R.layout.info_route_info_fixed);
				// Cache, route and title are set before switching views, and the selector is reset
				// only after setUIView.
				routeInfoControl.clearCacheFix();
				routeInfoControl.setRoute(item.getTag(), mCategoryID);
				String title = getRouteNameByRouteNameID(pOEPI[mOEPIIndex.get(position)].RouteNameID);
				routeInfoControl.setTitleLabel(title);
				SceneManager.setUIView(R.layout.info_route_info_fixed);
				routeInfoControl.resetSelectorInfo();

			} else {

				UIRouteInfo routeInfoControl = 
					(UIRouteInfo)SceneManager.getController(R.layout.info_route_info);
				routeInfoControl.clearCache();
				routeInfoControl.setRoute(item.getTag(), mCategoryID);
				String title = getRouteNameByRouteNameID(pRIE[position].RouteNameID);
				routeInfoControl.setTitleLabel(title);
				SceneManager.setUIView(R.layout.info_route_info);
				routeInfoControl.resetSelectorInfo();
				Log.d("UIRouteList","route id="+item.getTag());
			}
		}
	};
	
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
  		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

  		// Back is consumed even when the back button is hidden or disabled, in which case it does
  		// nothing.
  		if (keyCode == KeyEvent.KEYCODE_BACK) {
  			if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnBack);
				}
			}
			return true;
		}
		else
			return super.onKeyPressed(keyCode, event);
	}

	
}
