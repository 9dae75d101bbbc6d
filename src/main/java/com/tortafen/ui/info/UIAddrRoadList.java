/*
 * Lists either road-name matches, with one row per road and city/town code, or the intersections
 * on a chosen main road, depending on the query stage set through setAddrQureyStage. Callers must
 * supply setSearchedRoadList or setSearchedCrossRoadList first, because onEnter rebuilds the rows
 * from those arrays each time the scene is entered. Picking a road stores the road name, city/town
 * text and town id, several of them in static fields, for later screens such as UIAddrDBResult to
 * read; it then opens the choose-address screen. Picking an intersection builds POI data and opens
 * the POI info screen. mFirstVisibleIndex keeps the scroll position across returns until
 * needRefresh resets it.
 */
package com.tortafen.ui.info;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnIntersection;
import com.tortafen.jni.KwnRoadName;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.CityTownManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIAddrRoadList extends UIControl {
	private static final String TAG = "UIAddrRoadList";
	private KwnRoadName[] mRoadList;
	private KwnIntersection[] mCrossRoadList;	
	private ArrayList<ListItem> mArray;
	/**
	 * Runs parallel to mArray: entry i holds the city/town code for row i and is read by click
	 * position.
	 */
	private ArrayList<Integer> mCityCodeArray;
	private ListBox mList;
	private POIInfo mPOIInfo;
	private TextView mTitle;
	
	private UIPOIInfo mCtrlPOIInfo;
	private SPOIData mSPOIData;
	private int mFirstVisibleIndex = 0;
	
	// 確認目前是 1.路名 or  2.路口 ,  1 or  2
	private int InfoAddrQureyStage = -1;
	
	// 縣市鄉鎮city town
	static String mSelCityTown;	
	
	boolean bSingleResult = false;
	
	// 結果(單筆)
	private KwnRoadName mSelRoadName;
	/**
	 * Static fields, so the town id and selected index are shared by every instance and outlive a
	 * single scene.
	 */
	static int mTownId;
	static int mSelIdx;

    @Override
    protected void init() {
		CompositeButton btnHome;
		CompositeButton btnBack;

		mCtrlPOIInfo = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
		// A single POI info object with poiType 9 and returnType 2, built once in init and reused
		// for every intersection click.
		mPOIInfo = new POIInfo() {
			{
				this.poiType = 9;
				this.poiTitle = activity.getResources().getString(R.string.info_query_result);
				this.returnType = 2;
			}
		};
		
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

		mTitle = (TextView) view.findViewById(R.id.road_list_title);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		/*
		 * 若為路口則返回上一頁，若為路名則 至 keyboard
		 */
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				// At stage 2 the back button returns to the previous scene. At any other stage it
				// opens the keyboard with a cleared title and sets the info main screen as the
				// keyboard's previous scene.
				if(getAddrQureyStage() == 2) {
					returnToPrevious();
				}else{
					UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
					control.clearTitleString();
					
					SceneManager.setUIView(R.layout.keyboard_input);
					control.setPrevious(R.layout.info_main);
				}
			}
		});

		mArray = new ArrayList<ListItem>();
		mCityCodeArray = new ArrayList<Integer>();
		mList = (ListBox) view.findViewById(R.id.road_list);
		mList.initListData(mArray);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Event handler for list item be clicked
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				mSelIdx = position;
				final ListItem item = (ListItem)adapterView.getItemAtPosition(position);
				mSelRoadName = new KwnRoadName();
				mSelRoadName.name = item.getText();
				// The city/town text is stored with its commas removed; onEnter built that text
				// with "," as the joiner.
				mSelCityTown = item.getText2().replaceAll(",", "");
				
				if(getAddrQureyStage() == 1){
					// 第一次回來暫時存放到 mFirstVisibleIndex 列表已顯示的第一個項目為0
					mFirstVisibleIndex = ((ListView) adapterView).getFirstVisiblePosition();

					// A code of 0 leaves the previously set town id unchanged.
					int _townId = mCityCodeArray.get(position);
					if(_townId != 0)  // 道路未找到查詢結果會是0
						setTownId(_townId);
				
					SceneManager.setUIView(R.layout.info_addr_choose_address);
	
				}else{
					final KwnIntersection data = mCrossRoadList[position];
					mSPOIData = new SPOIData(){{
						// The name is the main road from UIAddrChooseAddress, joined to the picked
						// cross road with fixed connecting text.
						Name = UIAddrChooseAddress.mainRoad + "與" + data.name + "交叉路口";
						SubBranch = "";
						address = "";
						tel = "";
						price = "";
						SPOI_NO = 1;
						Lat = data.latitude;
						Lon = data.longitude;
					}}; 
				
					mCtrlPOIInfo.setPOIInfo(mPOIInfo);
					mCtrlPOIInfo.setSPOIData(mSPOIData);
					SceneManager.setUIView(R.layout.info_poi_info);
				}
			}
		});
	}

    public KwnRoadName getSelectedRoadName() {
        return mSelRoadName;
    }
    /**
     * The two-argument form also stores the town id and sets bSingleResult, which HasTownId
     * reports. The one-argument form clears the flag and leaves the town id unchanged.
     */
    public void setSelectedRoadName(KwnRoadName strRoad, int townId) {
    	mSelRoadName = strRoad;
    	bSingleResult = true;
        mTownId = townId;
    }
    
    public void setSelectedRoadName(KwnRoadName strRoad) {
    	mSelRoadName = strRoad;
    	bSingleResult = false;
    }
    
    public int getTownId() {
    	return mTownId;    	
    }
    
    public void setTownId(int cityTownCode) {
        mTownId = cityTownCode;
    }

    public boolean HasTownId() {
    	return bSingleResult;
    }

    public KwnRoadName getSelectedRoadData() {
    	KwnRoadName xRoad = null;
        try {
        	xRoad = mSelRoadName;
        }
        catch (ArrayIndexOutOfBoundsException e) { e.printStackTrace(); }
        
    	return xRoad;
    }

    /**
     * A new list resets the static selected index to 0.
     */
    public void setSearchedRoadList(KwnRoadName[] roadList) {         
        mRoadList = roadList;
        mSelIdx = 0;
    }
    
    public void setSearchedCrossRoadList(KwnIntersection[] crossRoadList, String strCityTown) {
    	mCrossRoadList = crossRoadList;
    	mCityTown = strCityTown;
        mSelIdx = 0;
    }
	
    @Override
	protected void loadSubViews() {
	}
   
    public int getAddrQureyStage() 
    {
    	return InfoAddrQureyStage;
	}
    
    
	public void setAddrQureyStage(int queryStage)
	{
		InfoAddrQureyStage = queryStage;
	}
    
    //路口用
	String mCityTown;

	protected void onEnter() {
		super.onEnter();
		
		// Both lists are cleared together so that row positions stay aligned with their city
		// codes.
		if(!mArray.isEmpty()){
			mArray.clear();
			mCityCodeArray.clear();
		}
			
		// Any stage other than 1 shows intersections. Every row shares the city/town text passed
		// with the intersection list.
		if(getAddrQureyStage() != 1){  // 路口
			mTitle.setText(activity.getResources().getString(R.string.info_road_intersection));
			for(int i = 0; i < mCrossRoadList.length; i++)
			{
				mArray.add(new ListItem(mCrossRoadList[i].name, mCityTown));
			}
			mList.refreshListData(mArray);

		}else{ //路名
			String ctname = "";
			mTitle.setText(activity.getResources().getString(R.string.info_choose_road_section));
			
			// With several roads, each road adds one row per city code, capped at 70 roads and 70
			// codes each; for example, two roads with 3 and 1 codes give 4 rows. A road with no
			// codes still adds one row, using citycodes[0].
			if(mRoadList.length > 1){
				for (int i = 0; (i < mRoadList.length) && (i < 70); i++) {
					if (mRoadList[i].num_citycodes > 0) {
						for (int j = 0; (j <= mRoadList[i].num_citycodes - 1) && (j < 70); j++) {
							ctname = CityTownManager.GetCityTownName(mRoadList[i].citycodes[j], ",");
							final ListItem listItem = new ListItem(mRoadList[i].name, ctname);
							mArray.add(listItem);
							mCityCodeArray.add(mRoadList[i].citycodes[j]);
						}
					} else {
						ctname = CityTownManager.GetCityTownName(mRoadList[i].citycodes[0], ",");
						final ListItem listItem = new ListItem(mRoadList[i].name, ctname);
						mArray.add(listItem);
						mCityCodeArray.add(mRoadList[i].citycodes[0]);
					}
				}
			}else{ //mRoadList.length == 1
				// With a single road, there is one row per city code up to 70; if that road has no
				// codes, the list stays empty.
				for (int j = 0; (j < mRoadList[0].num_citycodes) && (j < 70); j++) {
					ctname = CityTownManager.GetCityTownName(mRoadList[0].citycodes[j], ",");

					mArray.add(new ListItem(mRoadList[0].name,ctname));
					mCityCodeArray.add(mRoadList[0].citycodes[j]);
				}
			}
			mList.refreshListData(mArray);
			// Restores the scroll position saved at the last road click.
			mList.setFirstVisiblePos(mFirstVisibleIndex);  //道路道路多時會用到
		}
	}

    protected void onExit() {
    	super.onExit();
    }

	@Override
	protected void unloadSubViews() {
	}	
	
	//  route再進入時要回到初始 POSITION
	public void needRefresh() {
		mFirstVisibleIndex = 0;
	}

	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK )  {  
        	CompositeButton btnBack;
        	btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
        	
        	// The hardware back key replays btnBack's click when the button is shown and enabled.
        	// The key is reported as handled either way.
        	if (btnBack.isShown() && (!btnBack.isDisabled())) {
        		View.OnClickListener ClickListener = btnBack.getOnClickListener();
        		if (ClickListener != null) 
        			ClickListener.onClick(btnBack);
        	}
        	
	        handled = true;
		} else
	        handled = super.onKeyPressed(keyCode, event);
		
		return handled;
	}
}
