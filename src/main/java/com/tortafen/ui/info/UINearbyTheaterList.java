/*
 * Lists up to 70 film theaters near the current position, found through the native POI engine, and
 * opens the POI detail screen for a tapped row. refreshList queries the engine only while
 * nearKwnBranchTheatersArray is null and builds rows only while mArrayList is null, so repeated
 * entries redraw cached data. needRefresh() clears both caches, so the next onEnter searches
 * again. Each row's id tag carries the branch UB code that the click handler uses to fetch the
 * branch.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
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
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.CityTownManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UINearbyTheaterList extends UIControl {

	private static final String TAG = "UINearbyTheaterList";

	private ArrayList<ListItem> mArrayList;
	private boolean needRefresh = true;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private POIInfo mPOIInfo;
	/**
	 * Cached search results; null means the next refreshList queries the engine again.
	 */
	KwnBranch[] nearKwnBranchTheatersArray;

	private ListBox mListList;

	@Override
	protected void init() {
		Log.v(TAG, " init ");
		needRefresh = true;

		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		this.mListList = (ListBox) view
				.findViewById(R.id.nearby_theater_list_list);
		mListList.initListData(new ArrayList<ListItem>());
		
		// Template passed along with the clicked branch; its icon is replaced by the tapped row's
		// icon on each click.
		mPOIInfo = new POIInfo() {
			{
				poiType = 2;
				poiDetailInfoType = 2;
				poiTitle = activity.getResources().getString(
						R.string.theater_poi_title);
				subBranch = activity.getResources().getString(
						R.string.theater_type_film);
			}
		};

		mListList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {

				ListItem item = (ListItem) arg0.getItemAtPosition(position);
				KwnBranch mKwnBranchData = KwnEngine
						.GetPOIBranchByUbcode(item.getIdTag());

				if (mKwnBranchData != null) {
					UIPlayingFilmList list = (UIPlayingFilmList) SceneManager
							.getController(R.layout.info_playing_film_list);
					UIPOIInfo poi = (UIPOIInfo) SceneManager
							.getController(R.layout.info_poi_info);
					// Null phone and address become empty strings before the branch goes to the
					// detail screens.
					mKwnBranchData.phone = (mKwnBranchData.phone == null) ? ""
							: mKwnBranchData.phone;
					mKwnBranchData.address = (mKwnBranchData.address == null) ? ""
							: mKwnBranchData.address;

					list.setUKCode(mKwnBranchData.ubcode);
					poi.setUKCode(mKwnBranchData.ubcode);
					mPOIInfo.poiIcon = item.getEngineBmp();
					poi.setKwnBranchData(mKwnBranchData, mPOIInfo);
					SceneManager.setUIView(R.layout.info_poi_info);

				}
			}
		});
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		if (needRefresh) {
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

	/**
	 * Besides setting the flag, drops both caches so that onEnter rebuilds from a new search
	 * instead of redrawing the old rows.
	 */
	public void needRefresh() {
		needRefresh = true;
		nearKwnBranchTheatersArray = null;
		mArrayList = null;
	}

	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			returnToPrevious();
		}
	};

	private void refreshList() {

		new CategoryMappingHelper();
		final String CATEID_MOVIE = "1104";

		String filterString = CATEID_MOVIE;

		KwnEngine.engineInit();
		KwnEngine.poiClearBranches();

		int PoiReternCount = 0;
		int poiListCount = 70;

		// Coordinates go in as integers in millionths of a degree, and the returned count sizes
		// the array exactly.
		if (nearKwnBranchTheatersArray == null) {
			// theater list
			PoiReternCount = KwnEngine.poiFindBranches(
					"",
					true,
					0,
					filterString,
					(int) (LocationEngine.currPos.Lon * 1E06),
					(int) (LocationEngine.currPos.Lat * 1E06),
					50000,
					70,
					0);
			
			nearKwnBranchTheatersArray = new KwnBranch[PoiReternCount];
			if (PoiReternCount > 0) {
				for (int i = 0; i < PoiReternCount; i++) {
					nearKwnBranchTheatersArray[i] = KwnEngine.poiGetNthBranch(i);
				}
			}
		}

		// Sorted on every call, even when the cached array is reused.
		java.util.Arrays.sort(nearKwnBranchTheatersArray);

		if (mArrayList == null) {
			mArrayList = new ArrayList<ListItem>();

			// icons cached by category code
			Map<String, Bitmap> BmpArray = new HashMap<String, Bitmap>();
			
			for (int i = 0; i < nearKwnBranchTheatersArray.length
					&& i < poiListCount; i++) {
				String name = nearKwnBranchTheatersArray[i].getFullName();
				// Unlike the value shown, the undivided distance stays in the branch and chooses
				// the precision below.
				float dist = (float) nearKwnBranchTheatersArray[i].distance / 1000f;
				NumberFormat nf = NumberFormat.getInstance();
				String area = CityTownManager.GetCityTownName(nearKwnBranchTheatersArray[i].citycode, ",");
				
				// The raw value picks the precision; e.g. 123456 is shown as 123.5, while 2500 is
				// shown as 2.50.
				if (nearKwnBranchTheatersArray[i].distance >= 100000) {
					nf.setMaximumFractionDigits(1);
					nf.setMinimumFractionDigits(1);
				} else {
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);
				}

				Bitmap listIcon = null;

				// Icons are cached per category code during one build, so the engine is asked once
				// for each distinct category.
				if (BmpArray.containsKey(Integer.toString(nearKwnBranchTheatersArray[i].category))) {
					listIcon = BmpArray.get(Integer.toString(nearKwnBranchTheatersArray[i].category));
					
				} else {
					listIcon = KwnEngine.getEngineBmp(Integer
							.toString(nearKwnBranchTheatersArray[i].category));
					BmpArray.put(Integer
							.toString(nearKwnBranchTheatersArray[i].category),
							listIcon);
				}

				ListItem item = new ListItem(listIcon, name, area, nf.format(dist), "公里");
				
				item.setIdTag(nearKwnBranchTheatersArray[i].ubcode);
				mArrayList.add(item);
			}
		}

		this.mListList.refreshListData(mArrayList);
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		boolean ret = false;
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = "
				+ keyCode);

		// Back is always consumed, and it fires the back button's listener only when that button
		// is shown and enabled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}

			ret = true;
		} else {
			ret = super.onKeyPressed(keyCode, event);
		}

		return ret;
	}
}
