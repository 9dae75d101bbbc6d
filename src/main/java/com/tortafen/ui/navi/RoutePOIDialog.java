/*
 * Lists the points of interest along the current route and lets the user open one in the POI info
 * screen. On entry the list is rebuilt from NaviEngine, but only while the needRefresh flag is
 * set; needRefresh() sets it and onEnter clears it after rebuilding. Each row gets a type icon, a
 * city and town name, and a distance. The icon comes from a bitmap cache that is also used for the
 * icon on the detail screen. Tapping a row looks up the branch by the row's tag and passes it to
 * the UIPOIInfo controller, then switches to that screen.
 */
package com.tortafen.ui.navi;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.RoutingPoiListNode;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.info.UIPOIInfo;
import com.tortafen.utility.CityTownManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RoutePOIDialog extends UIControl{
	private final static String TAG = "RoutePOIDialog";
	
	private ListBox mList;
	private ArrayList<ListItem> mRoadArray;
	private TextView mLabelEmpty;
	private TextView mIndexCount;
	/**
	 * True after init and after needRefresh(); while it is false, re-entering the screen keeps the
	 * rows already shown.
	 */
	private boolean needRefresh;
	/**
	 * Keyed by type or category string and never emptied; a null bitmap from the engine is stored
	 * as well, so containsKey stops it from being fetched again.
	 */
	private Map<String, Bitmap> m_BmpArray = new HashMap<String, Bitmap>();
	private int mSelIndex;
	
	private UIPOIInfo mPOIInfoControl;

	@Override
	protected void init() {
		needRefresh = true;
		
		final CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		final CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		this.mLabelEmpty = (TextView) view.findViewById(R.id.label_sights_empty);
		this.mIndexCount = (TextView) view.findViewById(R.id.sights_list_index_count);
		mList = (ListBox) view.findViewById(R.id.sights_list);
		
		mList.initListData(new ArrayList<ListItem>());
		
		mPOIInfoControl = (UIPOIInfo) SceneManager
		.getController(R.layout.info_poi_info);

		mRoadArray = new ArrayList<ListItem>();
		
		btnHome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				returnToPrevious();
			}
		});
		
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter()
	{
		if(needRefresh)
		{
			refreshList();
			needRefresh = false;
		}
	}
	@Override
	protected void unloadSubViews() {
		
	}
	@Override
	protected void onExit()
	{
	}
	
	private void refreshList() {
		Log.v(TAG, "refreshList");
		NaviEngine.GetRoutingListSize();
		RoutingPoiListNode[]kwPoiDatas = null;		
		// A NullPointerException here leaves kwPoiDatas null, so the finally block shows the empty
		// label and returns before any row is built.
		try{
			kwPoiDatas = NaviEngine.GetRoutingPOIList();
		}catch(NullPointerException e){
			e.printStackTrace();
		}finally{
			// any failure or empty result shows the empty label
			if(kwPoiDatas == null || kwPoiDatas.length == 0)
			{
				mLabelEmpty.setVisibility(View.VISIBLE);
				mList.setVisibility(View.INVISIBLE);
				mIndexCount.setVisibility(View.INVISIBLE);
				return;
			}
		}
	
		mLabelEmpty.setVisibility(View.INVISIBLE);	
		mIndexCount.setVisibility(View.VISIBLE);
		mList.setVisibility(View.VISIBLE);
		
		// Cleared before rebuilding so rows from an earlier refresh do not pile up.
		mRoadArray.clear();
		
		String distStr;
		
		for (RoutingPoiListNode kwPoiData : kwPoiDatas)
		{
			// Reset for each row so a failed distance lookup shows "0.0" instead of the previous
			// row's value.
			distStr = "0.0";
			
			try
			{
				// Integer coordinates are scaled down before the lookup, e.g. an nPoint_x of
				// 12150000 becomes 121.5f.
				distStr = KwnEngine.getDistByXY(kwPoiData.nPoint_x/100000f, kwPoiData.nPoint_y/100000f,0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			String location = CityTownManager.GetCityTownName(kwPoiData.KWCityID, ",");
			
			// The key is the type number as a string, matching the key built from
			// kwnBranch.category on click, so both share cached bitmaps.
			Bitmap bmp = getBitmapFromCache(String.valueOf(kwPoiData.sPoiType));
			
			ListItem listItem = new ListItem(
			bmp,
			kwPoiData.wsName,
			location,
			distStr,
			"公里");
			
			// The POI id string travels in the row tag and is read back on click to fetch the
			// branch.
			listItem.setTagStr(kwPoiData.StrKWPOIID);
			
			mRoadArray.add(listItem);
		}
		
		mList.refreshListData(mRoadArray);
		
		// Replaced on every refresh; position indexes mRoadArray, which holds exactly the rows
		// just passed to refreshListData.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				String SEL_UBCODE = mRoadArray.get(position).getTagStr();
				
				final KwnBranch kwnBranch = KwnEngine.GetPOIBranchByUbcode(SEL_UBCODE);

				// Instance initializer of an anonymous subclass fills the POIInfo fields at
				// construction.
				POIInfo poiInfo = new POIInfo()
				{{
					poiType = 4;
					poiTitle = activity.getResources().getString(R.string.info_poi_info);
					poiDetailInfoType = 5;
					
					poiIcon = getBitmapFromCache(String.valueOf(kwnBranch.category));
				}};
				
				// The info controller gets the branch before the scene switch, so it has the data
				// when the screen is shown.
				mPOIInfoControl.setKwnBranchData(kwnBranch, poiInfo);
				
				SceneManager.setUIView(R.layout.info_poi_info);
			}
		});
		
		mList.setSelection(mSelIndex);
	}
	
	/**
	 * Fetches from the engine on first use of a key and returns the stored bitmap afterwards.
	 */
	private Bitmap getBitmapFromCache(String kind)
	{
		Bitmap bmp;
		
		if (m_BmpArray.containsKey(kind))
		{
			bmp = m_BmpArray.get(kind);
		}
		else
		{
			bmp = KwnEngine.getEngineBmp(kind);
			
			m_BmpArray.put(kind, bmp);
		}
		
		return bmp;
	}
	
	/**
	 * To indicate that list must be refreshed
	 */
	public void needRefresh()
	{
		needRefresh = true;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		// Back runs btn_back's listener only when that button is shown and enabled, but the key is
		// consumed in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);

			if (btnBack.isShown() && !btnBack.isDisabled())
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();

				if (ClickListener != null)
				{
					ClickListener.onClick(btnBack);
				}

			}

			return true;
		}
		else
		{
			return super.onKeyPressed(keyCode, event);
		}
	}
}
