/*
 * Shows a list of nearby points of interest handed over by another screen, and opens the detail
 * screen for the row that is tapped. Callers pass the results and titles through the setters and
 * then call needRefresh(). onEnter then rebuilds the rows once through refreshList, which sorts
 * the results, turns each one into a row and keeps a parallel list of the raw records so that a
 * tapped row position picks its record. With no results it hides the list and shows the two
 * no-data messages.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CityTownManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class UIAroundList extends UIControl {

	private static final String TAG = "UIAroundList" ;
	
	private ListBox mList;
	private Bitmap mListIcon;
	private ArrayList<ListItem> mArray;
	private String mSubTitle;
	private String mSubBranch;
	private TextView mTitle;
	/**
	 * Search results supplied by setKwnNEARPOIArray; they must be set before the screen is
	 * entered, because refreshList reads their length.
	 */
	private KwnBranch[] mKwnNEARPOIArray;
	private POIInfo mPOIInfo;
	/**
	 * When true, the next onEnter rebuilds the rows. It starts true in init and is cleared after
	 * each rebuild, so entering again without a call to needRefresh() keeps the old rows.
	 */
	private boolean needRefresh;
	/**
	 * Holds the same results as mArray, in the same order, so one row position indexes both lists.
	 */
	private ArrayList<KwnBranch> kwnDataArray;	//save kwnData
	private int mSelIndex;
	private TextView mNoPOIDataTitle;
	private TextView mNoPOIDataSuggest;
	
	@Override
	protected void init() {
		Log.v(TAG, " init ") ;
		
		needRefresh = true;
		
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mTitle=(TextView)view.findViewById(R.id.around_list_title);
		mNoPOIDataTitle = (TextView)view.findViewById(R.id.tv_no_poi_data_title);
		mNoPOIDataSuggest = (TextView)view.findViewById(R.id.tv_no_poi_data_suggest);
		
		btnHome.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				SceneManager.setUIView(R.layout.home);
			}
		});;

		btnBack.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				returnToPrevious();
			}
		});
		
		mArray = new ArrayList<ListItem>();
		
		mList = (ListBox)view.findViewById(R.id.around_list);
		mList.initListData(mArray);
		
		
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		if(needRefresh){
			refreshList();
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
	
	private void refreshList() {

		mTitle.setText(mSubTitle);
		
		if(!mArray.isEmpty()) {
			mArray.clear();
		}

		NumberFormat nf = NumberFormat.getInstance();
		
		// A single detail template is used for every click in this list; the click handler
		// overwrites its icon and branch path before passing it on.
		mPOIInfo = new POIInfo() {
		{
			poiType = 4;
			poiTitle = activity.getResources().getString(R.string.info_poi_info);
			subBranch = mSubBranch;
			poiDetailInfoType = 5;
		}};	
		
		kwnDataArray = new ArrayList<KwnBranch>();

		if(mKwnNEARPOIArray.length > 0){
			Arrays.sort(mKwnNEARPOIArray, KwnBranch.comperator);	//sort kwnData
			// Only the first 70 results after sorting become rows; the rest are dropped.
			for (int i=0; i<mKwnNEARPOIArray.length && i<70; i++){
				// convert to km
				float dist = ((float) mKwnNEARPOIArray[i].distance) / 1000;
				
				// Distances are in metres, so 100000 is 100 km. From there one decimal is shown,
				// and below it two, e.g. 1234 gives 1.23 and 150000 gives 150.0.
				if(mKwnNEARPOIArray[i].distance >= 100000) {
					nf.setMaximumFractionDigits(1);
					nf.setMinimumFractionDigits(1);
				}
				else {
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);
				}
				
				String location = CityTownManager.GetCityTownName(mKwnNEARPOIArray[i].citycode,",");
				
				ListItem item = new ListItem(KwnEngine.getEngineBmp(mKwnNEARPOIArray[i].getFullCategory()),
						mKwnNEARPOIArray[i].getFullName(),
						location,
						nf.format(dist),"公里");
				mArray.add(item);
				kwnDataArray.add(mKwnNEARPOIArray[i]);	//save kwnData
			}
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// A position equal to the row count is not a result, so it is ignored.
				if(position == mArray.size())
					return;

				mSelIndex = position;
				mPOIInfo.poiIcon = mArray.get(mSelIndex).getEngineBmp();
				mPOIInfo.subBranch = mSubBranch;
				// The first four digits of the category select the subcategory name, e.g. category
				// 81601 (081601) gives "0816". When a name is found, it replaces everything after the
				// first ">" of the branch path.
				String strSubCat = ((NaviKing) activity).getSubCategoryName(String.format(Locale.US, "%06d", kwnDataArray.get(mSelIndex).category).substring(0,4));
				if (strSubCat != null) {
					// Only the part before the first ">" is kept, e.g. a branch "A>B" with
					// subcategory "C" becomes "A>C".
					String[] str = mSubBranch.split(">");
					if ( str != null ){
						mPOIInfo.subBranch = str[0]+">"+strSubCat;
					}
					Log.v(TAG, "  str[0] + > + strSubCat= " + str[0]+">"+strSubCat);
				}	
				
				// The detail controller receives the record and the filled template before its
				// view is shown.
				UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
				mPOIInfoControl.setKwnBranchData(kwnDataArray.get(mSelIndex),mPOIInfo);
				
				SceneManager.setUIView(R.layout.info_poi_info);	
			}
			
		});
		
		mList.refreshListData(mArray);
		mList.setVisibility(View.VISIBLE);
		mNoPOIDataTitle.setVisibility(View.INVISIBLE);
		mNoPOIDataSuggest.setVisibility(View.INVISIBLE);
		} else {
			mNoPOIDataTitle.setVisibility(View.VISIBLE);
			mNoPOIDataSuggest.setVisibility(View.VISIBLE);
			mList.setVisibility(View.INVISIBLE);
		}
		
	}
	
	public void setKwnNEARPOIArray(KwnBranch[] nearKwnPOIArray) {
		mKwnNEARPOIArray = nearKwnPOIArray;
	}
	
	public void setIcon(Bitmap bmp) {
		mListIcon = bmp;
	}
	
	public void setSubBranch (String txt){
		mSubBranch = txt;
	}
	
	public void setSubTitle(String txt) {
		mSubTitle = txt;
	}
	
	public void needRefresh() {
		needRefresh = true;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = "
				+ keyCode);
		boolean ret = false;
		switch (keyCode) {
		// Back runs the same handler as the on-screen back button, but only when that button is
		// shown and enabled. The key is consumed either way, so it never reaches the parent
		// handler.
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
				if (btnBack.isShown() && !btnBack.isDisabled()) 
				{
					OnClickListener onclickListener = btnBack
							.getOnClickListener();
					if (onclickListener != null)
						onclickListener.onClick(btnBack);
				}
			ret = true;
			break;
		default:
			ret = super.onKeyPressed(keyCode, event);
			break;

		}
		return ret;
	}
	
}
