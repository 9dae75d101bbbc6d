/*
 * Lists the used POI categories from NdbSearch in the CityFilterActivity list. A pick opens the
 * sub-category screen for that category around the position passed in through newIntent.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortafen.navi.NdbSearch;
import com.tortafen.naviking.std.R;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_KIND_INFO;

public class UIInfoAroundAll extends CityFilterActivity{

	/**
	 * Fetched once per instance; getCityNames and onCityPicked both index this list, so list
	 * positions map directly to entries.
	 */
	final ArrayList<NDB_KIND_INFO> kindInfoList = NdbSearch.getUsedKinds();

	/**
	 * Project coordinates from the intent; -1 when a key is absent or no bundle is given.
	 */
	int lat = -1;
	int lon = -1;
	
   	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupAdapter();
    }
    
	@Override
	public String getPageName()
	{
		return getString(R.string.ga_page_view_around_all);
	}

	@Override
	public void readIntentExtras(Bundle savedInstanceState)
	{
		if (savedInstanceState == null) {
			return;
		}

		lat = savedInstanceState.getInt("mProjectLat", -1);
		lon = savedInstanceState.getInt("mProjectLon", -1);
	}

	public static Intent newIntent(Activity activity, int projectLat, int projectLon)
	{
		Intent intent = new Intent(activity, UIInfoAroundAll.class);
		intent.putExtra("mProjectLat", projectLat);
		intent.putExtra("mProjectLon", projectLon);
		return intent;
	}


	@Override
	public void onCityPicked(View view, int position, long id) {
		// Tracks the click with the category name, then passes the category's kind code and the
		// stored coordinates on.
		NDB_KIND_INFO info = kindInfoList.get(position);

		int kind_code = info.kind_code;

		trackEvent(getString(R.string.ga_category_around), R.string.ga211_action_around_click_more,  info.kind1_name);
		startActivity(UiInfoAroundAllSubCate.newIntent(this, lat, lon,kind_code));
	}

	@Override
	public String[] getCityNames() {
		String[] innerCategoryNameList = new String[kindInfoList.size()];
		for (int i = 0; i < kindInfoList.size(); ++i) {
			innerCategoryNameList[i] = kindInfoList.get(i).kind1_name;
		}

		return innerCategoryNameList;
	}

	@Override
	boolean allowsMultiSelect() { return true; }
}
