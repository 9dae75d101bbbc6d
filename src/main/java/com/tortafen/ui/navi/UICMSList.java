/*
 * Builds and shows a list of traffic events and CMS messages, sorted by distance. prepareRoadInfo
 * builds the request: the route's road IDs while navigating, otherwise an empty ID list with fixed
 * update dates. updateCMSListFromPathManager parses the JSON reply into mDataList, or setArrayList
 * fills it directly. onEnter then calls refreshUI, which computes distances, sorts the entries,
 * builds the rows and drops entries closer than 0.01 km. mDataList is only built while it is null,
 * so setActiveGroupId must clear it before new data can replace the old. Tapping a row fills
 * UICMSInfo and switches to it, and the back button returns to a page chosen by the active group.
 */
package com.tortafen.ui.navi;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.navi.CMS;
import com.tortafen.model.navi.CMSData;
import com.tortafen.model.navi.CMS_GetRoadInfo;
import com.tortafen.model.navi.DT_AccidentProne;
import com.tortafen.model.navi.DT_CityCMS;
import com.tortafen.model.navi.DT_CityEvent;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.RawRoadInfo;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public class UICMSList extends UIControl {
    /**
     * Rows shown in the ListBox. After the distance filter in refreshUI, it can hold fewer items
     * than mDataList.
     */
    ArrayList<ListItem> mArray = new ArrayList<ListItem>();
    /**
     * Parsed entries behind the rows. While it is non-null, the JSON update leaves it untouched.
     */
    ArrayList<CMSData> mDataList = null;
    ListBox mList;
    ProgressDialog mProgressDialog;
    TextView mTextView;
    TextView mIndex;
    private final String TAG = "UICMSList";
    /**
     * Entry context, set by setActiveGroupId. It decides the request contents, the route filter,
     * the distance source, the detour button and the back page.
     */
    private int mActiveGroup = ACTIVE_GROUP_FREE_NAVI;
    public static final int ACTIVE_GROUP_FROM_MAIN = 0;
    public static final int ACTIVE_GROUP_IN_NAVI = 1;
    public static final int ACTIVE_GROUP_FREE_NAVI = 2;
    public static final int ACTIVE_GROUP_IN_NAVI_MAJOR = 4;

    TextView mTitle;
    CompositeButton mBtnBack, mBtnHome;
    private int m_nBackPageID = 0;

    ArrayList<DT_CityEvent> mCityEventList;
    ArrayList<DT_CityCMS> mCityCMSList;
    ArrayList<DT_AccidentProne> mAccidentList;
    /**
     * Set by UICMSInfo's close button and cleared only by the back button. While it is true, every
     * onEnter skips refreshUI.
     */
    public boolean m_bComeBackFromCMSInfo = false;
    public int mWsResult = 0;
    public int count = 0;
    
    @Override
    protected void init()
    {
        findViews();
    }

    @Override
    protected void loadSubViews() {}

    @Override
    protected void onEnter(){
    	// after a rotation or when returning from the info page, the list is not rebuilt
    	if(mArray != null && bRotate){
    		// On a rotation the existing rows are kept. Once setActiveGroupId has nulled mArray,
    		// this check no longer applies.
    		return;
    	}
    	if(m_bComeBackFromCMSInfo){
    		return;
    	}
    	
    	if (DebugHelper.DEBUG) {
			Log.i(TAG, "onEnter() count: " + count++);
		}
    	refreshUI();
    }

    public CMS_GetRoadInfo prepareRoadInfo()
    {
    	String ACC_UDT = "2010-11-11";
    	String NOTE_UDT = "2010-11-11";
    	
    	
    	CMS_GetRoadInfo roadInfoRequest = null;
    	PathManager pathManager = NaviKing.pathManager;
    	
        // While navigating, a request is always built here, even with null IDs when there is no
        // routing path; the dated fallback below therefore only serves the other groups.
        if (mActiveGroup == ACTIVE_GROUP_IN_NAVI) {
        	int[] intRoadIds = null ;
        	ArrayList<Integer> intRoadIdList = new ArrayList<Integer>();
    		// The index of the current road on the route, so that roads already driven are not
    		// requested.
    		int i = NaviEngine.GetNowKwRoadIndex();
        	// collect the road IDs of the route from the current road on
        	if (pathManager != null && pathManager. getRoutingPath() != null)
            {
        		for (int j = i ; j<pathManager. getRoutingPath().size()-i ; j++)
	        	{
	        		if(pathManager. getRoutingPath().get(j).roadsInfo != null)
	                {
	        			if(pathManager. getRoutingPath().get(j).roadsInfo != null
	        					&& pathManager. getRoutingPath().get(j).roadsInfo
    						.aryID_SpeedLimit != null){
    					ArrayList<PathID_Speed> pathIdArray = 
	        				pathManager. getRoutingPath().get(j).roadsInfo.aryID_SpeedLimit;
    					for(PathID_Speed pathSpeed:pathIdArray){
    						// Each speed-limit entry of a route segment contributes its UID as a
    						// road ID.
    						intRoadIdList.add(new Integer(pathSpeed.getUID()));
    					}
    				}
	                }
	        	}
        		intRoadIds = new int[intRoadIdList.size()];
    			for(int x =0; x<intRoadIds.length ; x++){
    				intRoadIds[x] = intRoadIdList.get(x);
    			}
			}
        	roadInfoRequest = new CMS_GetRoadInfo( intRoadIds ,
					   null , null);
        }
        
        if(roadInfoRequest == null){
        	int[] arrayRoadID = new int[0];
        	roadInfoRequest = new CMS_GetRoadInfo( arrayRoadID ,
					NOTE_UDT ,
					ACC_UDT );
        }
        return roadInfoRequest;
	}    
       
    public void updateCMSListFromPathManager(JSONArray jArray) {
        try
        {

            //Refresh the list for new data.
            PathManager pathManager = NaviKing.pathManager;

            if (jArray != null)
            {
                // The city event and CMS lists are stored in fields because the route match below
                // loops over them for every route road.
                CMS cms = new CMS(jArray);
                mCityEventList = cms.getCityEvent();
                mCityCMSList = cms.getCityCMS();

                if (mActiveGroup == ACTIVE_GROUP_IN_NAVI) {

                    if (mDataList == null) {

                        mDataList = new ArrayList<CMSData>();

                        if (pathManager != null) {

                            int iCurIdx = NaviEngine.GetNowKwRoadIndex();
                            ArrayList<Path> mPath = pathManager.getRoutingPath();
                            
                            // Walks the route from the current road onward. For each road UID it
                            // adds at most one city event and at most one CMS entry, taking the
                            // first match in each list.
                            for (int k = iCurIdx; k < mPath.size(); k++) {
                                RawRoadInfo rawInfo = mPath.get(k).roadsInfo;
                                if(rawInfo != null
                                        && rawInfo.aryID_SpeedLimit != null) {
                                    for(PathID_Speed rawPathItem: rawInfo.aryID_SpeedLimit) {
                                        for(DT_CityEvent cityEventItem : mCityEventList) {
                                            // Road IDs are compared without their sign, so a road
                                            // and its negated ID match the same event.
                                            if (Math.abs(rawPathItem.getUID()) == Math.abs(cityEventItem.getRoadID())){
                                                mDataList.add(CMSData.Parsing(cityEventItem));
                                                break;
                                            }
                                        }

                                        for(DT_CityCMS cityCMSItem : mCityCMSList){
                                            if(Math.abs(rawPathItem.getUID()) == Math.abs(cityCMSItem.getRoadId())){
                                                mDataList.add(CMSData.Parsing(cityCMSItem));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {

                    if (mDataList == null) {

                        mDataList = new ArrayList<CMSData>();

                        // Outside navigation every city event is listed with no route filter.
                        for (DT_CityEvent data : mCityEventList) {
                            mDataList.add(CMSData.Parsing(data));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the active group to the layout opened by the back button. In-navi and free-navi both go
     * to the navigation menu, and unknown values do too. The result is also stored in
     * m_nBackPageID, which the back listener reads.
     */
    private int updateBackPageID()
    {

        m_nBackPageID = 0;
        
        switch(mActiveGroup)
        {
        case ACTIVE_GROUP_FROM_MAIN:
            m_nBackPageID = R.layout.info_cctv_search;
            break;
        case ACTIVE_GROUP_IN_NAVI:
            m_nBackPageID = R.layout.navi_menu;
            break;
        case ACTIVE_GROUP_FREE_NAVI:
            m_nBackPageID = R.layout.navi_menu;
            break;
        case ACTIVE_GROUP_IN_NAVI_MAJOR:
            m_nBackPageID = R.layout.navi_main_dialog;
            break;

        default:
            m_nBackPageID = R.layout.navi_menu;
            break;

        }
        return m_nBackPageID;
    }

    public int getmActiveGroup()
    {
        return mActiveGroup;
    }

    void findViews()
    {
        mList = (ListBox) view.findViewById(R.id.cms_list);
        mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
        mTitle = (TextView) view.findViewById(R.id.getlocation_label_name);
        mIndex = (TextView) view.findViewById(R.id.info_list_index_count_cms);

        mBtnBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                updateBackPageID();
                m_bComeBackFromCMSInfo = false;
                SceneManager.setUIView(m_nBackPageID);
            }
        });

        mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        mBtnHome.setOnClickListener(clickHomeBtnListener);

        mTextView = (TextView) view.findViewById(R.id.mTextView);
        mTextView.setVisibility(View.GONE);

        // The item listener is only attached here if mArray is non-null when init runs.
        if (mArray != null)
        {
            mList.initListData(mArray);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                public void onItemClick(AdapterView<?> adapterView, View itemView,
                        int position, long id)
                {
                    // The tap position indexes both mDataList and mArray.
                    CMSData data = mDataList.get(position);

                    UICMSInfo ctrl = (UICMSInfo) SceneManager.getController(R.layout.navi_cms_info);
                    // The info page is re-initialised before each use so that its views and map
                    // settings are reset before setCMSInfo fills them.
                    ctrl.init();
                    String typeName = mArray.get(position).getText2();
                    String roadName = mArray.get(position).getText();
                    // The icon is looked up from the type name shown in the row.
                    int iconID = NaviPaint.TMC2Info.GetIconResIdFromTypeName(typeName);
                    ctrl.setCMSInfo(roadName, typeName, data.getContent(), iconID, data.getRoadID(),data.getCityID(), data.getY(),
                        data.getX());
                    // The info page's close button comes back here.
                    ctrl.setEntry(UICMSInfo.ACTIVE_FROM_CMS_LIST);
                    boolean bShowDetour = false;
                    // A detour is offered only during navigation, and only for types other than
                    // the two listed here.
                    if ((mActiveGroup == ACTIVE_GROUP_IN_NAVI  || mActiveGroup == ACTIVE_GROUP_IN_NAVI_MAJOR)
                    		&& (!data.getType().equals("公告資訊")
                    				&& !data.getType().equals("易肇事")))
                    	bShowDetour = true;
                    ctrl.enableDetourBtn(bShowDetour);
                    SceneManager.setUIView(R.layout.navi_cms_info);
                }

            });

        }
    }
    
    public void refreashDataListDistant(){
    	String strDist ;
    	boolean bSelectDStart = false;
    	if(mActiveGroup == ACTIVE_GROUP_IN_NAVI || mActiveGroup == ACTIVE_GROUP_IN_NAVI_MAJOR)
    		bSelectDStart = true;

    	// Rewrites the distance of every entry. It expects mDataList to be non-null, which
    	// refreshUI checks before calling.
    	for (int i = 0; i < mDataList.size(); i++)
        {
    		if(bSelectDStart){
                // Coordinates are stored in millionths of a degree. Example: X 121500000 becomes
                // 121.5.
                double lat = mDataList.get(i).getY() /1000000f; 
                double lon = mDataList.get(i).getX() /1000000f; 
                float dist = NaviEngine.GetDistanceFromCurrent(
	                	 mDataList.get(i).getRoadID()
	                	    , lon 
	                	    , lat  
	                	)/1000f;
                // The engine value is divided by 1000 and floored to one decimal, as in UICMSInfo:
                // 2560 gives 2.5.
                strDist = String.valueOf(Math.floor(dist*10)/10);
    		}else{
    			double LON = mDataList.get(i).getX() /1000000.0; 
    			double LAT = mDataList.get(i).getY() /1000000.0; 
    			// Outside navigation the distance string comes straight from KwnEngine, measured
    			// from the given position.
    			strDist =  KwnEngine.getDistByXY(LON , LAT , 0);
            }
            mDataList.get(i).setDist(strDist);
        }
    }

    void refreshUI()
    {
        mList.setVisibility(View.VISIBLE);
        // Sorts entries by ascending parsed distance. If either distance is null, both count as 0,
        // so the pair compares equal.
        Comparator<CMSData> comperatorDist = new Comparator<CMSData>() {
            @Override
            public int compare(CMSData object1, CMSData object2)
            {            
                float previousDist = 0;
                float lastItemDist = 0;
                if(object1.getDist() != null && object2.getDist() != null){
                	previousDist = Float.parseFloat(object1.getDist()); 
                	lastItemDist = Float.parseFloat(object2.getDist());
                }
                return (lastItemDist == previousDist ? 0 : (previousDist > lastItemDist )? 1 : -1); 
            }

        };
    	
        if (mDataList != null && mDataList.size() > 0)
        {
        	refreashDataListDistant();

        	Collections.sort(mDataList, comperatorDist);
            mIndex.setVisibility(View.VISIBLE);
            mArray = new ArrayList<ListItem>();
            // The engine is initialised before the loop because GetRoadName may call into it for
            // entries without a location or road name.
            KwnEngine.engineInit();
            
            for (int i = 0; i < mDataList.size(); i++)
            {
                String DIST = String.valueOf(mDataList.get(i).getDist());
                
                String mListItemText = mDataList.get(i).getLocation();
                // The row label is the location, then the road name if it is non-empty, then a
                // name looked up by road ID.
                if(mListItemText == null){
                	if (mDataList.get(i).getRoadName().length()>0) {
    					mListItemText = mDataList.get(i).getRoadName();						
    				} else {
    					mListItemText = GetRoadName(mDataList.get(i).getRoadID(), mDataList.get(i).getCityID(), mDataList.get(i).getX(), mDataList.get(i).getY());
    				}
                }

                int ICON_RES_ID = NaviPaint.TMC2Info.GetIconResIdFromTypeName(mDataList.get(i).getType());
                ListItem listItem = new ListItem(ICON_RES_ID, mListItemText, mDataList.get(i).getType(), DIST,
                        "km");

                // Entries closer than 0.01 km are left out of the rows, but they stay in
                // mDataList.
                if(Float.valueOf(DIST) >= 0.01)
                	mArray.add(listItem);

            }
        	
            if (mArray.size() != 0)
            {
            	mTextView.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                mList.refreshListData(mArray);
            }
            else
            {
                // When every entry was filtered out, the empty-state text replaces the list and
                // the counter is cleared.
                mIndex.setText("");
                mTextView.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
                mIndex.setVisibility(View.INVISIBLE);
            }
        }
        else
        {         
        	mTextView.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
            mIndex.setVisibility(View.INVISIBLE);
        }
        // The counter is hidden whenever it reads "1/0"; this check overrides the visibility set
        // just above.
        if (mIndex.getText().equals("1/0"))
        {
            mIndex.setVisibility(View.INVISIBLE);
        }
        else
        {
            mIndex.setVisibility(View.VISIBLE);
        }
    }

    public void setActiveGroupId(int intActiveGroup)
    {
    	// Clears the cached data so that the next JSON update or setArrayList rebuilds mDataList
    	// for the new group, and so that onEnter's rotation shortcut no longer applies.
    	mArray = null;
    	mDataList = null;
    	mCityEventList = null;
        mActiveGroup = intActiveGroup;
    }

    public void setArrayList(ArrayList<DT_CityEvent> majorList) {
       
        // Reuses the existing list and replaces its contents, unlike the JSON update, which keeps
        // existing data.
        if(mDataList == null)
        	mDataList = new ArrayList<CMSData>();
        mDataList.clear();

        for(DT_CityEvent cityEvent : majorList)
            mDataList.add(CMSData.Parsing(cityEvent));
    }

    @Override
    protected void unloadSubViews() {}
    
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event)
    {
    	Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

    	// The back key runs the same listener as the on-screen back button, so both take the same
    	// route and clear the return flag. It only does so while the button is shown and enabled.
    	if (keyCode == KeyEvent.KEYCODE_BACK )
    	{
    		if( mBtnBack != null && mBtnBack.isShown() && !mBtnBack.isDisabled() )
    		{
    			View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
    			if(ClickListener != null)
    			{
    				ClickListener.onClick(mBtnBack);
    				return true;
    			}
    		}
    	}
    	return super.onKeyPressed(keyCode, event);
    }
    public void setIsComeBackFromCMSInfo(boolean isFromCMSinfo)
	{
		m_bComeBackFromCMSInfo = isFromCMSinfo;
	}

    /** Looks up the road name by road ID; when cityID is 0 the city is resolved from LON and LAT. */
    public static String GetRoadName(int roadID, int cityID, long LON, long LAT) {
        int iCityID;
        // The lookup uses the road ID without its sign, the same way the route matching does.
        int abs = Math.abs(roadID);
        if (cityID == 0) {
            int KwCity = 0;
            KwCity = KwnEngine.getCityCode((int)LON , (int)LAT);
            // The city code is divided by 100. Example: 6301 gives 63. A lookup result of 0 stays
            // 0.
            iCityID = KwCity !=0 ? (KwCity / 100) : 0;
        }
        else 
            iCityID = 64 + cityID;

        return NaviEngine.KwRoadIDToRoadInfo(iCityID, abs);
    }

    /**
     * For callers outside refreshUI: initialises the engine before looking up the name.
     */
    public static String GetRoadNameWithInit(int roadID, int cityID, long LON, long LAT) {
        KwnEngine.engineInit();
        return GetRoadName(roadID,cityID,LON,LAT);
    }
}
