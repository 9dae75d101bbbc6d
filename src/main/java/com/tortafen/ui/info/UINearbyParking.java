/*
 * Lists up to 70 parking places near the current position, found through the native POI engine,
 * and can then ask a web service how many free spaces each one has. refreshList fills
 * mKwnDataArrays and mArrayList. The available-spaces button keeps only the branches whose UB code
 * appears in the local park sync table and sends their codes as one comma-joined string. The
 * postExec step pairs the semicolon-separated reply with mKwnBranchPOIList by position, then
 * rewrites each row's second text and moves rows with known free spaces to the top. isCancel is
 * shared between the button, the cancel runnable and postExec, and stops list updates once the
 * user cancels.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.SyncTableManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UINearbyParking extends UIControl {

	private static final String TAG = "UINearbyParking";
	
	/**
	 * List rows shown in mListList; each row's tag string holds its branch UB code, which both the
	 * click handler and the space updates use to find the branch.
	 */
	private ArrayList<ListItem> mArrayList;
	private int activeGroupId = -1;
	private boolean needRefresh;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnListBack;
	private CompositeButton mBtnAvailableParkings; 
	private POIInfo mPOIInfo;
	/**
	 * Raw search results from getNearParkingDatas, kept so the available-spaces button can filter
	 * them; clearCache sets this to null.
	 */
	private KwnBranch[] mKwnDataArrays;
	private ListBox mListList;
	/**
	 * Subset of mKwnDataArrays whose UB codes are in the sync table, in the same order as the
	 * codes sent to the service; postExec relies on that order to pair reply fields with branches.
	 */
	List<KwnBranch> mKwnBranchPOIList;
	
	/**
	 * Result codes and reply strings written by the Exec runnable and read afterwards by postExec.
	 */
	private byte mWsResult;
	private byte mWsResult2;
	private String mWsStringResult;
	private String mWsStringResult2;
	private int mbWsResult;
	/**
	 * Set when the user cancels the connecting screen; checked before each list update so that a
	 * reply arriving afterwards leaves the list unchanged.
	 */
	private boolean isCancel;

	@Override
	protected void init() {
		Log.v(TAG, " init");
		needRefresh = true;
		final String CATEID_PARKING = CategoryMappingHelper.GetParkingCateID(activity);
		// Shared detail template passed along with every clicked branch; its icon is the parking
		// category bitmap taken from the engine.
		mPOIInfo = new POIInfo() {
			{
				poiType = 1;
				poiDetailInfoType = 1;
				poiTitle = activity.getResources().getString(
						R.string.parking_poi_title);
				subBranch = activity.getResources().getString(
						R.string.nearby_type_parking);
				poiIcon = KwnEngine.getEngineBmp(CATEID_PARKING);
			}
		};
		mBtnHome = (CompositeButton) view
				.findViewById(R.id.btn_home);
		mBtnListBack = (CompositeButton) view
				.findViewById(R.id.list_btn_back);
		mBtnAvailableParkings = (CompositeButton) view.findViewById(R.id.list_btn_immediate);
		this.mListList = (ListBox) view
				.findViewById(R.id.nearby_parking_list_list);
		mListList.initListData(new ArrayList<ListItem>());
		mListList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				
				// A click at the position equal to the row count is ignored; any other position
				// looks up the branch by that row's UB code.
				if(mArrayList.size() != position)
				{
					ListItem item = (ListItem) arg0.getItemAtPosition(position);
					KwnBranch kwnBranchData = KwnEngine.GetPOIBranchByUbcode(item.getTagStr());
				
					if (kwnBranchData != null) {
						UIParkingInfoDetail detail = (UIParkingInfoDetail) SceneManager
								.getController(R.layout.info_parking_info_detail);
						UIPOIInfo poiInfo = (UIPOIInfo) SceneManager
								.getController(R.layout.info_poi_info);

						detail.setTitleLabel(kwnBranchData.name);
						
						// Null phone and address are replaced with empty strings before the branch
						// is handed to the detail screens.
						kwnBranchData.phone = (kwnBranchData.phone == null) ? "" : kwnBranchData.phone;
						kwnBranchData.address = (kwnBranchData.address == null) ? "" : kwnBranchData.address; 
								
						detail.setUKCode(kwnBranchData.ubcode);
						poiInfo.setUKCode(kwnBranchData.ubcode);
						poiInfo.setKwnBranchData(kwnBranchData, mPOIInfo);
						SceneManager.setUIView(R.layout.info_poi_info);
					}
				}
			}
		});
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnListBack.setOnClickListener(onBtnBack);
		mBtnAvailableParkings.setOnClickListener(onBtnGetAvailableParkings);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// When this screen is already current and rows exist, they are redrawn without a new
		// search; otherwise refreshList runs a new engine search.
		if (needRefresh) {
			if (SceneManager.getCurrentViewLayoutResId() == R.layout.info_nearby_parking
					&& mArrayList != null) {
				mListList.refreshListData(mArrayList);
			} else {
				refreshList();
			}

			needRefresh = false;
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	public void needRefresh() {
		needRefresh = true;
	}

	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Drops the cached branch list and array before leaving the screen.
			clearCache();
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clearCache();
			SceneManager.setUIView(R.layout.info_main);
		}
	};

	/**
	 * Runs a native search for parking branches around the current position and copies each result
	 * out of the engine into mKwnDataArrays. The engine's branch list is cleared first so results
	 * from an earlier search do not mix in. Coordinates go in as integers in millionths of a
	 * degree, e.g. 121.5 becomes 121500000.
	 */
	private KwnBranch[] getNearParkingDatas() {
		KwnEngine.engineInit();
		KwnEngine.poiClearBranches();
		
		String CATEID_PARKING = CategoryMappingHelper.GetParkingCateID(activity);
		
		int PoiReternCount = KwnEngine.poiFindBranches("",
				true, 0,
				CATEID_PARKING, (int) (LocationEngine.currPos.Lon * 1E06),
				(int) (LocationEngine.currPos.Lat * 1E06),
				10000,
				280,
				0);

		if (mKwnDataArrays == null)
			mKwnDataArrays = new KwnBranch[PoiReternCount];
		
		if (PoiReternCount > 0) {
			for (int i =0; i<PoiReternCount;i++ )
			{
				mKwnDataArrays[i] = KwnEngine.poiGetNthBranch(i);
			}
		}
		
		return mKwnDataArrays;
	}

	private void refreshList() {
		mArrayList = new ArrayList<ListItem>();
		mKwnDataArrays = getNearParkingDatas();
		// The results are sorted with KwnBranch's own ordering before rows are built, and at most
		// 70 rows are made.
		java.util.Arrays.sort(mKwnDataArrays);
		NumberFormat nf = null;
		
		nf = NumberFormat.getInstance();
		for (int i = 0; i < mKwnDataArrays.length && i < 70; i++) {

			String name = mKwnDataArrays[i].getFullName();
			// The distance is divided by 1000 and written back into the branch, so the array now
			// holds the value shown beside the kilometre label; e.g. 2500 becomes 2.5, which is
			// formatted with two decimals as 2.50.
			float dist = (float) mKwnDataArrays[i].distance / 1000f;

			mKwnDataArrays[i].distance = dist;
			
			if (mKwnDataArrays[i].distance >= 100000) {
				nf.setMaximumFractionDigits(1);
				nf.setMinimumFractionDigits(1);
			} else {
				nf.setMaximumFractionDigits(2);
				nf.setMinimumFractionDigits(2);
			}
			// The row's second line is the city and town name, joined with a comma.
			String area = CityTownManager.GetCityTownName(mKwnDataArrays[i].citycode, ",");
			
			ListItem item = new ListItem(mPOIInfo.poiIcon, name, area, nf.format(dist) , "公里");
			item.setTagStr(mKwnDataArrays[i].ubcode);
			mArrayList.add(item);
		}

		this.mListList.refreshListData(mArrayList);
	}

	public int getActiveGroupId() {
		return activeGroupId;
	}
	
	
	// retrieve available parkings
	private int[] retrieveAvailableParkings(final String ubCodeArrayData) {
		Log.v(TAG, "retrieveAvailableParkings");
		
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
				.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();
		Runnable Exec = new Runnable() {
			public void run() {
				WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_PARK_AVAILABLE_CAR);
				cmd.setUKCode(ubCodeArrayData);

				client.setCommand(cmd);
				// WS_OKAY means a response string is available, WS_EMPTY means no parking data,
				// and anything else is shown as a connection failure.
				mWsResult = client.syncStart();

				if (mWsResult == GeoBotWSClient.WS_OKAY) {
					mWsStringResult = cmd.getRespString();
				}

				// The sync step runs after any availability call that did not fail. Its reply is
				// stored only on WS_OKAY, while the last-sync record is updated on WS_OKAY or
				// WS_EMPTY, so an empty reply still counts as synced.
				if (mWsResult != GeoBotWSClient.WS_FAILED
						&& SyncTableManager
								.IsNeedUpdateSyncTable(SyncTableManager.PARK_SYNC)) {

					String latestTime = SyncTableManager
							.GetLatestTime(SyncTableManager.PARK_SYNC);
					WebServiceCommand cmd1 = new WebServiceCommand(WebServiceCommand.SYNC_SERVICE);
					cmd1.setDate(latestTime);
					cmd1.setSyncType(2);

					client.setCommand(cmd1);
					mWsResult2 = client.syncStart();

					if (mWsResult2 == GeoBotWSClient.WS_OKAY) {
						mWsStringResult2 = cmd1.getRespString();
						SyncTableManager.UpdateSyncTable(
								SyncTableManager.PARK_SYNC, mWsStringResult2);
					}

					if (mWsResult2 == GeoBotWSClient.WS_OKAY
							|| mWsResult2 == GeoBotWSClient.WS_EMPTY) {
						SyncTableManager
								.UpdateSyncTableRecord(SyncTableManager.PARK_SYNC);
					}
				}
			}
		};

		Runnable postExec = new Runnable() {
			public void run() {
				if (mWsResult == GeoBotWSClient.WS_OKAY) {
					try {
						// A limit of -1 keeps trailing empty fields, so each branch gets the field
						// at its own index. A reply with fewer fields than branches throws, which
						// leads to the error dialog.
						String[] spaces = mWsStringResult.split(";", -1);
						int count = 0;
						List<ParkSpaceCount> pscList = new ArrayList<ParkSpaceCount>();
						for (KwnBranch _kwnData : mKwnBranchPOIList) {
							
							ParkSpaceCount psc = new ParkSpaceCount();
							
							psc.ubcode = _kwnData.ubcode;
							psc.distance = (int)_kwnData.distance;
							
							// An empty field becomes 9999 and a field containing the error text
							// becomes -1. Any other field must parse as an integer, or the dialog
							// is shown.
							if (spaces[count].compareTo("") != 0) {
								if (spaces[count].contains("錯誤") || spaces[count] == null || spaces[count].equals("")) {
									psc.space = -1;
								} else {
									psc.space = Integer.parseInt(spaces[count]);
								}
								
							} else {
								psc.space = 9999;
							}
							pscList.add(psc);
							count++;
						}
						
						// ParkSpaceCount sorts farthest first. Because each later update moves its
						// row to index 0, the nearest branch with free spaces ends up at the top.
						Collections.sort(pscList);
						
						// Every row is first reset to the no-information text, so branches missing
						// from the reply keep that text.
						if (!isCancel)
							updateAvailableParkings();
						
						for (ParkSpaceCount psc : pscList) {
							
							if (!isCancel)
								updateAvailableParkings(psc.ubcode, psc.space);
						}
					} catch (Exception e) {
						// Any parsing failure shows the raw reply in a dialog instead of updating
						// the list.
						UIMessage dialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
						dialog.setMessageTitle(activity
								.getString(R.string.nearby_parking_title));
						dialog.setMessageBody(activity
								.getString(R.string.nearby_parking_update_title));
						dialog.setMessageBodyText(mWsStringResult, Gravity.CENTER_HORIZONTAL, 0);
						dialog.show();
					}
				} else if (mWsResult == GeoBotWSClient.WS_EMPTY) {
					// no parking data
					if (!isCancel)
						updateAvailableParkings();
				} else {
					if (!isCancel)
						webConn.showConnFailedMsg();
				}
				
				// The connecting screen is hidden after every outcome: success, empty reply or
				// failure.
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		Runnable cancel = new Runnable() {
			
			@Override
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_remind);
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
				isCancel = true;
			}
		};

		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();

		return null;
	}
	
	/**
	 * Reads the park sync table file as Big5 text and returns the first space-separated token of
	 * each line as a UB code. A missing file gives an empty list, and a read error returns
	 * whatever was collected before it.
	 */
	public List<String> getCachedUBCode()
	{
		List<String> ubArray = new ArrayList<String>();
		try
		{
			String fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Table_Park_Sync";
			File f = new File(fileName);
			
			if (f.exists()) {
				
				InputStreamReader read = new InputStreamReader(new FileInputStream(f), "BIG5");
				BufferedReader reader = new BufferedReader(read);
				try {
					String line;
					
					while ((line = reader.readLine()) != null) {
						String[] ubCode = line.split(" "); // UBCode => seperate by space
						
						ubArray.add(ubCode[0]);
					}
				} finally {
					reader.close();
				}
			} 
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return ubArray;
	}
	
	private View.OnClickListener onBtnGetAvailableParkings = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			StringBuilder sb = new StringBuilder();
			String ubcodeArray = "";
			
			List<String> UBCodes = getCachedUBCode();
			
			mKwnBranchPOIList = new ArrayList<KwnBranch>();
			
			// Only search results whose UB code is cached are sent; e.g. results A, B and C with
			// only B and C cached build "B,C," and the trailing comma is cut below.
			for(KwnBranch nearPOI : mKwnDataArrays) {
				
				if (UBCodes.contains(nearPOI.ubcode)) {
					mKwnBranchPOIList.add(nearPOI);
					sb.append(nearPOI.ubcode + ",");
				}
			}
			// Cleared before each request so that an earlier cancel does not block this reply's
			// updates.
			isCancel = false;
			
			ubcodeArray = sb.toString();
			if (!ubcodeArray.equals("")) {
				ubcodeArray = ubcodeArray.substring(0, ubcodeArray.length() - 1);
			}
			
			retrieveAvailableParkings(ubcodeArray);
			
		}
	};
	
	/**
	 * Resets the second text of every row to the no-information message and redraws the list.
	 */
	private void updateAvailableParkings() {
		
		for (int i = 0; i < mArrayList.size(); i++) {
			
			ListItem item = mArrayList.get(i);
			String space = "無停車資訊";
			
			item.setText2(space);
		}
		mListList.refreshListData(mArrayList);
	}
	
	/**
	 * Finds the first row tagged with ubcode. With zero or more spaces the row moves to index 0
	 * and shows the count; with -1 it shows the no-information text and keeps its place. A code
	 * with no matching row only redraws the list.
	 */
	private void updateAvailableParkings(String ubcode, int numberOfSpace) {
		
		try
		{
			for(int i = 0; i < mArrayList.size(); i++) {
				
				ListItem item = mArrayList.get(i);
				String itemUbcode = item.getTagStr();
				
				if (itemUbcode.equals(ubcode)) {
					
					if (numberOfSpace >= 0) {
						// remove item, add first
						mArrayList.remove(item);
						mArrayList.add(0, item);
					}
					
					String strSpaceHint = (numberOfSpace >= 0) ? ("尚有 " + numberOfSpace + " 個空位") : "無停車資訊"; 
							
					item.setText2(strSpaceHint);
					item.setTagStr(ubcode);
					// The loop stops here because the row was just moved, which shifts the indices
					// the loop was walking.
					break;
				}
			}
			
			mListList.refreshListData(mArrayList);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	@Override
	public void clearCache() {
		
		if (mKwnBranchPOIList != null) {
			mKwnBranchPOIList.clear();
			mKwnBranchPOIList = null;
		}
		
		mKwnDataArrays = null;
		
	}
	
	/**
	 * Linear search of the cached results by UB code; returns null when no branch matches.
	 */
	private KwnBranch getNearPOIByUbcode(String ubcode) {
		
		KwnBranch nearKwnData = null;
		
		for(KwnBranch tmpKwnData : mKwnDataArrays) {
			if (tmpKwnData.ubcode.equals(ubcode)) {
				nearKwnData = tmpKwnData;
				break;
			}
		}
		
		return nearKwnData;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		boolean ret = false;
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = "
				+ keyCode);

		// Back is always consumed, and it acts as a click on the list back button only when that
		// button is shown and enabled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			CompositeButton mBtnBack = (CompositeButton) view
					.findViewById(R.id.list_btn_back);
			if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnBack);
				}

			}

			ret = true;
		} else {
			ret = super.onKeyPressed(keyCode, event);
		}

		return ret;

	}
	
	// sorted by descending distance
	private class ParkSpaceCount implements Comparable<ParkSpaceCount>{
		
		public String ubcode;
		/**
		 * Free-space count parsed from the reply: -1 for a field with the error text, 9999 for an
		 * empty field.
		 */
		public int space;
		public int distance;
		
		@Override
		public int compareTo(ParkSpaceCount obj) {
			// Subtracting gives other minus this, so a distance of 5000 sorts before 1200.
			return obj.distance - this.distance;
		}
	}
}
