/*
 * Shows the points of interest found by a phone-number lookup, and lets the user open one, search
 * with another number, or narrow the list by main category. setKwnBranchData stores the raw
 * results and needRefresh flags a rebuild, which onEnter carries out through refreshList.
 * refreshList turns each result into a ListItem and fills parallel lists: the full items and
 * branches, the shown subset, and the distinct category prefixes offered by the filter screen.
 * setFilter rebuilds only the shown subset from the full lists, so index i of mArray always
 * matches index i of ppDataArray. Choosing a row fills the shared mPOIInfo through checkPOIInfo
 * and passes it with the branch to the POI detail screen.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.model.SmsFileData;
import com.tortafen.sms.SMSFileDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class UIPhoneResultList extends UIControl {

	private static final String TAG = "UIPhoneResultList";
	private TextView mIndexCount;
	private ListBox mList;
	private ListBox mKWList;
	private String mSearchFilter;
	private POIInfo mPOIInfo;

	/**
	 * Position of the last chosen row, restored by onEnter so returning from the detail screen
	 * keeps the list where it was.
	 */
	private int mSelIndex;
	/**
	 * Rows currently shown, kept index-for-index with ppDataArray.
	 */
	private ArrayList<ListItem> mArray;
	/**
	 * Every row from the last rebuild, kept index-for-index with ppAllDataArray; setFilter selects
	 * from these.
	 */
	private ArrayList<ListItem> mAllSearchResults;
	private ArrayList<KwnBranch> ppDataArray;
	private ArrayList<KwnBranch> ppAllDataArray;
	private String mPhoneNum;
	private KwnBranch[] mKwnBranchData;
	private int mSelPOIId;
	private HashMap<String, String> mainCtgNames;
	private HashMap<String, String> subCtgNames;
	private int mReturnType = -1;
	private UIPhoneResult phoneResultControl;
	/**
	 * Set by init and needRefresh, cleared after onEnter rebuilds, so new data is turned into rows
	 * only once per needRefresh call.
	 */
	private boolean needRefresh;
	/**
	 * Distinct two-character main category codes of the current results, handed by reference to
	 * the filter screen.
	 */
	private ArrayList<String> mFilterArray; 

	@Override
	protected void init() {
		Log.v(TAG," init");

		needRefresh = true;

		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnRequery = (CompositeButton) view.findViewById(R.id.btn_requery);
		CompositeButton btnFilter = (CompositeButton) view.findViewById(R.id.btn_filter);
		mIndexCount = (TextView) view.findViewById(R.id.phone_result_list_index_count);
		mList = (ListBox) view.findViewById(R.id.phone_result_list_list);
		mAllSearchResults = new ArrayList<ListItem>();
		mArray = new ArrayList<ListItem>();
		ppAllDataArray = new ArrayList<KwnBranch>();
		ppDataArray = new ArrayList<KwnBranch>();
		mFilterArray = new ArrayList<String>();

		mList.initListData(mArray);

		// Looked up with the same id as mList, so both fields hold the same ListBox.
		mKWList = (ListBox)view.findViewById(R.id.phone_result_list_list);
		mKWList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				UIPOIInfo ctrl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
				// The branch at the clicked position is sent with a new POIInfo built from its
				// numeric category by getPOIInfoByPPDATA.
				ctrl.setKwnBranchData(ppDataArray.get(position), getPOIInfoByPPDATA(activity,ppDataArray.get(position)));

				SceneManager.setUIView(R.layout.info_poi_info);
			}
		});

		// One shared POIInfo, reused across selections: checkPOIInfo overwrites its fields in
		// place for each chosen row.
		mPOIInfo = new POIInfo(){
			{
				this.poiType = 7;
				this.poiTitle = activity.getString(R.string.share_info_title);
			}
		};

		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnRequery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Log.v(TAG," btnRequery ");
				final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
				control.setInputType(InputType.TYPE_CLASS_PHONE);
				control.setInputCondition(7, 15);
				control.setNumericDisableKeys(".-");
				control.setTitleString(activity.getResources().getString(R.string.info_phone_input_number));
				control.setText(mPhoneNum);
				control.setPrevious(R.layout.info_main);
				control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
					@Override
					public void OnInputDone(CharSequence str) {
						Log.v(TAG," OnInputDone ");
						// Empty input does nothing, and the keyboard screen stays open.
						if(str.length() != 0)
						{
							control.EnableConfirmToPrevious(false);
							mPhoneNum = str.toString();
							// Three outcomes: exactly one match opens its detail screen directly,
							// several matches reload this list, and none falls back to the SMS
							// file database.
							KwnBranch[] kwnData = KwnEngine.GetPOIBranchByPhoneAtOnce(mPhoneNum);

							UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);

							if(kwnData.length > 0)
							{

								Log.v(TAG," 電話快查POI= " + kwnData.length + "筆" );
								if(kwnData.length == 1)
								{

									checkPOIInfo(kwnData[0]);
									mPOIInfo.returnType = 7;
									mPOIInfoControl.setKwnBranchData(kwnData[0], mPOIInfo);
									SceneManager.setUIView(R.layout.info_poi_info);
								}
								else
								{
									Log.v(TAG," 多筆POI "  );
									// The controller is fetched from SceneManager, given the new
									// results and flagged, so its onEnter rebuilds; without
									// needRefresh the old rows would be shown again.
									UIPhoneResultList ctrl = (UIPhoneResultList) SceneManager.getController(R.layout.info_phone_result_list);
									ctrl.setKwnBranchData(kwnData);
									ctrl.needRefresh();
									SceneManager.setUIView(R.layout.info_phone_result_list);
								}


							}
							else
							{
								SMSFileDBAdapter db = new SMSFileDBAdapter(activity);

								// A stored record for the number goes to the detail screen; with
								// no record, the number-only result screen is shown with return
								// type 7.
								SmsFileData result = db.open().getDataByTel(mPhoneNum);

								db.close();

								if(result == null)
								{
									UIPhoneResult phoneResultControl = (UIPhoneResult) SceneManager.getController(R.layout.info_phone_result);
									phoneResultControl.setPhoneNum(mPhoneNum);
									phoneResultControl.setReturnType(7);
									SceneManager.setUIView(R.layout.info_phone_result);
								}
								else
								{
									// Replaces the shared POIInfo with a fresh one, so fields that
									// checkPOIInfo set for an earlier row are not carried into the
									// SMS record view.
									mPOIInfo = new POIInfo(){
										{
											this.poiType = 7;
											this.poiTitle = activity.getString(R.string.share_info_title);
										}
									};

									mPOIInfo.returnType = 0;

									mPOIInfoControl.setPOIInfo(mPOIInfo);
									mPOIInfoControl.setSMSFileData(result);
									SceneManager.setUIView(R.layout.info_poi_info);
								}

							}
						}
					}});
				control.EnableConfirmToPrevious(false);
				SceneManager.setUIView(R.layout.keyboard_input);
				control.setPrevious(R.layout.info_main);
			}});

		btnFilter.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.v(TAG," btnFilter ");
				UIPhoneResultListFilter ctrl = (UIPhoneResultListFilter) SceneManager.getController(R.layout.info_phone_result_list_filter);
				ctrl.setCategories(mFilterArray);
				SceneManager.setUIView(R.layout.info_phone_result_list_filter);
			}});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A click at index mArray.size(), one past the last data row, is ignored.
				if(position == mArray.size()) // 如果是"更多資料"
				{

				}
				else
				{
					// 如果是正常的值
					mSelIndex = position;

					// ppDataArray follows the (possibly filtered) list shown
					UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
					// checkPOIInfo runs first because it rewrites mPOIInfo in place; returnType is
					// set afterwards since checkPOIInfo does not touch it.
					checkPOIInfo(ppDataArray.get(mSelIndex));
					mPOIInfo.returnType = 7;
					mPOIInfoControl.setKwnBranchData(ppDataArray.get(mSelIndex), mPOIInfo);
					SceneManager.setUIView(R.layout.info_poi_info);
				}
			}
		});
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// Rebuilding only when flagged keeps the active filter and selection when returning from
		// the detail or filter screens.
		if(needRefresh)
		{
			refreshList();
			
			needRefresh = false;
		}
		mList.refreshListData(mArray);
		mList.setSelection(mSelIndex);
	}

	private void refreshList() {
		Log.v(TAG," refreshList() // 將mKwnBranchData轉成mArray");
		String distance = "";
		String unit = "";

		ListItem item = null;

		// 將資料轉到mArray裡面
		mArray.clear();
		ppAllDataArray.clear();
		mAllSearchResults.clear();
		ppDataArray.clear();
		mFilterArray.clear();

		for(KwnBranch poiData : mKwnBranchData)
		{
			// A zero latitude or zero city code shows the "unknown" text with no unit. Otherwise
			// the stored integers are divided by 1,000,000, so 121500000 becomes 121.5, and the
			// unit label is kilometres written in Chinese.
			if(poiData.latitude == 0 || poiData.citycode == 0)
			{
				distance = activity.getString(R.string.info_phone_result_list_unknown);
				unit = "";
			}
			else
			{

				// 計算距離
				distance = KwnEngine.getDistByXY((double)poiData.longitude / 1000000 , (double)poiData.latitude / 1000000 , 2);
				unit = "公里";
			}

			// Each row carries the category icon, full name, city and town name joined by ",", and
			// the distance with its unit.
			item = new ListItem(KwnEngine.getEngineBmp(poiData.getFullCategory()), poiData.getFullName(), CityTownManager.GetCityTownName(poiData.citycode, ","), distance, unit);

			mAllSearchResults.add(item);
			mArray.add(item);

			ppAllDataArray.add(poiData);
			ppDataArray.add(poiData);
			
			String categoryTemp;
			
			categoryTemp = poiData.getFullCategory();
			
			// Collects each distinct two-character main category prefix, in first-seen order, as
			// the filter screen's choices; for example "050102" adds "05". The list is cleared
			// at the start of each rebuild, so only prefixes of the current result set remain.
			if(categoryTemp != null && categoryTemp.length() >= 2 && !mFilterArray.contains(categoryTemp.substring(0, 2)))
				mFilterArray.add(categoryTemp.substring(0, 2));
			
		}
	}

	public void setFilter(String filter) {
		Log.v(TAG," setFilter ");
		mSearchFilter = filter;
		mArray.clear();
		ppDataArray.clear();

		int length = mAllSearchResults.size();
		for(int i = 0; i < length; i++)
		{
			Log.v(TAG," setFilter i=" + i );
			// "00" keeps every row; any other code keeps rows whose full category starts with it,
			// so "05" keeps "050102" and drops "060101". Both shown lists are rebuilt together to
			// stay parallel.
			if(filter.equals("00") || (ppAllDataArray.get(i).getFullCategory().startsWith(filter)))
			{
				mArray.add(mAllSearchResults.get(i));
				ppDataArray.add(ppAllDataArray.get(i));
			}
		}

		// The redraw is posted to the UI thread so setFilter can update the list view from any
		// thread.
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				mKWList.refreshListData(mArray);
			}});
	}

	public void needRefresh()
	{
		Log.v(TAG," needRefresh()");
		needRefresh = true;
	}

	public void setKwnBranchData(KwnBranch[] _kwnData)
	{
		Log.v(TAG," 傳多筆POI到UIPhoneResultList中... ");
		mKwnBranchData = _kwnData;
	}

	/**
	 * Classifies the branch by its category string and writes type, detail type, title, category
	 * path and icon into the shared mPOIInfo. The movie check comes first, then the parking code,
	 * otherwise the generic POI values. The category must have at least four characters for the
	 * substring calls.
	 */
	private void checkPOIInfo(KwnBranch poiKwnBranchDATA) {
		Log.v(TAG," checkPOIInfo ");

		String categoryName = "", CATEID_PARKING;

		categoryName = poiKwnBranchDATA.getFullCategory();

		boolean bMoiveCategory = CategoryMappingHelper.CheckMoviesFilter(activity, categoryName);
		CATEID_PARKING = CategoryMappingHelper.GetParkingCateID(activity);

		if(bMoiveCategory)
		{
			mPOIInfo.poiType = 2;
			mPOIInfo.poiDetailInfoType = 2;
			mPOIInfo.poiTitle = activity.getResources().getString(R.string.theater_poi_title);
		}
		else if(categoryName.substring(0, 4).compareTo(CATEID_PARKING) == 0)
		{
			Log.v(TAG, "Integer.toString(poiKwnBranchDATA.category)) = " + categoryName);
			mPOIInfo.poiType = 1;
			mPOIInfo.poiDetailInfoType = 1;
			mPOIInfo.poiTitle = activity.getResources().getString(R.string.parking_poi_title);
		}
		else
		{
			Log.v(TAG," mPOIInfo.poiType = POIInfo.POITYPE_POI; ");
			mPOIInfo.poiType = 4;
			mPOIInfo.poiDetailInfoType = 5;
			mPOIInfo.poiTitle = activity.getResources().getString(R.string.info_poi_info);

		}

		// 大類別名稱
		mPOIInfo.subBranch = "";

		// The category path is built from two files read as BIG5, each line holding a code and a
		// name separated by a space. For "050102", the main name of "05" is stored, then ">" plus
		// the name of "0501". A missing file or code leaves that part out, and a missing main name
		// with a found sub name gives a path starting with ">".
		String fileName, fileLine;
		String temp[], temp2[];

		try {
			fileName = DataDirectoryHelper.GetNaviKingDataPath() + "MainCategory";
			File file = new File(fileName);
			if(file.exists())
			{
				InputStreamReader read = new InputStreamReader(new FileInputStream(file), "BIG5");
				BufferedReader bufferedReader = new BufferedReader(read);

				while ( (fileLine = bufferedReader.readLine()) != null) {

					temp = fileLine.split(" ");

					if(categoryName.substring(0, 2).compareTo(temp[0])==0)
					{
						mPOIInfo.subBranch = temp[1];
						break;
					}
				}
				bufferedReader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 中類別名稱

		try {
			fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Category";
			File file = new File(fileName);
			if(file.exists())
			{
				InputStreamReader read = new InputStreamReader(new FileInputStream(file), "BIG5");
				BufferedReader bufferedReader = new BufferedReader(read);

				while ( (fileLine = bufferedReader.readLine()) != null) {

					temp2 = fileLine.split(" ");

					if(categoryName.substring(0, 4).compareTo(temp2[0])==0)
					{
						mPOIInfo.subBranch = mPOIInfo.subBranch + ">" + temp2[1];
						break;
					}
				}
				bufferedReader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mPOIInfo.poiIcon=KwnEngine.getEngineBmp(categoryName);
	}

	/**
	 * Builds a new POIInfo from the numeric category; the local mPOIInfo shadows the field, so the
	 * shared object is left untouched. The result always has return type 6.
	 */
	private POIInfo getPOIInfoByPPDATA(Context context ,KwnBranch poiPPDATA){

		Log.v(TAG,"getPOIInfoByPPDATA 從關鍵字清單到POI資訊");

		POIInfo mPOIInfo = new POIInfo();
		Resources res = context.getResources();

		boolean bMoiveCategory = CategoryMappingHelper.CheckMoviesFilter(activity, Integer.toString(poiPPDATA.category));
		String CATEID_PARKING = CategoryMappingHelper.GetParkingCateID(activity);

		if(bMoiveCategory)
		{
			mPOIInfo.poiType = 2;
			mPOIInfo.poiDetailInfoType = 2;
			mPOIInfo.poiTitle = res.getString(R.string.theater_poi_title);
		}
		else if(String.format(Locale.US, "%06d", poiPPDATA.category).substring(0, 4).equals(CATEID_PARKING))
		{
			mPOIInfo.poiType = 1;
			mPOIInfo.poiDetailInfoType = 1;
			mPOIInfo.poiTitle = res.getString(R.string.parking_poi_title);
		}
		else
		{
			mPOIInfo.poiType = 4;
			mPOIInfo.poiDetailInfoType = 5;
			mPOIInfo.poiTitle = res.getString(R.string.info_poi_info);
		}

		// 類別
		String CtgNamesTemp;

		// A five-digit category gets a leading zero, so 50102 becomes "050102" and the maps are
		// looked up with "05" and "0501". A missing entry shows as "null" in the joined path.
		if(Integer.toString(poiPPDATA.category).length() == 5) // 五碼類別前面補0
		{
			CtgNamesTemp = "0" + Integer.toString(poiPPDATA.category);
		}
		else
		{
			CtgNamesTemp = Integer.toString(poiPPDATA.category);
		}

		String main = mainCtgNames.get(CtgNamesTemp.substring(0, 2));
		String sub = subCtgNames.get(CtgNamesTemp.substring(0, 4));
		mPOIInfo.subBranch = main + ">" + sub;
		Log.v(TAG," mPOIInfo.subBranch =" + mPOIInfo.subBranch );
		mPOIInfo.poiIcon = KwnEngine.getEngineBmp(Integer.toString(poiPPDATA.category));
		mPOIInfo.returnType = 6;

		return mPOIInfo;
	}

	public void setReturnType(int type) {
		mReturnType = type;
	}
}
