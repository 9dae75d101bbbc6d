/*
 * Shows one traffic event or CMS message on a map dialog, with its text, a one-row summary list
 * and an optional detour button. A caller calls setCMSInfo, setEntry and enableDetourBtn before
 * switching to this scene, because onEnter reads all three to fill the views and centre the map
 * through setPosition. The detour button adds the stored point to the route and restarts guidance.
 * The close button returns either to the list or to the main navigation dialog. The weather icon
 * stays hidden from init until onExit.
 */
package com.tortafen.ui.navi;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.navi.DetourPoint;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UICMSInfo extends MapDialog
{
	
	public static final String TAG = "UICMSInfo";
	
	public static final int ACTIVE_FROM_CMS_LIST = 0;
	public static final int ACTIVE_FROM_NAVI = 1;
	
	private NaviManager naviMgr;
	int	mRoadID ;
	double mLat = 0;
	double mLon = 0;
	String mMessage;
	ListItem mListItem;
	
	TextView m_txtMsg;
	ListBox mList;
	LinearLayout mMapGroup;
	FrameLayout mListLayout;
	CompositeButton mBtnRetour,mBtnClose,mBtnHome;
	int mActiveGroup = ACTIVE_FROM_CMS_LIST;
	
	boolean bEnableDetour = false;
	
	public UICMSInfo()
	{
		;
	}

	@Override
	protected void init()
	{
		super.init();
		
		findViews();
		
		mMapView.SetShowWeather(false);//不顯示天氣圖示
		
		naviMgr = NaviKing.naviManager;
		mRoadID = 0;
	}
	
	void findViews()
	{
		m_txtMsg = (TextView)view.findViewById(R.id.cms_info_message);
		mBtnRetour = (CompositeButton)view.findViewById(R.id.btn_LSK);
		mBtnRetour.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v)
			{
				// Builds one detour point from the stored position and road ID. A result above 0
				// from AddDetourPoint counts as success and restarts guidance; anything else is
				// only logged and the page stays open.
				DetourPoint[] loc = new DetourPoint[1];
				loc[0] = new DetourPoint(mLon, mLat, mRoadID);
				int pre = NaviKing.pathManager.AddDetourPoint(loc);
				if (pre > 0)
				{
					naviMgr.GoNavi();
				}
				else
					Log.e(TAG, "NaviKing pathManager AddDetourPoint fail");
			}
			
		});
		
		mBtnClose = (CompositeButton)view.findViewById(R.id.btn_RSK);
		mBtnClose.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v)
			{
				if (mActiveGroup == ACTIVE_FROM_CMS_LIST)
				{
					UICMSList CMSList = (UICMSList)SceneManager.getController(R.layout.navi_cms_list);
					// The flag is set before the switch so the list is shown as it was left,
					// without reloading distances.
					CMSList.setIsComeBackFromCMSInfo(true);//由UICMSInfo返回UICMSList時，不onEnter()
					SceneManager.setUIView(R.layout.navi_cms_list);
				}
				else
				{
					SceneManager.setUIView(R.layout.navi_main_dialog);
				}
			}
			
		});
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnHome.setOnClickListener(clickHomeBtnListener);
		
		mMapGroup = (LinearLayout)view.findViewById(R.id.map_view);
		mList = (ListBox)view.findViewById(R.id.cms_info_list);
	}

	@Override
	protected void loadSubViews(){}
	@Override
	protected void unloadSubViews(){}

	@Override
	protected void onEnter()
	{
		if (bRotate)
		{
			// After a rotation the map is re-centred on the stored entry rather than on the
			// shifted start latitude.
			m_InitLat = mLat;
			m_InitLon = mLon;
			bRotate = false;
		}
		//由info來，不嘗試接取GPS位置
		mbReturnCurrLoc = false;
		
		super.onEnter();
		// The text is only set once setCMSInfo has also built the row, so both come from the same
		// call.
		if(mMessage != null && mListItem != null)
			m_txtMsg.setText(mMessage);
		
		// show the detour button only when enabled
		if(bEnableDetour)
			mBtnRetour.setVisibility(View.VISIBLE);
		else				
			mBtnRetour.setVisibility(View.INVISIBLE);
		
		if(mListItem != null)
		{
			ArrayList<ListItem> mArrays = new ArrayList<ListItem>();
			mArrays.add(mListItem);
			mList.removeAllViews();
			mList.initListData(mArrays);
		}
		setPosition(mLon,mLat);
	}

	public void enableDetourBtn(boolean bEnable){
		bEnableDetour = bEnable;
	}

	@Override
	protected void onExit(){
		mMapView.SetShowWeather(true);//顯示天氣圖示
	}
	
	public void setCMSInfo(String roadName, String typeName, String message, int iconId, int roadID, int cityId, double lat, double lon){
		setCMSInfo(roadName, typeName, message, iconId, roadID, cityId, lat, lon, null);
	}
	
	public void setCMSInfo(String roadName, String typeName, String message, int iconId, int roadID, int cityId, double lat, double lon, String strDIST) {
		// Only when no distance is passed in are the coordinates normalised and a distance
		// computed; a given strDIST leaves lat and lon as passed.
		if (strDIST == null) {
			// coordinates given in millionths of a degree are converted to degrees
			if(lat > 1000 || lon > 1000)
			{
				// Example: lat 25033000 becomes 25.033. Either coordinate above 1000 converts
				// both.
				lat = lat /1000000;
				lon = lon /1000000;
			}

			//computes the distance for display
			UICMSList ctrl = (UICMSList) SceneManager.getController(R.layout.navi_cms_list);
			// Then the distance is taken from the engine using the road ID.
			if (ctrl.getmActiveGroup() == UICMSList.ACTIVE_GROUP_IN_NAVI) {
				// The engine value is divided by 1000 for the km label and floored to one decimal:
				// 12345 gives 12.345, and floor(123.45)/10 gives 12.3.
				float dist = NaviEngine.GetDistanceFromCurrent(roadID, lon, lat)/1000f;
				strDIST = String.valueOf(Math.floor(dist*10)/10);
			}else{
				String DIST = KwnEngine.getDistByXY(lon , lat, 0);
				strDIST = DIST;
			}
		}
		ListItem listItem = new ListItem(iconId, roadName, typeName, strDIST ,"km");
		mListItem = listItem;
		mMessage = message;
		mRoadID = roadID;
		// the initial latitude is set slightly off the target position
		m_InitLat = lat;
		m_InitLon = lon;
		// mLat and mLon keep the exact point used by setPosition and the detour, and only the
		// start latitude is shifted.
		mLat = m_InitLat;
		mLon = m_InitLon;
		m_InitLat = lat -0.000001f;
	}

	// records how this page was entered
	public void setEntry(int Entry){
		mActiveGroup = Entry;
	}	
}
