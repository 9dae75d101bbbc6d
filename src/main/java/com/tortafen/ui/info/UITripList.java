/*
 * Lists the points of one day of a trip. setTripData stores the trip and flags a reload. On the
 * next onEnter, the trip XML is read through TripManager, the day list is taken from it, and one
 * selector label is built per day. initSelectedDay loads those labels, selects mIndex and fills
 * the list. Choosing another day refills it through refreshSelectedDay. That method fills
 * mShownPOIs in the same order as the list rows, so a tapped row maps straight to its point, which
 * is handed to the POI info screen.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.model.TripPOIData;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.TripManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;
import com.tortafen.widget.TextSelector;

import java.util.ArrayList;

public class UITripList extends UIControl {
	
	private static final String TAG = UITripList.class.getSimpleName();
	private static final boolean DEBUG = DebugHelper.checkOpen();
	TextView mTxtTitleHint;
	private ListBox mList;
	TextView mTxtTitle;
	TextView mTxtCount;
	ArrayList<ListItem> mArray;
	TripManager.TripData mTripData;
	TripManager.TripDay mTripDay;
	/**
	 * Kept in row order of mList, so a clicked position indexes straight into this list.
	 */
	private ArrayList<TripPOIData> mShownPOIs = new ArrayList<TripPOIData>();

	private TextSelector mDaySelector;
	private String[] mDayArray;
	/**
	 * Zero-based selected day. The day number matched against entries is mIndex + 1.
	 */
	private int mIndex = 0;
	
	/**
	 * True until the first onEnter after setTripData. It gates the XML read and the building of
	 * the day labels.
	 */
	private boolean bRefresh = true;
	
	@Override
	protected void init() {
		
		mTxtTitleHint = (TextView) view.findViewById(R.id.trip_hint);
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mTxtCount = (TextView) view.findViewById(R.id.poi_list_index_count);
		mTxtTitle = (TextView) view.findViewById(R.id.label_name);
		mList = (ListBox) view.findViewById(R.id.list);
		mDaySelector = (TextSelector) view.findViewById(R.id.selector_days);
		mArray = new ArrayList<ListItem>();
		mList.initListData(mArray);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.info_trip_all_list);
			}
		});
		
		mDaySelector.setTextSelectorEventListener(new TextSelector.TextSelectorEventListener() {

			@Override
			public void onTextLeftClick() {
				
			}

			@Override
			public void onTextRightClick() {
				
			}

			@Override
			public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
				// Refills only when the new value is not null and differs from the previous one.
				if (newValue != null && !originalValue.equals(newValue)) {
					mIndex = index;
					refreshSelectedDay(mIndex);
				}
			}
		});
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
				// Rows and mShownPOIs are filled together in refreshSelectedDay, so position picks
				// the matching point.
				TripPOIData poiData = mShownPOIs.get(position);
				UIPOIInfo ctrl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
				POIInfo poiInfo = new POIInfo();
				poiInfo.poiTitle = activity.getResources().getString(R.string.info_poi_info);
				poiInfo.poiDetailInfoType = 6;
				ctrl.setTripNoteData(poiData.mNotes);
				poiInfo.subBranch = "";
				poiInfo.poiType = 11;
				
				SPOIData spoi = new SPOIData();
				spoi.address = poiData.location;
				spoi.Name = poiData.poiName;
				// The raw coordinates are cast to int here, while the distance call in
				// refreshSelectedDay passes them divided by 1000000.
				spoi.Lon = (int) poiData.lon;
				spoi.Lat = (int) poiData.lat;
				spoi.tel = poiData.phoneNumber;
				spoi.SubBranch = "";
				
				ctrl.setPOIInfo(poiInfo);
				ctrl.setSPOIData(spoi);
				ctrl.setUKCode(poiData.bufferString);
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
		
		if (bRefresh) {
			bRefresh = false;
			// Reads mTripData, so setTripData must have been called before the first entry.
			TripManager.readXML(activity, mTripData.userId, mTripData.tripDetail);
			mTripData.mTripDayLists = TripManager.getTripDayList();
			// One selector entry per day, up to the index of the last day
			mDayArray = new String[(mTripData.mTripDayLists.get(mTripData.mTripDayLists.size() - 1)).mIndex];
			for (int i = 0; i < mTripData.mTripDayLists.get(mTripData.mTripDayLists.size() - 1).mIndex; i++)
				mDayArray[i] = new String("第" + switchChineseDigital(i + 1) + "天");
		}
		initSelectedDay();
	}
	
	/**
	 * Sets the title, then loads the labels, selects mIndex and fills the list. With an empty day
	 * list, only the title changes.
	 */
	void initSelectedDay() {
		if (mTripData != null && mTxtTitle != null) {
			mTxtTitle.setText(mTripData.planName);
			if (mTripData.mTripDayLists.size() != 0) {
				mDaySelector.setStringList(mDayArray, false);
				mDaySelector.setTextContent(mIndex);
				refreshSelectedDay(mIndex);
			}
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
	 * Rebuilds the rows and mShownPOIs for day index + 1, so index 0 keeps entries whose mIndex is
	 * 1. New lists are created, and the old row list is not reused.
	 */
	void refreshSelectedDay(int index) {
		mArray.clear();
		mArray = new ArrayList<ListItem>();
		mShownPOIs = new ArrayList<TripPOIData>();
		int day = index + 1;
		for (int i = 0; i < mTripData.mTripDayLists.size(); i++ ) {
			// Every entry that matches the day is walked. mTripDay ends as the last match.
			if (mTripData.mTripDayLists.get(i).mIndex == day)
				mTripDay = mTripData.mTripDayLists.get(i);
			else
				continue;
			for (TripPOIData poiData : mTripDay.mPOILists) {
				// Points with a zero lon or lat get no row and no entry in mShownPOIs.
				if (poiData.lon != 0 && poiData.lat != 0) {
					// Both coordinates are divided by 1000000 before the distance lookup. The
					// returned string is shown beside a fixed unit label.
					String dist = KwnEngine.getDistByXY((float)poiData.lon / 1000000f, (float)poiData.lat / 1000000f, 2);
					Bitmap mBmp;
					// An empty note selects the normal icon, and any other note selects the notes
					// icon.
					if (poiData.mNotes.equals(""))
						mBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_small_trip_point_normal);
					else
						mBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_small_trip_point_notes);
					String address;
					if (poiData.lon != 0 && poiData.lat != 0) {
						address = KwnEngine.GetCityTownNameFromPosition((int)poiData.lon, (int)poiData.lat);
						// When the lookup returns only a comma, the stored location text is shown
						// instead.
						if (address.equals(","))
							address = poiData.location;
					} else {
						address = poiData.location;
					}
					mArray.add(new ListItem(mBmp, poiData.poiName, address, dist, "公里"));
					mShownPOIs.add(poiData);
				}
			}
		}
		// With rows, the list and count are shown and the hint is hidden. With none, the hint is
		// shown alone.
		if (mArray != null && mArray.size() > 0) {
			mList.setVisibility(View.VISIBLE);
			mTxtCount.setVisibility(View.VISIBLE);
			mTxtTitleHint.setVisibility(View.GONE);
			mList.refreshListData(mArray);
		} else {
			mList.setVisibility(View.GONE);
			mTxtCount.setVisibility(View.GONE);
			mTxtTitleHint.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		Log.i("NaviKing", new StringBuilder(toString()).append(".onKeyPressed(), keyCode = ").append(keyCode).toString());

		boolean consumed = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				consumed = true;
				
				CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
				
				// The back key acts like the back button only when that button is shown and
				// enabled. The key is consumed either way.
				if (btnBack.isShown() && !btnBack.isDisabled()) {
					View.OnClickListener ClickListener = btnBack.getOnClickListener();
					if (ClickListener != null) {
						ClickListener.onClick(btnBack);
					}
				}
				
				break;
		}
		
		return consumed ? consumed : super.onKeyPressed(keyCode, event);
	}
	
	/**
	 * Resets to the first day and forces the next onEnter to reread the trip.
	 */
	public void setTripData(TripManager.TripData tripData){
		bRefresh = true;
		mIndex = 0;
		mTripData = tripData;
	}
	
	/**
	 * Maps 1 through 7 to a fixed string each. Any other number returns the same string as 1.
	 */
	public String switchChineseDigital(int num) {
		String mChinNum="一";
		switch (num) {
			case 1:
				mChinNum = "一";
				break;
			case 2:
				mChinNum = "二";
				break;
			case 3:
				mChinNum = "三";
				break;
			case 4:
				mChinNum = "四";
				break;
			case 5:
				mChinNum = "五";
				break;
			case 6:
				mChinNum = "六";
				break;
			case 7:
				mChinNum = "七";
				break;
		}
		return mChinNum;
	}

}
