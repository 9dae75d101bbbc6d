/*
 * Lists contacts that have an address, lets the user filter them by text from the keyboard screen,
 * and finds a tapped contact's address on the map before opening a place detail screen. The
 * keyboard callback and the buttons only set mListStatus, mMainCursor and mActiveCursor.
 * refreshContactList, run from onEnter, turns those fields into what is shown: the list, the empty
 * label and the "all" button. A tap starts a worker thread that tries the map engine lookup, then
 * a scan of saved SMS entries, then a retry with replaced city and town names. It then switches
 * screens on the UI thread.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.SQLException;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnPosition;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.sms.SMSFileDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.ContactDBAdapter;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;

public class UIContactList extends UIControl {
	public static final String	TAG						= "UIContactList";

	private static final byte	LIST_STATUS_SHOW_LIST	= 0;	// default list
	private static final byte	LIST_STATUS_SEARCH_NO_RESULT = 1;	// Show Label No Matched
	private static final byte	LIST_STATUS_SHOW_SEARCH_RESULT = 2;	// Search from button

	/**
	 * Static, so it is shared by every instance; it holds the last search text that matched
	 * nothing, for the no-result label.
	 */
	private static String		mSearchName				= "";


	final int IC_FRIEND = R.drawable.icon_small_friends_online_off;
	final int IC_FRIEND_HL = R.drawable.icon_small_friends_online_off;
	
	private boolean				needRefresh;

	private CompositeButton		mBtnSearch;
	private CompositeButton		mBtnAll;
	private TextView 			mTvIndexCount;
	private TextView			mTvNotList;

	private ContactDBAdapter	mContactAdapter;
	private Cursor				mMainCursor;
	private Cursor				mActiveCursor;
	/**
	 * Position of the last tapped row; onEnter restores it so the list returns to the same place.
	 */
	private int					mSelIndex				= 0;
	/**
	 * Decides which branch refreshContactList takes; the other handlers set it instead of changing
	 * views directly.
	 */
	private byte				mListStatus				= LIST_STATUS_SHOW_LIST;

	private ListBox				mList;

	private POIInfo mPOIInfo;
	private SPOIData mSPOIData;
	private AdapterView.OnItemClickListener mListener;

	@Override
	protected void init() {
		needRefresh = true;
		
		// The instance initializer fills the fields once, and this same object is handed to the
		// detail screen for every tapped contact.
		mPOIInfo = new POIInfo() {
			{			
				poiType = 5;
				poiTitle = activity.getResources().getString(R.string.contact_info);
			}
		};

		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mBtnSearch = (CompositeButton)view.findViewById(R.id.btn_contact_search);
		mBtnAll = (CompositeButton)view.findViewById(R.id.btn_all);
		mTvIndexCount = (TextView)view.findViewById(R.id.contact_list_index_count);
		mTvNotList = (TextView)view.findViewById(R.id.label_contact_no_list);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0){
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The keyboard screen's controller is shared, so it is set up again on each press
				// and the input listener is replaced each time.
				UIKeyboardInput control = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
				control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
				control.setInputType(InputType.TYPE_CLASS_TEXT);
				control.setInputCondition(1, 0);
				control.setSupportedInputs(14);
				control.setActiveInputType(UIKeyboardInput.INPUT_MODE_ZHUYIN);
				control.setSaveKeyboardInputMode(false);
				control.EnableConfirmToPrevious(true);
				control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
					public void OnInputDone(CharSequence str) {
						needRefresh = true;
						// Quotes, underscores and percent signs are removed first, so input
						// "Lee_%" searches for "Lee".
						String searchString = FilterInputString(str.toString());
						mListStatus = LIST_STATUS_SHOW_LIST;
						if (searchString == null || searchString.length() < 0) {
							mList.refreshContactsData(mMainCursor);
							mActiveCursor = mMainCursor;
						} else {
							int count = 0;
							// An input made only of removed characters becomes empty and skips the
							// query, so count stays 0. For example "%" gives "", which leads to
							// the no-result status with an empty mSearchName.
							if (searchString.length() > 0) {
								Cursor filterCursor = mContactAdapter.searchEntryWithAddr(searchString);
								activity.startManagingCursor(filterCursor);
								// The previous filter cursor is closed before it is replaced; the
								// main cursor is never closed here.
								closeActiveFilterCursor();
								mActiveCursor = filterCursor;
								count = filterCursor.getCount();
								// Once it is unmanaged, this cursor is closed only by
								// closeActiveFilterCursor.
								activity.stopManagingCursor(filterCursor);
							}

							if (count == 0) {
								mSearchName = searchString;
								mListStatus = LIST_STATUS_SEARCH_NO_RESULT;
							} else {
								mListStatus = LIST_STATUS_SHOW_SEARCH_RESULT;
							}
						}
					}
				});

				// The list is not redrawn here; the new status shows when this screen is entered
				// again and onEnter calls refreshContactList.
				SceneManager.setUIView(R.layout.keyboard_input);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0){
					SceneManager.setUIView(R.layout.info_main);
			}
		});
		
		// Goes back to the full list at once. mActiveCursor is left as it is, and the SHOW_LIST
		// status makes later refreshes use mMainCursor.
		mBtnAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				needRefresh = true;
				mListStatus = LIST_STATUS_SHOW_LIST;
				mList.refreshContactsData(mMainCursor);
				mList.setVisibility(View.VISIBLE);
				mBtnAll.setVisibility(View.INVISIBLE);
				mTvNotList.setVisibility(View.INVISIBLE);
				mTvIndexCount.setVisibility(View.VISIBLE);
			}
		});
		
		mList = (ListBox) view.findViewById(R.id.contact_list);
		// Starts with no data; the cursor is attached later in refreshContactList.
		mList.initContactsData(null);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1, int position, long id) {
				mSelIndex = position;
				
				// Both outcomes dismiss this dialog at the end of the UI-thread runnable below.
				final ProgressDialog dialog =
					ProgressDialog.show(activity, "", activity.getString(R.string.data_loading), true);
				
				Thread searchThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// ///////////////Address search addr from list(contact.db)
						// to NAVI.db basic address and find point lon lat if
						// found ok else search addr from sms db.
						TextView tvName = (TextView) arg1.findViewById(R.id.layout_text1);
						TextView tvAddr = (TextView) arg1.findViewById(R.id.layout_text2);
						boolean bAddrFound = false;

						// The row's tag carries the phone number that goes into tel; a null tag
						// gives an empty string.
						Object numberTag = arg1.getTag();
						String searchAddr = tvAddr.getText().toString();
						// The normalised string is used for the engine lookup and for the exact
						// comparison with SMS addresses.
						searchAddr = KwnEngine.ProcessAddressString(searchAddr, true, true);
						
						// The engine is started again and its position cleared before each lookup,
						// here and in the retry.
						KwnEngine.engineInit();
						KwnEngine.roadClearPosition();
						
						
						KwnPosition lonLat = KwnEngine.roadFindPositionV3(searchAddr);
						KwnPosition lonLat2 = null;
						int smsLat = 0;
						int smsLon = 0;
						boolean bSmsFound = false;
						
						// 已回傳定位，表示坐標找道路點、定位點都找到。
						// 但還是要看門牌號，所以下面開始找門牌號。
						boolean bHasDoorPlateNo = searchAddr.indexOf(34399) >= 0; // Has Door Plate No. NO.(門號) >= 0
						// A position alone does not count as found; the normalised address must
						// also contain character 34399.
						if(lonLat != null && bHasDoorPlateNo) { // 找到
							bAddrFound = true;
						} else { // Not Found in Map
							// Fallback: scans every saved SMS entry for an address exactly equal
							// to the normalised search address.
							SMSFileDBAdapter db = new SMSFileDBAdapter(activity	.getApplicationContext());
							Cursor smsFileCursor = null;
							db.open();
							int shareCount = 0;
							try {
								smsFileCursor = db.getAllEntries();
								activity.startManagingCursor(smsFileCursor);
								smsFileCursor.requery();
								shareCount = smsFileCursor.getCount();
							} catch (SQLException e) {
								e.printStackTrace();
							}

							// If the query threw, shareCount stays 0 and the scan is skipped.
							if (shareCount != 0) {
								smsFileCursor.moveToFirst();
								do {
									String poiAddr = smsFileCursor.getString(4); // Address
									if (poiAddr.length() > 0) {
										if (poiAddr.equals(searchAddr)) { // Found
											// Stored float values are scaled by 1,000,000 to
											// integers, so 25.5 becomes 25500000.
											smsLat = (int) (smsFileCursor.getFloat(6) * 1000000); // lat
											smsLon = (int) (smsFileCursor.getFloat(7) * 1000000); // lon
											bSmsFound = true;
											bAddrFound = true;
											break;
										}
									}
								} while (smsFileCursor.moveToNext());
							}

							// The database is closed and the cursor is unmanaged and closed
							// whether or not a match was found.
							db.close();
							activity.stopManagingCursor(smsFileCursor);
							if (smsFileCursor != null)
								smsFileCursor.close();
						}

				        // Third attempt. The lookup and the check use the normalised replaced
				        // address, but searchAddr keeps the replaced form without normalisation.
				        if(!bAddrFound) { // Retry with city/town names replaced
				        	searchAddr = KwnEngine.ReplacedAddressCityTownName(searchAddr);

							KwnEngine.engineInit();
							KwnEngine.roadClearPosition();

				        	lonLat2 = KwnEngine.roadFindPositionV3(KwnEngine.ProcessAddressString(searchAddr, true, true));
				        	bHasDoorPlateNo = KwnEngine.ProcessAddressString(searchAddr, true, true).indexOf(34399) >= 0; // Has Door Plate No. NO.(門號) >= 0
							if(lonLat2 != null && bHasDoorPlateNo)
								bAddrFound = true;
				        }
						final String mAddress = searchAddr; 
						
						// A new object is built on each tap. Its coordinates come from the first
						// lookup if it returned one and may be overwritten below.
						mSPOIData = new SPOIData() {
							{
								Name = tvName.getText().toString();
								SubBranch = new String("");
								address = mAddress;	// address
								if (numberTag != null) {
									tel = numberTag.toString();
								} else {
									tel = "";
								}

								price = new String(""); // 均一價 
								SPOI_NO = 1;

								if (lonLat != null) {
									Lat = lonLat.latitude;
									Lon = lonLat.longitude;
								}
							}
						};
						
						// Order of precedence for coordinates: first lookup, then SMS match, then
						// the retry, with the later one winning.
						if (bSmsFound) {
							mSPOIData.Lat = smsLat;
							mSPOIData.Lon = smsLon;
						}

						// A successful retry also replaces the stored address with the city and
						// town replaced form.
						if(lonLat2 != null && bAddrFound){
							try {
								mSPOIData.Lat = lonLat2.latitude;
								mSPOIData.Lon = lonLat2.longitude;
								mSPOIData.address = searchAddr;
							} catch (NullPointerException e) {
								e.printStackTrace();
								bAddrFound = false;
							}
						}
						// bAddrFound is reassigned above, so a final copy is taken for the
						// UI-thread runnable.
						final boolean bFinalAddrFound = bAddrFound;
						
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// On success the detail screen opens. On failure the address
								// result screen gets the row's raw address text and the
								// coordinates are reset to 0.
								if (bFinalAddrFound) {
									UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
									mPOIInfoControl.setPOIInfo(mPOIInfo);
									mPOIInfoControl.setSPOIData(mSPOIData);
									SceneManager.setUIView(R.layout.info_poi_info);
								} else {
									UIAddrDBResult mCtrlDBResult = (UIAddrDBResult) SceneManager.getController(R.layout.info_addr_db_result);
									mCtrlDBResult.setNotFoundRoadName(tvAddr.getText().toString());
									mCtrlDBResult.setActiveUser(UIAddrDBResult.USER_CONTACT);
									SceneManager.showUIView(R.layout.info_addr_db_result);
									
									// Clear Coordinate Data In Case Not Found
									mSPOIData.Lat = 0;
									mSPOIData.Lon = 0;
								}
								dialog.dismiss();
							}
						});

					}
				});
				searchThread.start();
			}
		});
	}
	
	/**
	 * Removes every single quote, underscore and percent sign and passes null through. For example
	 * "O'Neil 50%" becomes "ONeil 50".
	 */
	public static String FilterInputString(String inputString) {
		if(inputString == null)
			return null;
		inputString = inputString.replace("'", "");
		inputString = inputString.replace("_", "");
		inputString = inputString.replace("%", "");
		
		return inputString;
	}
	
	/**
	 * Replaces the click listener set in init, so the address lookup no longer runs on a tap.
	 * mList must already be set by init.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
		mList.setOnItemClickListener(mListener);
	}

	public void showAddrUnknownPOIInfo() {
		SceneManager.setUIView(R.layout.info_contact_list);
	}

	/**
	 * The list is refreshed before the saved row is selected, so the selection applies to the
	 * current cursor.
	 */
	protected void onEnter() {
		Log.v(TAG, "onEnter()");
		super.onEnter();
		refreshContactList();
		if (mList != null)
			mList.setSelection(mSelIndex);
	}

	protected void unloadSubViews() {

	}

	protected void loadSubViews() {

	}

	private void refreshContactList() {
		Log.v(TAG, "refreshContactList()");
		// The adapter and main cursor are opened only once, and the activity manages the main
		// cursor from then on.
		if (mContactAdapter == null || mMainCursor == null) {
			mContactAdapter = new ContactDBAdapter(activity).open();
			mMainCursor = mContactAdapter.getEntryWithAddr();
			activity.startManagingCursor(mMainCursor);
		}

		switch (mListStatus) {
			case LIST_STATUS_SHOW_LIST:
			case LIST_STATUS_SHOW_SEARCH_RESULT: {
				Log.v(TAG, "LIST_STATUS_SHOW_LIST");
				// A null active cursor means no search has run since start or since needRefresh();
				// with no contacts at all, searching is disabled.
				if (mActiveCursor == null) {
					if (mMainCursor.getCount() == 0) {
						mBtnSearch.setDisabled(true);
						mList.setVisibility(View.INVISIBLE);
						mTvNotList.setVisibility(View.VISIBLE);
						mTvIndexCount.setVisibility(View.INVISIBLE);
					} else {
						mBtnSearch.setDisabled(false);
						mList.setVisibility(View.VISIBLE);
						mTvNotList.setVisibility(View.INVISIBLE);
						mTvIndexCount.setVisibility(View.VISIBLE);
						mList.refreshContactsData(mMainCursor);						
					}
					mBtnAll.setVisibility(View.INVISIBLE);
				} else {
					// With a filter cursor present, SHOW_LIST still shows the main cursor, as
					// after the "all" button.
					Cursor mCurrentCursor = null;
					if (mListStatus == LIST_STATUS_SHOW_LIST) {
						mCurrentCursor = mMainCursor;
						mBtnAll.setVisibility(View.INVISIBLE);
					} else if (mListStatus == LIST_STATUS_SHOW_SEARCH_RESULT) {
						mCurrentCursor = mActiveCursor;
						mBtnAll.setVisibility(View.VISIBLE);
					}
					
					mList.refreshContactsData(mCurrentCursor);
					if (mCurrentCursor.getCount() == 0) {
						mList.setVisibility(View.INVISIBLE);
						mTvNotList.setVisibility(View.VISIBLE);
						mTvIndexCount.setVisibility(View.INVISIBLE);
					} else {
						mList.setVisibility(View.VISIBLE);
						mTvNotList.setVisibility(View.INVISIBLE);
						mTvIndexCount.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			case LIST_STATUS_SEARCH_NO_RESULT: {
				Log.v(TAG, "LIST_STATUS_SEARCH_NO_RESULT");
				mList.setVisibility(View.INVISIBLE);
				mTvNotList.setVisibility(View.VISIBLE);
				mTvIndexCount.setVisibility(View.INVISIBLE);
				// The word "Name" in the resource text is replaced by the quoted search, so
				// searching Lee shows "Lee" in its place.
				mTvNotList.setText(activity.getResources().getString(R.string.contact_no_search_result).replace("Name", "\"" + mSearchName + "\""));
				mBtnAll.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	protected void onExit() {
		Log.v(TAG, "onExit()");
		super.onExit();
	}

	/**
	 * Drops any filter so the next onEnter shows the full contact list.
	 */
	public void needRefresh() {
		needRefresh = true;
		closeActiveFilterCursor();
		mActiveCursor = null;
		mListStatus = LIST_STATUS_SHOW_LIST;
	}

	/**
	 * Skips the main cursor and cursors that are already closed.
	 */
	private void closeActiveFilterCursor() {
		if (mActiveCursor != null && mActiveCursor != mMainCursor && !mActiveCursor.isClosed())
			mActiveCursor.close();
	}

	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		// Back runs btn_back's own listener only when the button is shown and enabled, but the key
		// is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) 
					ClickListener.onClick(btnBack);
			}
			return true;
		}

		return super.onKeyPressed(keyCode, event);
	}
}
