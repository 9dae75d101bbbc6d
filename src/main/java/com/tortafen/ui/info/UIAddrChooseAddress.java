/*
 * Screen shown after a road is picked in the road list. From it the user can locate the whole
 * road, list the road's intersections, or enter a house number on it. onEnter reads the selected
 * road from the road-list controller. Each button queries the native KwnEngine and then either
 * passes an SPOIData to the POI info screen or shows the DB-result screen with the text that was
 * not found. The house-number path opens a numeric keyboard whose listener cleans up the number
 * and tries an engine lookup first. If that fails, it falls back to an exact-match search of the
 * shared-list database.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnIntersection;
import com.tortafen.jni.KwnPosition;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.sms.SMSFileDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;

public class UIAddrChooseAddress extends UIControl {

	private static final String TAG = "UIAddrChooseAddress";
	
	/**
	 * Controllers of other screens, looked up by layout id in init; onEnter and every button use
	 * mCtrlRoadList, so init must run first.
	 */
	private UIAddrRoadList mCtrlRoadList;
	private UIPOIInfo mCtrlPOIInfo;
	private UIAddrDBResult mCtrlDBResult;
	
	private SPOIData mSPOIData;
	/**
	 * Built once in init and handed unchanged to the POI info screen for every result this screen
	 * produces.
	 */
	private POIInfo mPOIInfo;
	
	TextView tvRoadName;
	/**
	 * Refreshed from the road list's selection on each onEnter; the road-section button searches
	 * with it.
	 */
	String roadName = "";
	/**
	 * Set to the selected road's name when intersections are listed.
	 */
	static String mainRoad;
	/**
	 * Set through setCityTownId; the house-number search uses it as the town only while
	 * bSingleTownId is true.
	 */
	int cityTownId = 0;
	boolean bSingleTownId = false;
	/**
	 * Set true only by the house-number button; the road-section and intersection buttons reset it
	 * to false.
	 */
	static boolean launchKeyboard = false;

	
	@Override
	protected void init() {
		if(DebugHelper.checkOpen()){
			Log.v(TAG, "UIAddrChooseAddress init()");
		}
		
		mCtrlRoadList = (UIAddrRoadList)SceneManager.getController(R.layout.info_addr_road_list);
		mCtrlDBResult = (UIAddrDBResult)SceneManager.getController(R.layout.info_addr_db_result);
		mCtrlPOIInfo = (UIPOIInfo)SceneManager.getController(R.layout.info_poi_info);
		mPOIInfo = new POIInfo() {
			{
				poiType = 9;
				poiTitle = activity.getResources().getString(R.string.info_query_result);
				returnType = 2;
			}
		};
		
		
		final CompositeButton 	btnHome 		= (CompositeButton) view.findViewById(R.id.btn_home);
		final CompositeButton 	btnBack 		= (CompositeButton) view.findViewById(R.id.btn_back);
		final CompositeButton 	btnThisRoadSec 	= (CompositeButton) view.findViewById(R.id.btn_this_road_section);
		final CompositeButton 	btnIntersection 	= (CompositeButton) view.findViewById(R.id.btn_intersection);
		final CompositeButton 	btnAddrNumber 	= (CompositeButton) view.findViewById(R.id.btn_address_number);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Query stage goes back to 1 before leaving; the intersection button sets it to 2.
				mCtrlRoadList.setAddrQureyStage(1);
				
				// Returns to the road list if that is where this screen was opened from; otherwise
				// it reopens the keyboard with info_main as its previous screen.
				if(getPrevious() == R.layout.info_addr_road_list)
				{
					returnToPrevious();
				}
				else
				{
					UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
					SceneManager.setUIView(R.layout.keyboard_input);
					control.setPrevious(R.layout.info_main);
				}
				
			}
		});
		
		btnThisRoadSec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchKeyboard = false;
				try {
					
					int townId = mCtrlRoadList.getTownId();
					// An empty address string is passed, so only the road name and town are given
					// to the engine.
					final KwnPosition data = KwnEngine.GetRoadFindPositionV2AtOnce(roadName, townId, "");
					// A null result means no position was found: the not-found screen shows the
					// road name, and going back from it returns here.
					if (data == null) {
						mCtrlDBResult.setNotFoundRoadName(roadName);
						mCtrlDBResult.setActiveUser(UIAddrDBResult.USER_ADDRESS);
						mCtrlDBResult.setPrevious(R.layout.info_addr_choose_address);
						SceneManager.setUIView(R.layout.info_addr_db_result);
						return;
					}
					
					
					// The instance initializer fills the fields; coordinates and road id are
					// copied from the engine result.
					mSPOIData = new SPOIData(){
						{
							Name 		= roadName;
							SubBranch 	= new String("");
							address 	= new String("");
							tel 		= new String("");
							price 		= new String("");
							SPOI_NO 	= 1;
							Lat			= data.latitude;
							Lon			= data.longitude;
							Road_id = data.road_id;
						}
					};
					
					mCtrlPOIInfo.setPOIInfo(mPOIInfo);
			    	mCtrlPOIInfo.setSPOIData(mSPOIData);
			    	SceneManager.setUIView(R.layout.info_poi_info);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
		
		btnIntersection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				launchKeyboard = false;
				
				mCtrlRoadList.setAddrQureyStage(2);
				
				String selRoadName = mCtrlRoadList.getSelectedRoadName().name;
				mainRoad = selRoadName;
				
				// Town resolution: if the road has exactly one city code, use it, with 0 replaced
				// by the keyboard's current town; otherwise look up the mSelCityTown name, falling
				// back to the keyboard town when that name is null. Example: citycodes {0} gives
				// m_nCityTown. If a NullPointerException interrupts this, townId keeps its last
				// value, starting at 0.
				int townId = 0;
				
				try {
					if (mCtrlRoadList.getSelectedRoadData().num_citycodes == 1) {
						if (mCtrlRoadList.getSelectedRoadData().citycodes[0] == 0) {
							townId = UIKeyboardInput.m_nCityTown;
						}
						else {
							townId = mCtrlRoadList.getSelectedRoadData().citycodes[0];
						}
					} else {
						// FindCityTownCode is called before the null check; with a null name its
						// result is then overwritten.
						townId = KwnEngine.FindCityTownCode(UIAddrRoadList.mSelCityTown);
						
						if (UIAddrRoadList.mSelCityTown == null)
							townId = UIKeyboardInput.m_nCityTown;
					}
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}

				// Earlier intersections are cleared before the search because results are read
				// back from the engine by index; the returned count sizes the array.
				KwnEngine.engineInit();
				KwnEngine.roadClearIntersections();
				int junctionNum = KwnEngine.roadFindIntersections(selRoadName, townId, 70, 0);
				KwnIntersection[] crossRoadList = new KwnIntersection[junctionNum];
				for (int i=0; i<junctionNum; i++) {
					crossRoadList[i] = KwnEngine.roadGetNthIntersection(i);
				}
				
				// With a zero count, the not-found text is the town name followed by the road
				// name.
				if (crossRoadList == null || crossRoadList.length == 0) {
					String strCityTown = UIKeyboardInput.GetCityTownName(townId, false);
					mCtrlDBResult.setNotFoundRoadName(strCityTown + selRoadName);
					mCtrlDBResult.setActiveUser(UIAddrDBResult.USER_ADDRESS);
					mCtrlDBResult.setPrevious(R.layout.info_addr_choose_address);
					SceneManager.setUIView(R.layout.info_addr_db_result);
					return;
				}
				
				// The road list receives the intersections plus the town name built with a ","
				// separator, then becomes the visible screen.
				String cityTownName = CityTownManager.GetCityTownName(townId, ",");
				mCtrlRoadList.setSearchedCrossRoadList( crossRoadList,
						cityTownName);
				SceneManager.setUIView(R.layout.info_addr_road_list);
			}
		});
		btnAddrNumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				launchKeyboard = true;
				launchKeyboard();
				
			}
		});
	}

	public void launchKeyboard()
	{
		// The keyboard is configured again on every launch: numeric input with the '.' key
		// disabled.
		final UIKeyboardInput control = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
		control.setTitleString(activity.getResources().getString(R.string.info_input_addr_number));
		control.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		control.setInputCondition(1, 0);
		control.setNumericDisableKeys(".");
		control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
			@Override
			public void OnInputDone(CharSequence inputText) {
				
				// Empty input returns at once and leaves the keyboard showing.
				control.EnableConfirmToPrevious( false );
				
				if( inputText.length() == 0 ) return;
				
				int townId = 0;
				try {
					UIAddrRoadList ctrl = (UIAddrRoadList)SceneManager.getController(R.layout.info_addr_road_list);
					
					if(DebugHelper.checkOpen()){
						Log.i(TAG, "ChooseAddress##Number:CheckTownId" );
					}
					
					// Town precedence: the single town id, then the road list's own town id, then
					// a lookup of mSelCityTown, then the keyboard's town when that name is null.
					if( bSingleTownId )
					{
						if(DebugHelper.checkOpen()){
							Log.i(TAG, "ChooseAddress##Number:SingleTownId" );
						}
						townId = cityTownId;
					}
					else if( ctrl.HasTownId() )
					{
						 townId = ctrl.getTownId();
						 
						 if(DebugHelper.checkOpen()){
								Log.i(TAG, "ChooseAddress##Number:HasTownId:" + townId );
						 }
					}
					else
					{
						
						townId = KwnEngine.FindCityTownCode(UIAddrRoadList.mSelCityTown);
						
						if(DebugHelper.checkOpen()){
							Log.i(TAG, "ChooseAddress##Number:not HasTownId(get from mSelCityTown):" + townId );
						}
						
						if (UIAddrRoadList.mSelCityTown == null)
						{
							townId = UIKeyboardInput.m_nCityTown;
						}
					}
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}
				
				// Normalisation: '-' becomes '之', and a trailing digit gets '號' appended, after
				// cutting input of 20 or more chars to 19. Example: "12-3" becomes "12之3號". charAt
				// reads inputText at numberTemp's last index; both have the same length because
				// replace keeps length.
				String numberTemp = inputText.toString();
				
				if( numberTemp.indexOf('-') >= 0 )
					numberTemp = numberTemp.replace('-', '之');
				
				{	char lastChar = inputText.charAt(numberTemp.length() - 1);
					if( lastChar != '號' && lastChar >= '0' && lastChar <= '9' )
					{	if( numberTemp.length() < 20 )
							numberTemp += "號";
						else{
							numberTemp = numberTemp.substring(0, 19);
							numberTemp += "號";
						}
					}
				}
				
				
				if(DebugHelper.checkOpen()){
					Log.v(TAG, "GetRoadFindPositionV2AtOnce() ");
					Log.v(TAG, "getSelectedRoadName().name: " + mCtrlRoadList.getSelectedRoadName().name);
					Log.v(TAG, "townId: " + townId);
					Log.v(TAG, "KwnEngine.ProcessAddressString(numberTemp,true,false): " + KwnEngine.ProcessAddressString(numberTemp,true,false));
				}
				
				
				// Engine lookup with road name, town and the engine-processed number string.
				final KwnPosition lonLat = KwnEngine.GetRoadFindPositionV2AtOnce(
						mCtrlRoadList.getSelectedRoadName().name,
						townId, KwnEngine.ProcessAddressString(numberTemp,true,false));
				final String number = numberTemp;
				
				
				
				boolean bHasDoorPlateNo = false;
				
				
				
				// A door-plate number counts as present only when the processed string still
				// contains '號'.
				if (KwnEngine.ProcessAddressString(numberTemp,true,false).indexOf('號') >= 0 )
					bHasDoorPlateNo = true;
				String searchAddr = mCtrlRoadList.getSelectedRoadName().name + number;
				
				// Receives longitude and latitude from searchShareList when an entry matches.
				double[] tmp = {0.0, 0.0};
				
				// The engine result is used only if it is non-null, passes CheckAddressRules and
				// has a door plate. Otherwise the shared list is searched for the exact
				// road-plus-number text, and failing that the not-found screen is shown.
				boolean bMatchAddrRules = CheckAddressRules(searchAddr);
				if (lonLat != null && bMatchAddrRules && bHasDoorPlateNo)
				{
					mSPOIData = new SPOIData(){
						{
							Name 		= mCtrlRoadList.getSelectedRoadName().name + number;
							SubBranch 	= new String("");
							address 	= new String("");
							tel 		= new String("");
							price 		= new String("");
							SPOI_NO 	= 1;
							Lat			= lonLat.latitude;
							Lon			= lonLat.longitude;
							Road_id     = lonLat.road_id;
						}
					};
					
					mCtrlPOIInfo.setPOIInfo(mPOIInfo);
			    	mCtrlPOIInfo.setSPOIData(mSPOIData);
			    	SceneManager.setUIView(R.layout.info_poi_info);
				}
				else if (UIAddrChooseAddress.searchShareList(activity, searchAddr, tmp))
				{
					mSPOIData = new SPOIData(){
						{
							Name 		= mCtrlRoadList.getSelectedRoadName().name + number;
							SubBranch 	= new String("");
							address 	= new String("");
							tel 		= new String("");
							price 		= new String("");
							SPOI_NO 	= 1;
						}
					};
					// position comes from the shared list entry
					mSPOIData.Lon = (int) (tmp[0] * 1e6);
					mSPOIData.Lat = (int) (tmp[1] * 1e6);
					mCtrlPOIInfo.setPOIInfo(mPOIInfo);
					mCtrlPOIInfo.setSPOIData(mSPOIData);
					SceneManager.setUIView(R.layout.info_poi_info);

				}
				else
				{
					mCtrlDBResult.setNotFoundRoadName(searchAddr);
					mCtrlDBResult.setActiveUser(UIAddrDBResult.USER_ADDRESS);
					SceneManager.setUIView(R.layout.info_addr_db_result);
					// The previous screen is the keyboard, so backing out of the not-found screen
					// returns to number entry.
					mCtrlDBResult.setPrevious(R.layout.keyboard_input);
				}
			}
		});
		
		// Confirm-to-previous is turned off both here and at the start of each OnInputDone.
		control.EnableConfirmToPrevious( false );
		
		SceneManager.setUIView(R.layout.keyboard_input);
		// The previous screen is set after the keyboard is shown, so back returns to this screen.
		control.setPrevious(R.layout.info_addr_choose_address);
	}
	
	/**
	 * Returns true when the address has no 巷 or 弄, has no 號, or has every last 巷 and 弄 before the
	 * last 號. Example: "中山路5巷3號" passes, while "中山路3號5巷" fails. Any exception, such as a null
	 * address, yields false.
	 */
	private static boolean CheckAddressRules(String address)
	{
		boolean bRet = false;
		
		try{
			int numSymbolIndex = address.lastIndexOf("號");
			int spSymbolIndex1 = address.lastIndexOf("巷");
			int spSymbolIndex2 = address.lastIndexOf("弄");
			
			boolean bHaveAnySymbol = spSymbolIndex1 != -1 || spSymbolIndex2 !=-1;
			boolean bHaveNumber = numSymbolIndex !=-1;
			if( bHaveAnySymbol == false || bHaveNumber == false ||  ( spSymbolIndex1 <= numSymbolIndex && spSymbolIndex2 <= numSymbolIndex ) )
				bRet = true;
		}catch(Exception e){
			e.printStackTrace();
			Log.v(TAG, "地址解析發生錯誤");
		}
		
		return bRet;
	}
	
	@Override
	protected void loadSubViews() { }


	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Read on every entry so the label and the road-section search follow the current
		// selection.
		roadName = mCtrlRoadList.getSelectedRoadName().name;
		tvRoadName = (TextView)view.findViewById(R.id.label_landmark_name);
		tvRoadName.setText(roadName);
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	/**
	 * Walks every shared-list entry and compares column 4 exactly with searchAddr. On the first
	 * match it writes column 7 to lonLat[0] and column 6 to lonLat[1], widened from float, so
	 * lonLat needs at least two slots. An SQLException leaves the cursor null and the method
	 * returns false.
	 */
	public static boolean searchShareList(Context context, String searchAddr, double[] lonLat) {
		Cursor smsFileCursor = null;
		SMSFileDBAdapter db = new SMSFileDBAdapter(context);
		db.open();
	
		try {
			smsFileCursor = db.getAllEntries();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
		boolean bAddrFound = false;
		if (smsFileCursor != null)
		{
			if (smsFileCursor.moveToFirst()) {
	            do {	
	            	String poiAddr = smsFileCursor.getString(4);
	            	if(poiAddr.equals(searchAddr)){
	            		lonLat[0] = smsFileCursor.getFloat(7);
	            		lonLat[1] = smsFileCursor.getFloat(6);
	            		bAddrFound = true;
	        			break;
	            	}
	            } while(smsFileCursor.moveToNext()) ;
			}
			smsFileCursor.close();
		}
	
		db.close();
	
		return bAddrFound;
	}
	
	public void setCityTownId( int cityTownId )
	{
		this.cityTownId = cityTownId;
	}

	
	/**
	 * True only when flag is exactly 9.
	 */
	public static boolean hasAbsolutePos(double flag){
		if(flag == 9){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * True for any non-zero flag; bWithDoorPlateNo is not consulted.
	 */
	public static boolean hasRelativePos(double flag , boolean bWithDoorPlateNo){
		if(flag != 0){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	   public boolean onKeyPressed(int keyCode, KeyEvent event) {
	      Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
	      boolean ret = false;
	      
	      // Back replays the back button's click listener only while that button is shown and
	      // enabled, and is reported as handled either way; other keys go to the superclass.
	      if (keyCode == KeyEvent.KEYCODE_BACK) {
	         CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
	         if (btnBack.isShown() && !btnBack.isDisabled()) {
	            View.OnClickListener ClickListener = btnBack.getOnClickListener();
	            if (ClickListener != null)
	               ClickListener.onClick(btnBack);
	         }
	         ret = true;
	      }
	      else 
	         ret = super.onKeyPressed(keyCode, event);
	      
	      return ret;
	   }
}
