/*
 * Drives the address lookup for a chosen city/town. The user either types a road name, which is
 * matched against the engine's road index and routed to a road list, an address screen or a
 * door-number keypad, or taps the city-hall button. Typed text containing "號" skips the road list
 * and is resolved at once as a full address. Each found result hands a new SPOIData plus the
 * shared mPOIInfo to the POI info screen. Failed lookups open the DB result screen with this
 * screen set as its previous one. The mTownId used by the road search is refreshed in onEnter from
 * the selected city/town.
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
import com.tortafen.jni.KwnRoadName;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

public class UIAddrChooseRoad extends UIControl {

	private static final String TAG = "UIAddrChooseRoad";
	private static final boolean DEBUG = DebugHelper.DEBUG;
	/**
	 * Query stages stored in InfoAddrQureyStage: this class sets QS_SEARCH_ROAD when the road
	 * keyboard opens or a lookup fails, QS_CHOOSE_ROAD after a road search, and QS_INPUT_NUMBER
	 * once a door number is entered.
	 */
	public static final int QS_SEARCH_ROAD = 0;
	public static final int QS_CHOOSE_ROAD = 1;
	public static final int QS_CHOOSE_INTERSECTION = 2;
	public static final int QS_INPUT_NUMBER = 3;
	/**
	 * Stays -1 until one of the flows below sets a stage.
	 */
	private int InfoAddrQureyStage = -1;

	/**
	 * Replaced by a new object on each result; the last one built is what the POI info screen
	 * receives.
	 */
	private SPOIData mSPOIData;

	UIAddrSelectCityTown mCtrlSelCityTown;

	private String mKeyword;
	private int mTownId;
	private int mCityId;
	/**
	 * One instance, built in init, is passed to the POI info screen with every result from this
	 * screen.
	 */
	private POIInfo mPOIInfo;

	public String getKeyword() {
		return mKeyword;
	}

	public int getAddrQureyStage() {
		return InfoAddrQureyStage;
	}

	public void setAddrQureyStage(int queryStage) {
		this.InfoAddrQureyStage = queryStage;
	}
	
	@Override
	protected void init() {
		mCtrlSelCityTown = (UIAddrSelectCityTown) SceneManager
				.getController(R.layout.info_addr_select_city_town);

		// Fixed type and return-type values for all results, with the title text taken from
		// resources.
		mPOIInfo = new POIInfo() {
			{
				poiType = 9;
				poiTitle = activity.getResources().getString(
						R.string.info_query_result);
				returnType = 2;
			}
		};

		CompositeButton btnHome = (CompositeButton) view
				.findViewById(R.id.btn_home);

		CompositeButton btnBack = (CompositeButton) view
				.findViewById(R.id.btn_back);

		CompositeButton btnChooseRoad = (CompositeButton) view
				.findViewById(R.id.addr_choose_road);

		CompositeButton btnChosseCityHall = (CompositeButton) view
				.findViewById(R.id.addr_choose_city_hall);

		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns to the city/town selector with its town group active.
				mCtrlSelCityTown.setActiveGroupId(UIAddrSelectCityTown.SELECT_TOWN);
				SceneManager.setUIView(R.layout.info_addr_select_city_town);
			}
		});

		btnChooseRoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final UIKeyboardInput control = (UIKeyboardInput) SceneManager
						.getController(R.layout.keyboard_input);
				control.setTitleString(activity.getResources().getString(
						R.string.info_input_road_name));
				control.setInputType(InputType.TYPE_CLASS_TEXT);
				control.setSupportedInputs(15);
				// The keyboard mode is saved on exit and starts in the mode stored by
				// SettingsManager.
				control.setSaveKeyboardInputMode(true);
				control.setActiveInputType(SettingsManager
						.getKeyboardInputMode());
				control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
					@Override
					public void OnInputDone(CharSequence input) {
						// Empty input does nothing.
						if (input.length() == 0)
							return;
						control.EnableConfirmToPrevious(false);
						mKeyword = input.toString();

						// Without "號" the text is treated as a road name; with it, as an address
						// with a door number.
						if (!mKeyword.contains("號")) {

							// Returns how many names match in mTownId. The names are then read one
							// at a time by index, so this call must come before roadGetNthName.
							int roadFindNamesCount = KwnEngine.roadFindNames(
									input.toString(), false, mTownId, 70, 0);

							Log.v("UIKeyboardInput", "roadFindNamesCount:"
									+ roadFindNamesCount);

							KwnRoadName[] roadList = new KwnRoadName[roadFindNamesCount];

							for (int i = 0; i < roadFindNamesCount; i++) {
								roadList[i] = KwnEngine.roadGetNthName(i);
								Log.v("UIKeyboardInput", "道路清單:" + roadList[i]);
							}

							UIAddrRoadList mCtrlRoadList = (UIAddrRoadList) SceneManager
									.getController(R.layout.info_addr_road_list);

							if (roadList != null) {
								setAddrQureyStage(QS_CHOOSE_ROAD);
								mCtrlRoadList.setSearchedRoadList(roadList);

								// No match: the typed text itself becomes the selected road and
								// the door-number keypad opens directly.
								if (roadList.length == 0) {
									KwnRoadName Temp = new KwnRoadName();
									Temp.name = input.toString();
									mCtrlRoadList.setSelectedRoadName(Temp);
									launchKeyboard();
								} else if (roadList.length == 1) {
									// A single match is selected without showing the list.
									mCtrlRoadList
											.setSelectedRoadName(roadList[0]);
									SceneManager
											.setUIView(R.layout.info_addr_choose_address);
								} else {
									// Several matches: the list is marked for refresh so it shows
									// the new results.
									mCtrlRoadList.needRefresh();
									SceneManager
											.setUIView(R.layout.info_addr_road_list);
								}
							}
						} else {
							// Keeps only the first "號": all are removed, then one is put back at
							// the first one's index. For "5號3號" the pivot is 1, tmp is "53" and
							// the result is "5號3"; for "中山路10號" the text is unchanged.
							final int pivot = mKeyword.indexOf("號");

							String tmp = mKeyword.replace("號", "");
							String searchRdn = tmp.substring(0, pivot) + "號"
									+ tmp.substring(pivot);

							searchAddr(mTownId, searchRdn);
						}
						
					}
				});
				control.setQuickSpellParams(0);
				control.EnableConfirmToPrevious(false);
				SceneManager.setUIView(R.layout.keyboard_input);

				// The stage is set after the keyboard screen is shown.
				setAddrQureyStage(QS_SEARCH_ROAD);

			}
		});

		btnChosseCityHall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final UIPOIInfo mCtrlPOIInfo = (UIPOIInfo) SceneManager
						.getController(R.layout.info_poi_info);

				// The result carries only a name built from the selected city/town and the
				// city-hall string; no coordinates are set.
				final String name = mCtrlSelCityTown.getSelectedCityTownData().Name;

				mSPOIData = new SPOIData() {
					{
						Name = name + "  "
								+ activity.getResources().getString(R.string.info_city_hall);
						SubBranch = new String("");
						address = new String("");
						tel = new String("");
						price = new String("");
						SPOI_NO = 1;
					}
				};

				mCtrlPOIInfo.setPOIInfo(mPOIInfo);
				mCtrlPOIInfo.setSPOIData(mSPOIData);

				SceneManager.setUIView(R.layout.info_poi_info);
			}
		});

	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		TextView title = (TextView) view.findViewById(R.id.addr_area_name);

		title.setText(mCtrlSelCityTown.getSelectedCityName()
				+ mCtrlSelCityTown.getSelectedTownName());
		long cityTownId = mCtrlSelCityTown.getSelectedCityTownID();
		// The low 32 bits of the combined ID are the town ID and the high 32 bits the city ID. For
		// 0x0000000500000012, mTownId is 18 and mCityId is 5.
		mTownId = (int) cityTownId & 0xffffffff;
		mCityId = (int) (cityTownId >> 32) & 0xffffffff;

	}

	@Override
	protected void onExit() {
		super.onExit();

	}

	@Override
	protected void unloadSubViews() {

	}

	/**
	 * Opens the numeric keypad for a door number on the road selected in UIAddrRoadList. The entry
	 * becomes a POI or a not-found screen.
	 */
	private void launchKeyboard() {

		Log.v(TAG, " launchKeyboard ");

		final UIAddrChooseRoad mCtrlChooseRoad = (UIAddrChooseRoad) SceneManager
				.getController(R.layout.info_addr_choose_road);

		final UIAddrRoadList mCtrlRoadList = (UIAddrRoadList) SceneManager
				.getController(R.layout.info_addr_road_list);

		final UIAddrDBResult mCtrlDBResult = (UIAddrDBResult) SceneManager
				.getController(R.layout.info_addr_db_result);

		final UIPOIInfo mCtrlPOIInfo = (UIPOIInfo) SceneManager
				.getController(R.layout.info_poi_info);

		final UIKeyboardInput control = (UIKeyboardInput) SceneManager
				.getController(R.layout.keyboard_input);
		control.setTitleString(activity
				.getString(R.string.info_input_addr_number));
		control.setInputType(InputType.TYPE_CLASS_NUMBER);
		control.setInputCondition(1, 0);
		// The decimal-point key is disabled, so only whole numbers can be typed.
		control.setNumericDisableKeys(".");
		control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
			@Override
			public void OnInputDone(CharSequence input) {
				control.EnableConfirmToPrevious(false);
				// The stage changes before the empty-input check, so it is set even when nothing
				// was typed.
				mCtrlChooseRoad.setAddrQureyStage(QS_INPUT_NUMBER);
				
				
				if (input.length() == 0)
					return;
				
				long cityTownId = mCtrlSelCityTown.getSelectedCityTownID();
				// The town ID is read again from the selector rather than taken from mTownId.
				int townId = (int) cityTownId & 0xffffffff;

				String numberTemp = input.toString();
				if (DebugHelper.checkOpen()) {
					Log.v(TAG, "GetRoadFindPositionV2AtOnce() 03");
				}

				// Engine lookup by road name, town and the processed number; a null result sends
				// control to the share-list fallback.
				final KwnPosition lonLat = KwnEngine.GetRoadFindPositionV2AtOnce(
						mCtrlRoadList.getSelectedRoadName().name, townId,
						KwnEngine.ProcessAddressString(numberTemp , true, false));

				final String number = input.toString();

				int indexOfNumber = KwnEngine.ProcessAddressString(numberTemp,
						true, false).indexOf('號');

				// The engine position is used only when the processed number contains "號".
				boolean bHasDoorPlateNo;
				if (indexOfNumber >= 0) {
					bHasDoorPlateNo = true;
				} else {
					bHasDoorPlateNo = false;
				}

				if (lonLat != null && bHasDoorPlateNo) {

					mSPOIData = new SPOIData() {
						{
							// The name always ends in "號", appended to the raw typed number.
							Name = mCtrlRoadList.getSelectedRoadName().name + number
									+ "號";
							SubBranch = new String("");
							address = new String("");
							tel = new String("");
							price = new String("");
							SPOI_NO = 1;
							Lat = lonLat.latitude;
							Lon = lonLat.longitude;
						}
					};
					mCtrlPOIInfo.setPOIInfo(mPOIInfo);
					mCtrlPOIInfo.setSPOIData(mSPOIData);

					SceneManager.setUIView(R.layout.info_poi_info);

				} else {
					String ctname = CityTownManager.GetCityName(townId)
							+ (CityTownManager.GetTownName(townId) != null ? CityTownManager
									.GetTownName(townId) : "");

					String searchAddr = ctname
							+ mCtrlRoadList.getSelectedRoadName().name + number
							+ "號";

					// Filled by searchShareList as {longitude, latitude} in degrees.
					final double[] shareLonLat = new double[] { 0, 0 };
					boolean bFound = UIAddrChooseAddress.searchShareList(activity,
							searchAddr, shareLonLat);

					if (bFound) {
						mSPOIData = new SPOIData() {
							{
								Name = mCtrlRoadList.getSelectedRoadName().name
										+ number + "號";
								SubBranch = new String("");
								address = new String("");
								tel = new String("");
								price = new String("");
								SPOI_NO = 1;
							}
						};
						// Degrees are scaled to millionths to fit the integer coordinates; 121.5
						// becomes 121500000.
						mSPOIData.Lon = (int) (shareLonLat[0] * 1e6);
						mSPOIData.Lat = (int) (shareLonLat[1] * 1e6);

						mCtrlPOIInfo.setPOIInfo(mPOIInfo);
						mCtrlPOIInfo.setSPOIData(mSPOIData);

						SceneManager.setUIView(R.layout.info_poi_info);

					} else {

						mCtrlDBResult.setNotFoundRoadName(searchAddr);
						mCtrlDBResult.setActiveUser(UIAddrDBResult.USER_ADDRESS);
						mCtrlChooseRoad.setAddrQureyStage(QS_SEARCH_ROAD);
						SceneManager.setUIView(R.layout.info_addr_db_result);
						// The previous screen is set after switching, so the DB result screen
						// returns here.
						mCtrlDBResult.setPrevious(R.layout.info_addr_choose_road);

					}
				}
			}
		});
		control.EnableConfirmToPrevious(false);

		SceneManager.showUIView(R.layout.keyboard_input);

	}

	/**
	 * Resolves a typed address containing "號" in town ctCode. The city and town names are put in
	 * front, ProcessAddressString normalises the result, and the engine looks it up.
	 */
	private void searchAddr(int ctCode, final String searchRdn) {
		if (DEBUG)
			Log.v(TAG, " searchAddr ");

		String[] cityTownName = CityTownManager.GetCityTownName(ctCode);

		// A null town name is left out, so the prefix is just the city name.
		String ctname = cityTownName[0]
				+ (cityTownName[1] != null ? cityTownName[1] : "");

		String searchAddr = ctname + searchRdn;

		String tempAddr = KwnEngine.ProcessAddressString(searchAddr, true,
				false);

		// The engine is initialised and its stored road position cleared before this lookup.
		KwnEngine.engineInit();
		KwnEngine.roadClearPosition();
		final KwnPosition lonLat = KwnEngine.roadFindPositionV3(tempAddr);

		// If the engine finds no position, no screen change is made.
		if (lonLat != null) {

			boolean bHasDoorPlateNo;

			// This checks the normalised string, so a "號" removed by ProcessAddressString sends
			// the search to the share list.
			int opIndexOfNumber = tempAddr.indexOf('號');

			if (opIndexOfNumber >= 0) {
				bHasDoorPlateNo = true;

			} else {
				bHasDoorPlateNo = false;
			}

			if (bHasDoorPlateNo) {

				// 門牌號搜詢直接回定點

				mSPOIData = new SPOIData() {
					{
						Name = searchRdn;
						SubBranch = new String("");
						address = new String("");
						tel = new String("");
						price = new String("");
						SPOI_NO = 1;
						Lat = lonLat.latitude;
						Lon = lonLat.longitude;
						
					}
				};

				final UIPOIInfo mCtrlPOIInfo = (UIPOIInfo) SceneManager
						.getController(R.layout.info_poi_info);
				mCtrlPOIInfo.setPOIInfo(mPOIInfo);
				mCtrlPOIInfo.setSPOIData(mSPOIData);

				SceneManager.setUIView(R.layout.info_poi_info);

			} else {
				// 非門牌號搜詢DB service

				final double[] tmp = new double[] { 0, 0 };
				// The share list is searched with the normalised address; a match gives
				// coordinates scaled by 1e6, as in the keypad flow.
				boolean res = UIAddrChooseAddress.searchShareList(activity, tempAddr, tmp);

				if (res) {
					mSPOIData = new SPOIData() {
						{
							Name = searchRdn;
							SubBranch = new String("");
							address = new String("");
							tel = new String("");
							price = new String("");
							SPOI_NO = 1;
						}
					};
					mSPOIData.Lon = (int) (tmp[0] * 1e6);
					mSPOIData.Lat = (int) (tmp[1] * 1e6);
					
					final UIPOIInfo mCtrlPOIInfo = (UIPOIInfo) SceneManager
							.getController(R.layout.info_poi_info);
					mCtrlPOIInfo.setPOIInfo(mPOIInfo);
					mCtrlPOIInfo.setSPOIData(mSPOIData);

					SceneManager.setUIView(R.layout.info_poi_info);
				} else {
					final UIAddrDBResult mCtrlDBResult = (UIAddrDBResult) SceneManager
							.getController(R.layout.info_addr_db_result);

					final UIAddrChooseRoad mCtrlChooseRoad = (UIAddrChooseRoad) SceneManager
							.getController(R.layout.info_addr_choose_road);

					mCtrlDBResult.setNotFoundRoadName(tempAddr);
					mCtrlDBResult.setActiveUser(UIAddrDBResult.USER_ADDRESS);
					mCtrlChooseRoad.setAddrQureyStage(QS_SEARCH_ROAD);

					SceneManager.setUIView(R.layout.info_addr_db_result);
					mCtrlDBResult.setPrevious(R.layout.info_addr_choose_road);
				}
			}
		}
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		Log.v(TAG, " onKeyPressed ");

		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = "
				+ keyCode);

		boolean res = true;

		switch (keyCode) {

		// Back runs the on-screen back button's listener only when that button is visible and
		// enabled; the key counts as handled either way.
		case KeyEvent.KEYCODE_BACK:

			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);

			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();

				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}

			break;

		default:
			// Other keys are left to UIControl.
			res = super.onKeyPressed(keyCode, event);
			break;
		}

		return res;
	}

}
