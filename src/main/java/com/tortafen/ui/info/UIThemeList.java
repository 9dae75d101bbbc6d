/*
 * Lists the special POIs of the selected guidebook, sorted by distance from the current position.
 * onEnter calls refreshList only while needRefresh is set. refreshList opens or reuses a native
 * SPOI engine handle for the selected book path, queries the POIs around the current position and
 * sorts them by distance. It then builds one ListItem per record, tagged with the POI id. A row
 * click stores the index and id, then opens the intro view when the POI has a photo or
 * introduction, and otherwise builds a POI info page. The engine handle is shared state:
 * refreshList replaces it when the path changes, and getPOIHandle recreates it on every call.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.SPOIData;
import com.tortafen.jni.SPOIList;
import com.tortafen.jni.SPOINtvEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.info.UIGuidebookThemeList.GuidebookCheckItem;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Controller class for theme list.
 */
public class UIThemeList extends UIControl {
	
	/* Members */
	private int mSelIndex;
    
	/**
	 * Sorted result of the last refresh; row positions match its indexes because items are added
	 * in array order.
	 */
	private SPOIList[] mSPOIList;
    private ListBox mList;
    private ArrayList<ListItem> mArray;
    
    /**
     * Zero means no engine has been created yet; any non-zero handle is destroyed before it is
     * replaced.
     */
    private int mPOIHandle;
    private int mSelPOIId;
    
    /**
     * Path the current handle was built from, compared on the next refresh to decide whether to
     * recreate the engine.
     */
    private String mPoiPath;
    private GuidebookCheckItem mGuidebook;
    
    /**
     * Set in init and by needRefresh(), and cleared once onEnter has rebuilt the list.
     */
    private boolean needRefresh;
	
	/* Static */
	private static final int ICON_FOOD_NRM = R.drawable.icon_small_around03_off;
	/**
	 * Each normal and highlight pair points at the same drawable, so a row's icon does not change
	 * when it is highlighted.
	 */
	private static final int ICON_FOOD_HLT = R.drawable.icon_small_around03_off;
	private static final int ICON_LANDMARK_NRM = R.drawable.icon_small_around15_off;
	private static final int ICON_LANDMARK_HLT = R.drawable.icon_small_around15_off;
	private static final int ICON_LIVING_NRM = R.drawable.icon_small_around16_off;
	private static final int ICON_LIVING_HLT = R.drawable.icon_small_around16_off;
	
