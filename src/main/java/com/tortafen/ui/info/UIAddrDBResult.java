/*
 * Shows a "no data found" message for an address search and decides where the user goes next,
 * based on the caller code held in mActiveUser. Callers set the not-found text with
 * setNotFoundRoadName and the caller code with setActiveUser before the scene is entered, because
 * onEnter reads both to build the message and to choose which buttons are visible. The back
 * button, the cancel button and the hardware back key all lead into one return listener. That
 * listener routes to the address search screen, the house-number keyboard, the previous scene or
 * the contact list. The keyboard path looks up the number through the native engine, then through
 * a shared list, and opens the POI info screen on a hit or this screen again on a miss.
 */
package com.tortafen.ui.info;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnPosition;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;

public class UIAddrDBResult extends UIControl {
	private static final String TAG = "UIAddrDBResult";
	private POIInfo mPOIInfo;
	CompositeButton mBtnRequery;
	CompositeButton mBtnBack;
	CompositeButton mBtnCancel;
	String mNotFoundRoadName;
	/**
	 * Caller codes kept in mActiveUser. The return listener acts on USER_ADDRESS, USER_VR_ADDRESS
	 * and USER_CONTACT, and does nothing for USER_VR_CONTACT.
	 */
	public final static int USER_ADDRESS = 1; // UIInfoMain
	public final static int USER_CONTACT = 2; // UIInfoMain
	public final static int USER_VR_ADDRESS = 4;
	public final static int USER_VR_CONTACT = 3;
	int mActiveUser;

