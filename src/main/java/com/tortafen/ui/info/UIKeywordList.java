/*
 * Shows keyword POI search results as a list, lets the user narrow them by main category, re-run
 * the search from a keyboard screen, and open one result in the POI detail screen. Results arrive
 * through setSearchResults, from the keyboard flow here or from other callers. It fills two pairs
 * of parallel lists: the full results and the filtered view, each held as list rows plus the
 * matching KwnBranch records. setFilter rebuilds the filtered pair from the full pair by category
 * prefix, and the filter screen calls it with the codes gathered during setSearchResults.
 * Key-to-name maps read from two data files in init supply the category path shown in the detail
 * screen.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.keyboard.UIKeyboardInput.KeyboardInputListener;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class UIKeywordList extends UIControl {

	private static final String TAG = "UIKeywordList";

	/**
	 * Assigned in init from the data directory, so they hold a value only once an instance has
	 * been initialised; each file holds one space-separated key and name per line in BIG5.
	 */
	private static String MAIN_CATEGORY_FILE;
	private static String CATEGORY_FILE;
	private static final String ENC_CHARSET = "BIG5";
	private CompositeButton btnHome, btnFilter, btnRequery, btnBack, btnBodyRequery;
	private ListBox mKWList;
	private TextView textTitle, textIndexCount, textBodyTitle;
	/**
	 * mAllSearchResults holds a row per search result and mArray the rows the current filter
	 * shows; index i of each lines up with index i of ppAllDataArray and ppDataArray, which
	 * setFilter and the item click rely on.
	 */
	private ArrayList<ListItem> mArray, mAllSearchResults;
	private ArrayList<KwnBranch> ppAllDataArray;
	private ArrayList<KwnBranch> ppDataArray;
	/**
	 * Distinct two-character main category prefixes, in the order first met in the results, handed
	 * to the filter screen.
	 */
	private ArrayList<String> mFilterArray;
	private HashMap<String, String> mainCtgNames;
	private HashMap<String, String> subCtgNames;
	/**
	 * True from init until setSearchResults runs; onEnter rebuilds from the stored search only
	 * while it is set.
	 */
	private boolean needRefresh;
	private View vNoResults;
	/**
	 * mSearchFilter is the last prefix passed to setFilter, where "00" means all categories.
	 */
	private String mSearchFilter, keyword="";
	private int ctcode=0;
	private KwnBranch[] searchResults;
	
	@Override
	protected void init() {
		Log.v(TAG," init");
		needRefresh = true;
		MAIN_CATEGORY_FILE = DataDirectoryHelper.GetNaviKingDataPath()+"MainCategory";
		CATEGORY_FILE = DataDirectoryHelper.GetNaviKingDataPath()+"Category";
		mAllSearchResults = new ArrayList<ListItem>();
		mArray = new ArrayList<ListItem>();
		ppAllDataArray = new ArrayList<KwnBranch>();
		ppDataArray = new ArrayList<KwnBranch>();
		mFilterArray = new ArrayList<String>();
		
		textTitle = (TextView) view.findViewById(R.id.info_kw_list_title);
		textIndexCount = (TextView) view.findViewById(R.id.info_kw_list_index_count);
		textBodyTitle = (TextView) view.findViewById(R.id.info_kw_no_result_body_title);
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnFilter = (CompositeButton) view.findViewById(R.id.btn_filter);
		btnRequery = (CompositeButton) view.findViewById(R.id.btn_requery);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnBodyRequery = (CompositeButton) view.findViewById(R.id.btn_body_requery);
		mKWList = (ListBox) view.findViewById(R.id.info_kw_list);
		vNoResults = view.findViewById(R.id.info_kw_no_result_container);
		
		btnHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnFilter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The category list is passed before switching so the filter screen builds its
				// rows from the current result set.
				UIKeywordListFilter ctrl = (UIKeywordListFilter)SceneManager.getController(R.layout.info_kw_list_filter);
				ctrl.setCategories(mFilterArray);
				SceneManager.setUIView( R.layout.info_kw_list_filter );
			}
		});
		btnRequery.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyword input is the search hub's POI search screen now.
				activity.startActivity(UiInfoPoiSearch.createPoiSearchIntent(activity));
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.v(TAG, "setOnClickListener");
				final UIKeyboardInput kbCtrl = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
				kbCtrl.setText(keyword);
				kbCtrl.setTitleString(activity.getResources().getString(R.string.info_kw_input_title));
				kbCtrl.setInputType(InputType.TYPE_CLASS_TEXT);
				kbCtrl.setInputCondition(1, 0);
				kbCtrl.setSupportedInputs(15);
				kbCtrl.setSaveKeyboardInputMode(true);
				kbCtrl.setActiveInputType(SettingsManager.getKeyboardInputMode());
				kbCtrl.setQuickSpellParams(1);
				kbCtrl.EnableConfirmToPrevious(false);
				// Runs when the user confirms text on the keyboard screen; empty input is ignored.
				kbCtrl.setKeyboardInputListener(new KeyboardInputListener() {

					@Override
					public void OnInputDone(CharSequence str) {
						if (str.length() == 0) {
							return;
						}
						Log.v(TAG, "setKeyboardInputListener = OnInputDone ");
						// A single ASCII character such as "a" is rejected with a dialog, while a
						// single character at or above 0x80 goes through as a query.
						if (str.length() == 1 && str.charAt(0) < 0x80) {
							UIMessage dialog = new UIMessage(
									NaviKing.getInstance(),
									UIMessage.DIALOG_BACK);
							dialog.setMessageTitle(NaviKing.getInstance().getString(R.string.info_kw_title));
							dialog.setMessageBody(NaviKing.getInstance().getString(
									R.string.keyboard_least_two_chars));
							dialog.show();
						} else {
							kbCtrl.EnableConfirmToPrevious(false);
							// The keyword is uppercased and the city code copied into finals so
							// the background thread works on fixed values.
							final String kw = str.toString().toUpperCase();
							final int ct = ctcode;

							String strTitle =  activity.getResources().getString(R.string.info_query);
							String strMsg = activity.getResources().getString(R.string.info_kw_querying_msg);
							final ProgressDialog dialog = ProgressDialog.show(activity, 
									strTitle+"\""+str+"\"", strMsg);
							// using another thread to make sure UI can be refresh
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									
									// In quick-spell mode the engine is initialised and cleared,
									// then the branch count is taken and each branch fetched by
									// index; otherwise one call returns the array. Either way the
									// result lands in the searchResults field.
									if( UIKeyboardInput.mInputTypeForPOIAgain == UIKeyboardInput.INPUT_MODE_QUICK_SPELL ) {
										// using findBranch & getBranch to avoid GetPoiFindBranches is run. 
										KwnEngine.engineInit();
										KwnEngine.poiClearBranches();
										int poiFindBranchesCount = KwnEngine.poiFindBranches(kw, true, ct, "", 0, 0, 0, 70, 0);
		
										searchResults = new KwnBranch[poiFindBranchesCount];
										for (int i = 0; i <  poiFindBranchesCount ; i++) {
											searchResults[i] = KwnEngine.poiGetNthBranch(i);											
										}									
									} else {
										searchResults = KwnEngine.GetPoiFindBranches(kw, true, false, ct, "", 0, 0,	0, 70, 0);
									}

									// setSearchResults stores the query, rebuilds all lists
									// unfiltered and clears needRefresh, so onEnter will not
									// rebuild them again.
									final int length = setSearchResults(str.toString(), ct, searchResults);
									
									activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// Exactly one hit skips the list and opens its detail
											// screen directly; zero or several hits show this
											// list, where zero shows the no-results panel.
											if( length==1 ){
												openSingleResult();
											}else{
												SceneManager.setUIView(R.layout.info_kw_list);
											}
											dialog.dismiss();
										}
									});
								}
							}).start();
						}
					}
				});	
									
				// The keyboard controller's previous screen is read before switching and written
				// back after, so it stays the same across the switch.
				int previous = SceneManager.getController(R.layout.keyboard_input).getPrevious();
				SceneManager.setUIView (R.layout.keyboard_input);
				SceneManager.getController(R.layout.keyboard_input).setPrevious(
						previous);
				
			}
		});
		btnBodyRequery.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyword input is the search hub's POI search screen now.
				activity.startActivity(UiInfoPoiSearch.createPoiSearchIntent(activity));
			}
		});
		mKWList.initListData(mArray);
		mKWList.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes the filtered rows, so ppDataArray rather than ppAllDataArray
				// gives the matching record.
				UIPOIInfo ctrl = (UIPOIInfo) SceneManager.getController( R.layout.info_poi_info );
				ctrl.setKwnBranchData( ppDataArray.get(position) , getPOIInfoByPPDATA(activity, ppDataArray.get(position)));
				SceneManager.setUIView( R.layout.info_poi_info );
			}
		});
		
		// Category names are loaded once at setup; on failure a toast is shown and the control
		// returns to the previous screen.
		readRawData();
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		Log.v(TAG, "onEnter");
		super.onEnter();
		// Taken only when no setSearchResults call has happened since init; it replays the stored
		// search and then the stored filter.
		if (needRefresh) {
			setSearchResults(keyword, ctcode, searchResults);
			setFilter(mSearchFilter);
			needRefresh = false;
		}
		
		// The layout is chosen from the full result count, not the filtered count, so a filter
		// that matches nothing still shows the list view.
		if (mAllSearchResults.size() > 0) {
			textTitle.setText(activity.getString(R.string.info_kw_title));
			textIndexCount.setVisibility(View.VISIBLE);
			mKWList.setVisibility(View.VISIBLE);
			vNoResults.setVisibility(View.INVISIBLE);
			btnFilter.setVisibility(View.VISIBLE);
			btnRequery.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		} else {
			Log.v(TAG, "No results");
			textTitle.setText(activity.getString(R.string.info_no_data_searched));
			textIndexCount.setVisibility(View.INVISIBLE);
			mKWList.setVisibility(View.INVISIBLE);
			vNoResults.setVisibility(View.VISIBLE);
			textBodyTitle.setText("\""+keyword+"\""+activity.getString(R.string.info_no_data_searched));
			btnFilter.setVisibility(View.GONE);
			btnRequery.setVisibility(View.GONE);
			btnBack.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onExit() {

	}

	@Override
	protected void unloadSubViews() {

	}
	
	/**
	 * Fills mainCtgNames from MainCategory and subCtgNames from Category. Each line is split on
	 * single spaces and kept only when it yields exactly two parts, e.g. "05 Name" maps "05" to
	 * "Name"; empty lines and lines with more spaces are skipped. If the first file is missing,
	 * the second is not read.
	 */
	private void readRawData() {
		mainCtgNames = new HashMap<String, String>();
		subCtgNames = new HashMap<String, String>();
		FileInputStream fis = null;
		try {
			String line;
			fis = new FileInputStream(new File(MAIN_CATEGORY_FILE));
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, ENC_CHARSET));
			while( (line = br.readLine()) != null){
				if( line.length()==0 )continue;
				String[] pairs = line.split(" ");
				if( pairs!=null && pairs.length==2 ){ // Key, data pair
					mainCtgNames.put(pairs[0], pairs[1]);
				}
			}
			
			// The first stream is closed here because fis is then reassigned, and finally closes
			// only the stream fis refers to at that point.
			fis.close();
			fis = new FileInputStream(new File(CATEGORY_FILE));
			br = new BufferedReader(new InputStreamReader(fis, ENC_CHARSET));
			while( (line = br.readLine()) != null){
				if( line.length()==0 )continue;
				String[] pairs = line.split(" ");
				if( pairs!=null && pairs.length==2 ){ // Key, data pair
					subCtgNames.put(pairs[0], pairs[1]);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(activity, activity.getResources().getString(R.string.info_kw_file_not_found), Toast.LENGTH_SHORT).show();
			returnToPrevious();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(activity, activity.getResources().getString(R.string.info_kw_read_file_error), Toast.LENGTH_SHORT).show();
			// Both maps are emptied on a read error so partly read data is not used.
			mainCtgNames.clear();
			subCtgNames.clear();
			returnToPrevious();
		} finally {
			DeviceUtils.closeQuietly(fis);
		}
	}
	
	public static final String DEFAULT_POI_CLASS =  "";
	
	/**
	 * Builds the detail-screen data for one result. A movie category gets type 2, a full category
	 * whose first four characters equal the parking ID gets type 1, and anything else type 4 with
	 * detail type 5. subBranch joins the main name keyed by the first two characters and the sub
	 * name keyed by the first four, e.g. "051203" looks up "05" and "0512" and gives
	 * "MainName>SubName". The full category must have at least four characters or substring
	 * throws.
	 */
	private POIInfo getPOIInfoByPPDATA( Context context, KwnBranch poiPPDATA ){	
		POIInfo mPOIInfo = new POIInfo();
		
		Resources res = context.getResources();
		boolean bMoiveCategory = CategoryMappingHelper.CheckMoviesFilter(activity, Integer.toString(poiPPDATA.category));

		String CATEID_PARKING = CategoryMappingHelper.GetParkingCateID( activity );
		
		if( bMoiveCategory ){
			mPOIInfo.poiType = 2;
			mPOIInfo.poiDetailInfoType = 2;
			mPOIInfo.poiTitle = res.getString( R.string.theater_poi_title );
		}
		else if( poiPPDATA.getFullCategory().substring(0, 4).equals( CATEID_PARKING ) ){
			mPOIInfo.poiType = 1;
			mPOIInfo.poiDetailInfoType = 1;
			mPOIInfo.poiTitle = res.getString( R.string.parking_poi_title );
		}
		else{
			mPOIInfo.poiType = 4;
			mPOIInfo.poiDetailInfoType = 5;
			mPOIInfo.poiTitle = res.getString( R.string.info_poi_info );
		}
		
		String CtgNamesTemp = poiPPDATA.getFullCategory();
		String main = mainCtgNames.get(CtgNamesTemp.substring(0, 2));
		String sub = subCtgNames.get(CtgNamesTemp.substring(0, 4));
		mPOIInfo.subBranch = main+">"+sub;		
		mPOIInfo.poiIcon = KwnEngine.getEngineBmp( Integer.toString(poiPPDATA.category) );
		mPOIInfo.returnType = 6;
		
		return mPOIInfo;
	}

	public static final int RESULT_SORT_CONDITION = 3; 
	/**
	 * Replaces the stored search and rebuilds both row and record lists unfiltered, then posts the
	 * list refresh to the UI thread, so it can be called from a background thread; returns the
	 * total number of results. Null or empty input leaves every list empty and returns 0.
	 */
	public int setSearchResults( String kw, int ct, KwnBranch[] searchResults2){
		keyword = kw;
		ctcode = ct;
		searchResults = searchResults2;
		needRefresh = false;
		mAllSearchResults.clear();
		mArray.clear();
		ppAllDataArray.clear();
		ppDataArray.clear();
		mFilterArray.clear();
		if( searchResults2!=null && searchResults2.length>0 ){
			for (KwnBranch ppData : searchResults2) {
				String CityTownName = CityTownManager.GetCityTownName(ppData.citycode, ",");
				
				String itemName = ppData.getFullName();
				String Dist;
				// A zero engine distance is recomputed from the coordinates, stored as millionths
				// of a degree, so a longitude of 121500000 becomes 121.5; otherwise the engine
				// value is shown as is.
				if( ppData.distance==0 ){
					Dist = KwnEngine.getDistByXY( (double)ppData.longitude/1000000, (double)ppData.latitude/1000000, 2);
				}
				else{
					Dist = String.valueOf(ppData.distance);
				}
							
				ListItem item = new ListItem(
						KwnEngine.getEngineBmp( Integer.toString(ppData.category )),
						itemName,
						CityTownName,
						Dist,
						"公里"
						);
				mAllSearchResults.add(item);
				mArray.add(item);
				ppAllDataArray.add(ppData);
				ppDataArray.add(ppData);
				
				String categoryTemp = ppData.getFullCategory();

				// Each result's two-character main category is collected once, e.g. "0512" and
				// "0530" both add only "05".
				if (!mFilterArray.contains(categoryTemp.substring(0, 2))) {
					mFilterArray.add(categoryTemp.substring(0, 2));
				}
			}
		}
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mKWList.refreshListData(mArray);				
			}
		});
		return mAllSearchResults.size();
	}
	
	/**
	 * Rebuilds the visible rows from the full lists by index, keeping entries whose full category
	 * starts with filter, or all of them for "00"; the refresh is posted to the UI thread. filter
	 * must not be null.
	 */
	public void setFilter(String filter) {
		mSearchFilter = filter;
		mArray.clear();
		ppDataArray.clear();
		int length = ppAllDataArray.size();
		for (int i=0; i<length; i++) {
			if( filter.equals("00") || ppAllDataArray.get(i).getFullCategory().startsWith(filter) ){
				mArray.add(mAllSearchResults.get(i));
				ppDataArray.add(ppAllDataArray.get(i));
			}
		}		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mKWList.refreshListData(mArray);				
			}
		});
		
	}
	
	/**
	 * Opens the first visible record; the keyboard flow uses it when setSearchResults returned 1,
	 * where the visible list is the full list. ppDataArray must not be empty.
	 */
	public void openSingleResult() {
		UIPOIInfo ctrl = (UIPOIInfo) SceneManager.getController( R.layout.info_poi_info );
		ctrl.setKwnBranchData( ppDataArray.get(0) , getPOIInfoByPPDATA(activity, ppDataArray.get(0)));
		SceneManager.setUIView( R.layout.info_poi_info );
	}
	
    /**
     * Estimates distance from the current position as the sum of the absolute longitude and
     * latitude differences in degrees times 111.12. From 100 up it keeps one decimal, below that
     * two: differences of 0.5 and 0.4 give 0.9 × 111.12 = 100.008, formatted as "100.0".
     */
    public static String getDistByXY( double longitude , double latitude , int place)
    {
        double myLongi = LocationEngine.currPos.Lon;
        double myLandi = LocationEngine.currPos.Lat;

        double landi = myLandi - latitude;
        double longi = myLongi - longitude;
        double distance = (Math.abs(longi) + Math.abs(landi)) * 111.12;
        String dist = distance >= 100 ? String.format("%4.1f", distance)
                : String.format("%4.2f", distance);
        return dist;
    }
    
    /**
     * Back runs the re-query button's action when that button is shown and enabled, else the back
     * button's; Menu opens the filter the same way. Both keys report handled even when no button
     * fires, and other keys go to the superclass.
     */
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        boolean processed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (btnRequery.isShown() && !btnRequery.isDisabled()) {
				OnClickListener ClickListener = btnRequery.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnRequery);
				}
			} else if (btnBack.isShown() && !btnBack.isDisabled()) {
				OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
        } else if( keyCode == KeyEvent.KEYCODE_MENU ) {
        	if (btnFilter.isShown()  && !btnFilter.isDisabled()) {
				OnClickListener ClickListener = btnFilter.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnFilter);
				}
			}
        } else {
        	processed = super.onKeyPressed(keyCode, event);
        }
        return processed;
    }

}