	protected void init() {
		// Starting true makes the first onEnter build the list.
		needRefresh = true;
		
		final CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		final CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		final CompositeButton btnIntro = (CompositeButton) view.findViewById(R.id.btn_intro);
		
	    mArray = new ArrayList<ListItem>();
	    
		// List
		mList = (ListBox) view.findViewById(R.id.theme_list);
	    // The same mArray object is later refilled and passed to refreshListData.
	    mList.initListData(mArray);
		

		btnHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				returnToPrevious();
			}
		});
		
		
		btnIntro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIGuidebookIntro GuidebookIntro = (UIGuidebookIntro) SceneManager
				.getController(R.layout.info_guidebook_intro);
				GuidebookIntro.setGuidebookInfo(mGuidebook);
				GuidebookIntro.showDelBtn(true);
				SceneManager.setUIView(R.layout.info_guidebook_intro);
			}
		});
		
		// List item click handlers
	    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	
				// A position equal to the item count lies past the last POI row and is ignored.
				if(position != mArray.size()) {
					mSelIndex = position;				
					// The tag holds the POI id set when the row was built.
					mSelPOIId = ((ListItem) a.getItemAtPosition(position)).getTag();
					if (isBookHasContent(mPOIHandle, mSelPOIId))
						SceneManager.setUIView(R.layout.info_spoi_intro);
					else 
						gotoPOIInfoPage(mPOIHandle, mSelIndex, mSelPOIId);
				}
			}
		});
	    
	}

	protected void loadSubViews() {
	}

	protected void unloadSubViews() {
	}

	protected void onEnter() {
        super.onEnter();
		CompositeButton btnIntro = (CompositeButton) view.findViewById(R.id.btn_intro);
		int mType = UIGuidebookThemeList.getType();
		// TYPE_GUIDEBOOK gets a fixed label; other types format their type name into the intro
		// string. Set on every entry, so it follows the current type.
		if(mType == UIGuidebookThemeList.TYPE_GUIDEBOOK)
			btnIntro.setLabelString("專題報導");
		else
			btnIntro.setLabelString(String.format(activity.getResources().getString(R.string.guidebook_introduction), UIGuidebookThemeList.getTypeName()));
        // Skipping the rebuild when not flagged keeps the rows and selection intact when returning
        // from a child page.
        if (needRefresh) {
            refreshList();
            needRefresh = false;
        }
	}

	protected void onExit() {
		super.onExit();
	}
	/**
	 * Update list items.
	 */
	private void refreshList() {
		// Clear
	    mArray.clear();
	    
	    final UIGuidebookThemeList mControl = (UIGuidebookThemeList) SceneManager.getController(R.layout.info_guidebook_theme_list);
	       final String poiName = mControl.getSelBookName();
	       final String poiPath = mControl.getSelBookPath();
	       TextView tvThemeName = (TextView) view.findViewById(R.id.theme_label_name);
	       tvThemeName.setText(poiName);
			
			// POI engine initialization
			if(mPOIHandle == 0)
				this.mPOIHandle = SPOINtvEngine.NewSPOIEngine(poiPath);
			else if (mPoiPath != poiPath) {
				if (mPOIHandle != 0)
					SPOINtvEngine.DestroySPOIEngine(mPOIHandle);
				
				mPOIHandle = SPOINtvEngine.NewSPOIEngine(poiPath);
			}
			mPoiPath = poiPath;
		    
			// X, Y in micro degree
	    	int myLat = (int) (LocationEngine.currPos.Lat * 1E06);
	    	int myLon = (int) (LocationEngine.currPos.Lon * 1E06);
	    	// The engine returns a match count, and ReadSPOIData reads exactly that many records
	    	// into the array.
	    	int iCount =  SPOINtvEngine.GetSPOIInfoByCurrentPosition (mPOIHandle, myLat, myLon);
	    	mSPOIList = SPOINtvEngine.ReadSPOIData(mPOIHandle, iCount);
	    	Arrays.sort(mSPOIList, new Comparator<SPOIList>() {
				@Override
				public int compare(SPOIList object1, SPOIList object2) {
					// The comparator returns the sign of the difference instead of casting it,
					// since a gap of 0.4 would truncate to 0 and tie.
					double diff = object1.distance - object2.distance;
					return  (diff < 0) ? -1 : ((diff > 0) ? 1 : 0);
				}
	    	});
	    	
		    //Display Data
	    	for (int i=0;i<iCount;i++) {
	    		ListItem item;
	    		String distance;
	    		
	    		// 1 decimal place from 100 on, otherwise 2
	    		if (mSPOIList[i].distance >= 100)
	    			distance = String.format("%4.1f",mSPOIList[i].distance);
	    		else
	    			distance = String.format("%4.2f",mSPOIList[i].distance);
	    		
	    		// SPOI_NO 0x02 takes the food icons, 0x03 the living icons, and any other value
	    		// the landmark icons.
	    		switch (mSPOIList[i].SPOI_NO) {
	            case (0x02):
	            	item = new ListItem(ICON_FOOD_NRM,ICON_FOOD_HLT, mSPOIList[i].Name   ,mSPOIList[i].City + "," + mSPOIList[i].Town,distance,"公里",3,R.drawable.icon_small_favorite_off);
	            	break;
	            case (0x03):
	            	item = new ListItem(ICON_LIVING_NRM,ICON_LIVING_HLT, mSPOIList[i].Name   ,mSPOIList[i].City + "," + mSPOIList[i].Town,distance,"公里",3,R.drawable.icon_small_favorite_off);
	            	break;
	            default:
	            	item = new ListItem(ICON_LANDMARK_NRM,ICON_LANDMARK_HLT, mSPOIList[i].Name   ,mSPOIList[i].City + "," + mSPOIList[i].Town,distance,"公里",3,R.drawable.icon_small_favorite_off);
	            	break;
	    		}
	            
	    		item.setTag(mSPOIList[i].Id);	    		
	            mArray.add(item);
	    	}
	    
	    mList.refreshListData(mArray);
	    // Restores the row clicked most recently; mSelIndex stays 0 until a click.
	    mList.setSelection(mSelIndex);
	    		
	}
	
	/* Methods */
	
	boolean isBookHasContent(int poiHandle, int poiId) {
		// A POI counts as having content when its photo info result exceeds 128 or its
		// introduction is non-empty. When the engine returns no data, only the photo check
		// decides.
		boolean result = false;
		SPOIData mSPOIData = SPOINtvEngine.GetSPOIInfoById(poiHandle, poiId);
		String mIntroduction = "";
		if (mSPOIData != null)
			mIntroduction = mSPOIData.Introduction;
		if (SPOINtvEngine.GetSPOIPhotoInfoById(poiHandle, poiId, 0) > 128 || mIntroduction.length() != 0)
			result = true; 
		return result;
	}


	private void gotoPOIInfoPage(int poiHandle, int idx, int poiId) {
		// An anonymous subclass initializer fills poiType and the page title when the object is
		// created.
		final POIInfo _POIInfo = new POIInfo() {{
			poiType    = 0;
			poiTitle   = activity.getResources().getString(R.string.guidebook_poi_info);
		}};
		
		SPOIData _SPOIData = SPOINtvEngine.GetSPOIInfoById(poiHandle,poiId);
		// The engine may return no data for this id; the page then shows the row's name and type.
		if (_SPOIData == null) {
			// The engine may return nothing, so a fallback record is built from the clicked row;
			// idx must be a valid index into mSPOIList.
			_SPOIData = new SPOIData();
			_SPOIData.Name = mSPOIList[idx].Name;
			_SPOIData.SPOI_NO = mSPOIList[idx].SPOI_NO;
		}
		_POIInfo.subBranch = _SPOIData.SubBranch;
		
		final UIPOIInfo _POIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);		
		_POIInfoControl.setPOIInfo(_POIInfo);
		_POIInfoControl.setSPOIData(_SPOIData);
		
		SceneManager.setUIView(R.layout.info_poi_info);
	}
	
    public void needRefresh() {
        needRefresh = true;
    }
    
    /**
     * Every call destroys the current engine and opens a new one from mPoiPath, so a handle from
     * an earlier call must not be kept.
     */
    public int getPOIHandle() {
    	if (mPOIHandle != 0)
			SPOINtvEngine.DestroySPOIEngine(mPOIHandle);
		
		mPOIHandle = SPOINtvEngine.NewSPOIEngine(mPoiPath);
    	return mPOIHandle;
    }
    
    /**
     * The id of the POI clicked most recently, or 0 before any click.
     */
    public int getSelPOIId() {
    	return mSelPOIId;
    }
    
    public void setGuidebookInfo(GuidebookCheckItem Info) {
    	this.mGuidebook = Info;
    }
    
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
    	Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

        boolean returnValue;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			// The button's listener runs only while the button is shown and enabled.
			if(btnBack.isShown() && !btnBack.isDisabled())
			{
				OnClickListener ClickListener = btnBack.getOnClickListener();
        		if (ClickListener != null)
        		{
	        	 	ClickListener.onClick(btnBack);
	            } 
			}
			// The back key is consumed whether or not the listener ran.
			returnValue = true;
        } else {
            returnValue = super.onKeyPressed(keyCode, event);
        }
        return returnValue;
    }
}