	@Override
	protected void init() {
		CompositeButton btnHome;
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnRequery = (CompositeButton) view.findViewById(R.id.btn_requery);
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);

		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnRequery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				// Requery acts only for USER_ADDRESS. For any other caller code the click has no
				// effect.
				if (mActiveUser == USER_ADDRESS) {
					// The address input is the search hub's address search screen now.
					activity.startActivity(UiInfoPoiSearch.createAddressSearchIntent(activity));
				}
			}
		});

		// Back and cancel share one listener, and onEnter makes only one of them visible for a
		// given caller, so whichever is shown leads to the same routing.
		mBtnBack.setOnClickListener(onReturnClickListener);
		mBtnCancel.setOnClickListener(onReturnClickListener);
	}

	private View.OnClickListener onReturnClickListener = new View.OnClickListener() {
		public void onClick(View clickedView) {
			UIKeyboardInput controlKB;
			Log.v(TAG, " onReturnClickListener 回上一頁...");
			// The static launchKeyboard flag on UIAddrChooseAddress decides between reopening the
			// house-number keyboard and going straight to the address search screen.
			if(mActiveUser == USER_ADDRESS){
				if(UIAddrChooseAddress.launchKeyboard)
					LaunchInputAddrNOKeyboard();
				else{
					activity.startActivity(UiInfoPoiSearch.createAddressSearchIntent(activity));
				}
			
			}else if(mActiveUser == USER_VR_ADDRESS){
				returnToPrevious();
			
			}else if(mActiveUser == USER_CONTACT){
				UIContactList mCtrlContactList = (UIContactList) SceneManager.getController(R.layout.info_contact_list);
				mCtrlContactList.showAddrUnknownPOIInfo();
			
			}
		}
	};
	
	public String getNotFoundRoadName() {
		return mNotFoundRoadName;
	}

	public void setNotFoundRoadName(String notFoundRoadName) {
		this.mNotFoundRoadName = notFoundRoadName;
	}
	
	public void setActiveUser(int user){
		mActiveUser = user;
	}
	public int getActiveUser(){
		return mActiveUser;
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		Log.v(TAG, "查無資料");
		super.onEnter();
		TextView tvAddrInfo;
		tvAddrInfo = (TextView) view.findViewById(R.id.label_addr_info);
		// The message is the not-found text in double quotes followed by the resource string. If
		// setNotFoundRoadName was never called, string concatenation puts "null" inside the
		// quotes.
		tvAddrInfo.setText("\"" + mNotFoundRoadName + "\""  + activity.getResources().getString(R.string.info_no_data_searched));			

		// Address callers get requery and back; every other caller code gets only cancel.
		// INVISIBLE hides the buttons but keeps their layout space.
		if((mActiveUser == USER_ADDRESS) || (mActiveUser == USER_VR_ADDRESS)){
			mBtnRequery.setVisibility(View.VISIBLE);
			mBtnBack.setVisibility(View.VISIBLE);			
			mBtnCancel.setVisibility(View.INVISIBLE);
		}else{
			mBtnRequery.setVisibility(View.INVISIBLE);
			mBtnBack.setVisibility(View.INVISIBLE);		
			mBtnCancel.setVisibility(View.VISIBLE);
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
	 * The hardware back key replays the click of whichever button is shown and enabled, trying
	 * back before cancel, so it follows the same routing as the screen buttons. The key is
	 * consumed even when neither button is shown.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				if (ClickListener != null)
						ClickListener.onClick(mBtnBack);
			
			} else if (mBtnCancel.isShown() && !mBtnCancel.isDisabled()) {
				View.OnClickListener ClickListener = mBtnCancel.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnCancel);
			}
		return true;
		} else {
			return super.onKeyPressed(keyCode, event);
		}
	}
		
	/**
	 * Opens the numeric keyboard for a house number on the road already chosen in UIAddrRoadList.
	 * It sets launchKeyboard so that a later return from this screen reopens the keyboard. The
	 * input listener is attached before the keyboard is shown, and the return button is set after
	 * it.
	 */
	private void LaunchInputAddrNOKeyboard() {
		final UIKeyboardInput control;
		UIAddrChooseAddress.launchKeyboard = true;
		control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
		control.setTitleString(activity.getString(R.string.info_input_addr_number));
		control.setInputType(InputType.TYPE_CLASS_NUMBER);
		control.setInputCondition(1, 0);
		// Disables the decimal point key so that only whole numbers can be typed.
		control.setNumericDisableKeys(".");
		
		View.OnClickListener ReturnKey = new View.OnClickListener(){
			public void onClick(View clickedView) {
				Log.i(TAG, "UIAddrDBResult returnkey");
				
				activity.startActivity(UiInfoPoiSearch.createAddressSearchIntent(activity));
			}
		};
		
		control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
			public void OnInputDone(CharSequence input) {
				control.EnableConfirmToPrevious(false);
				
				UIAddrChooseRoad mCtrlChooseRoad = (UIAddrChooseRoad) SceneManager.getController(R.layout.info_addr_choose_road);
				// The choose-road controller is moved to the number-input stage before any lookup
				// is made, including when the input is empty.
				mCtrlChooseRoad.setAddrQureyStage(UIAddrChooseRoad.QS_INPUT_NUMBER);
						
				// Empty input leaves the keyboard open with no scene change.
				if(input.length() != 0)
				{
					int townId = control.GetSelectCityTownCode();
					String numberTemp = input.toString();
					char lastChar = input.charAt(numberTemp.length()-1);
					// The suffix is appended only when the input ends in a digit: "12" becomes
					// "12號", and "12號" stays as it is.
					if(lastChar != '號' && lastChar >= '0' && lastChar <= '9')
						numberTemp = numberTemp + "號";
					
					final String number = numberTemp;
					final UIAddrRoadList mCtrlRoadList = (UIAddrRoadList) SceneManager.getController(R.layout.info_addr_road_list);
					if(DebugHelper.checkOpen()) 
						Log.v(TAG, "GetRoadFindPositionV2AtOnce() 04");
					
					// The native lookup uses three values: the road name picked in UIAddrRoadList,
					// the city/town code selected on the keyboard, and the processed number
					// string.
					final KwnPosition lonLat =  KwnEngine.GetRoadFindPositionV2AtOnce(mCtrlRoadList.getSelectedRoadName().name, townId, KwnEngine.ProcessAddressString(numberTemp,true, false));
					
					UIPOIInfo mCtrlPOIInfo = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
					
					boolean bHasDoorPlateNo;
					// The door-plate flag comes from searching the processed number string for
					// that code value. A position returned by the engine is used only when this
					// flag is also set.
					if(KwnEngine.ProcessAddressString(numberTemp,true, false).indexOf(34399) >= 0)  //34399是號唯一檢查
						bHasDoorPlateNo = true;
					else
						bHasDoorPlateNo = false;
					
					// On an engine hit, the returned latitude and longitude go directly into the
					// POI data, and the info screen opens with returnType 2.
					if(bHasDoorPlateNo && lonLat != null){
					
						SPOIData mSPOIData = new SPOIData(){{
							Name = mCtrlRoadList.getSelectedRoadName().name + number;
							SubBranch = new String("");
							address = new String("");
							tel = new String("");
							price = new String("");
							SPOI_NO	= 1;

							Lat = lonLat.latitude;
							Lon = lonLat.longitude;
						}};
		
						POIInfo mPOIInfo = new POIInfo() {{
							this.returnType = 2;
							this.poiTitle = activity.getResources().getString(R.string.info_main_road);
						}};
		
						mCtrlPOIInfo.setPOIInfo(mPOIInfo);
						mCtrlPOIInfo.setSPOIData(mSPOIData);
						SceneManager.setUIView(R.layout.info_poi_info);
					}else{
						// Fallback path: the full address is built as city + town + road + number,
						// with the town omitted when GetTownName returns null, and then looked up
						// in the shared list.
						String ctname = CityTownManager.GetCityName(townId)
											+ (CityTownManager.GetTownName(townId) != null ? CityTownManager.GetTownName(townId) : "");
						final String searchAddr = ctname + mCtrlRoadList.getSelectedRoadName().name + number;
						
						double tmp[] = new double[2];
						tmp[0] = 0;
						tmp[1] = 0; 
						
						// On a match, searchShareList fills tmp with the longitude in tmp[0] and
						// the latitude in tmp[1]. Both start at 0.
						if(UIAddrChooseAddress.searchShareList(activity, searchAddr, tmp)){ 
							SPOIData mSPOIData = new SPOIData(){{
								Name = mCtrlRoadList.getSelectedRoadName().name + number;
								SubBranch = "";
								address = "";
								tel = "";
								price = "";
								SPOI_NO = 1;
							}};

							// The shared-list coordinates are scaled by 1e6 and truncated to int;
							// for example, 25.0339 becomes 25033900.
							mSPOIData.Lon = (int) (tmp[0] * 1e6);	
							mSPOIData.Lat = (int) (tmp[1] * 1e6);
							
							POIInfo mPOIInfo = new POIInfo() {{
								// The shared-list hit uses returnType 0, not the 2 used for an
								// engine hit, and leaves poiTitle unset.
								this.returnType = 0;
								}};
							
							mCtrlPOIInfo.setPOIInfo(mPOIInfo);
							mCtrlPOIInfo.setSPOIData(mSPOIData);
							SceneManager.setUIView(R.layout.info_poi_info);
							
						}else{
							// On no match, this same screen is shown again with the full searched
							// address.
							UIAddrDBResult mCtrlDBResult = (UIAddrDBResult) SceneManager.getController(R.layout.info_addr_db_result);
							mCtrlDBResult.setNotFoundRoadName(searchAddr);
							mCtrlDBResult.setActiveUser(USER_ADDRESS);
							SceneManager.setUIView(R.layout.info_addr_db_result);
							// The previous scene is recorded as the info main screen after the
							// view switch. This screen is shown again with the full searched
							// address as its message.
							mCtrlDBResult.setPrevious(R.layout.info_main);
						}
					}
				}
			}
		});
		
		// Confirm-to-previous is turned off before the keyboard is shown, and again inside
		// OnInputDone.
		control.EnableConfirmToPrevious(false);
		SceneManager.showUIView(R.layout.keyboard_input);
		control.setBtnReturn(ReturnKey);		
	}
}
