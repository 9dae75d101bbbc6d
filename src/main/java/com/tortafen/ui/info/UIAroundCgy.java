/*
 * Shows a list of nearby-POI main categories read from the BIG5-encoded "Near_Category" data file
 * and routes a tapped category onward. Each click rereads the file through checkNumOfSubCgy, which
 * fills the shared subcategory, bitmap-name and POI-class lists and the breadcrumb that the click
 * handler then reads. With exactly one subcategory, the click handler runs a branch search and
 * fills the around-list screen. Otherwise it opens the subcategory screen. When the POI-around
 * setting is 1, the search centre comes from setPOILocation, so that call must come before the
 * click.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UIAroundCgy extends UIControl {
	private  static final String TAG = "UIAroundCgy"; 
	private ListBox mList;  
	private int mSelIndex;
	/**
	 * strMainBmpNameArr runs parallel to mArray by index; the other three are rebuilt by
	 * checkNumOfSubCgy on every click and stay parallel to each other.
	 */
	private ArrayList<String> strMainBmpNameArr,strSubArr ,strBmpNameArr,strPOIClassArr;
	private ArrayList<ListItem> mArray;
	/**
	 * Breadcrumb text: the category title, plus ">" and the subcategory name when only one
	 * subcategory exists.
	 */
	private String mSubBranch;
	/**
	 * Read only when SettingsManager.getIsPOIArround() returns 1.
	 */
	private float mPOILat;
	private float mPOILon;
	@Override
	protected void init() {
		Log.v(TAG," init ");
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		CompositeButton btnSetting = (CompositeButton)view.findViewById(R.id.btn_settings_lookup);
		btnHome.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				 SceneManager.setUIView(R.layout.home);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		 		SceneManager.setUIView(R.layout.info_main);
			}
		});
		btnSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.around_dst_setting);
			}
		});
		
		mArray = new ArrayList<ListItem>();
		strMainBmpNameArr = new ArrayList<String>();
		ArrayList<String> strArr = new ArrayList<String>();
		
		try
		{
			// Each line holds space-separated fields: category number, title, bitmap name,
			// subcategory name and POI class.
			String fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Near_Category";
			File f = new File (fileName);
			if (f.exists()) {
				InputStreamReader read = new InputStreamReader(new FileInputStream(f),"BIG5");
				BufferedReader reader = new BufferedReader(read);
				String line;
				String tmpCategory = "";
				try {
				while ((line = reader.readLine()) != null) {
				    String[] category = line.split(" ");
				    // Only consecutive repeats of a title collapse, so lines "1 Food…", "1 Food…",
				    // "2 Fuel…" give two rows, and each row's bitmap name is "n" plus its number,
				    // such as "n1". A line with fewer than two fields throws, which stops reading
				    // but keeps rows already added.
				    if ( !category[1].equals(tmpCategory)) {
				    	strArr.add(category[1]);
				    	strMainBmpNameArr.add("n" + category[0]);
				    	tmpCategory = category[1];
				    }
				}
				} finally {
					reader.close();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		// strArr and strMainBmpNameArr grew together, so index i names the same category in both.
		for (int i = 0; i < strArr.size(); i++) {
			ListItem item = new ListItem(strArr.get(i));
			item.setEngineBmp(KwnEngine.getEngineBmp(strMainBmpNameArr.get(i)));
			mArray.add(item);
		}
		
		mList =(ListBox) view.findViewById(R.id.around_cgy);
		
		mList.initListData(mArray);	
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				// A position equal to the item count is ignored.
				if (position != mArray.size()) 
				{
					mSelIndex = position;
					checkNumOfSubCgy(mSelIndex);
					// An empty match list also takes the else branch and opens the subcategory
					// screen.
					if(strSubArr.size() == 1){
						UIAroundList aroundListControl = (UIAroundList) SceneManager
								.getController(R.layout.info_around_list);
						// checkNumOfSubCgy reset mSubBranch just before this, so a "Food" title
						// and "Cafe" subcategory give "Food>Cafe" with no build-up across clicks.
						mSubBranch += ">" + strSubArr.get(0);
						aroundListControl.setSubTitle(strSubArr.get(0));
						aroundListControl.setSubBranch(mSubBranch);
						
						  int aroundDst = SettingsManager.getAroundDst();
						  double myLat, myLon;
						  if (SettingsManager.getIsPOIArround() == 1) {
							   myLat = mPOILat;
							   myLon = mPOILon;
						  } else {
							   myLat = LocationEngine.currPos.Lat;
							   myLon = LocationEngine.currPos.Lon;
						  }
						  // Earlier branch results are cleared before searching so the indexed
						  // reads below return only this search's hits.
						  KwnEngine.engineInit();	
						  KwnEngine.poiClearBranches();
						  // Coordinates go to the engine as integer millionths of a degree; a
						  // longitude of 121.5 becomes 121500000, and aroundDst is passed as the
						  // search range.
						  int PoiReternCount = KwnEngine.poiFindBranches("",
							true, 0, strPOIClassArr.get(0),
							(int) (myLon * 1e6), (int) (myLat * 1e6),
							aroundDst , 70, 0);
						  
						  KwnBranch[] nearPOIArray2= new KwnBranch[PoiReternCount];
						  if ( PoiReternCount > 0) {	
							 for (int i = 0; i < PoiReternCount; i++) {
									nearPOIArray2[i] = KwnEngine.poiGetNthBranch(i);
							 }
						  }
						  aroundListControl.setKwnNEARPOIArray(nearPOIArray2);
						  
						  aroundListControl.setIcon(KwnEngine.getEngineBmp(strBmpNameArr.get(0)));
						  aroundListControl.needRefresh();
						 
						
						SceneManager.setUIView(R.layout.info_around_list);
					}else{
						UIAroundSubcgy ctrl = (UIAroundSubcgy) SceneManager.getController(R.layout.info_around_subcgy);
						ctrl.needRefresh();
						SceneManager.setUIView(R.layout.info_around_subcgy);
					}
				}  
			}
		});
		
		
	};
	
	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();

	}

	@Override
	protected void onExit() {
		super.onExit();

	}

	@Override
	protected void unloadSubViews() {

	}

	private void checkNumOfSubCgy(int selIndex){
		strSubArr = new ArrayList<String>();
		strBmpNameArr = new ArrayList<String>();
		strPOIClassArr = new ArrayList<String>();
		String categoryTitle = "";
		try
		{
			String fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Near_Category";
			File f = new File (fileName);
			if (f.exists()) {
				InputStreamReader read = new InputStreamReader(new FileInputStream(f),"BIG5");
				BufferedReader reader = new BufferedReader(read);
				String line;
				try {
				while ((line = reader.readLine()) != null) {
					String[] category = line.split(" ");
					// A list position is matched to category number position+1, so rows must
					// follow numbers 1, 2, 3 in file order. A non-numeric first field throws and
					// leaves partial lists.
					if ( Integer.parseInt(category[0]) == selIndex+1 ) {
						if (categoryTitle.length() == 0) {
							categoryTitle = category[1];
						}
						
				    	strSubArr.add(category[3]);
				    	strBmpNameArr.add(category[2]);
				    	strPOIClassArr.add(category[4]);
				    	
				    }
				}
				} finally {
					reader.close();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Set even when nothing matched, leaving an empty breadcrumb.
		mSubBranch = categoryTitle;
	}
	
	
	
	/**
	 * Needs init to have run, since mList is assigned there.
	 */
	public void needRefresh(){
		mList.refreshListData(mArray);
	}
	
	
	public int getSelectedIndex(){
		return mSelIndex;
	}
	public void setPOILocation( float lat, float lon){
		mPOILat = lat;
		mPOILon = lon;
	}	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean ret = true;

		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		// Back and menu replay the listeners of the on-screen back and settings buttons only when
		// those buttons are shown and enabled. Either key is still reported as handled, and other
		// keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		
			
			CompositeButton btnOption = (CompositeButton) view
					.findViewById(R.id.btn_settings_lookup);
			if (btnOption.isShown() && !btnOption.isDisabled()) {
				View.OnClickListener ClickListener = btnOption.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnOption);
			}
		} else {
			ret = super.onKeyPressed(keyCode, event);
		}
		
		return ret;
	}

}
