/*
 * Reuses CityFilterActivity to show a grid of second-level POI kinds under kind1Code. Names come
 * from NdbSearch.getChildKinds. Picking one records an analytics event and opens kind results
 * around projectLat and projectLon. The grid has 2 columns when the camera fixed view setting is
 * on, else 3.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortafen.model.category.PoiCategory;
import com.tortafen.navi.NdbSearch;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.NaviSettings;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_KIND_INFO;

public class UiInfoAroundAllSubCate extends CityFilterActivity {

	ArrayList<NDB_KIND_INFO> kindList;
	
	int projectLat = -1, projectLon = -1;
	int kind1Code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupAdapter();
	}
	
	@Override
	public String[] getCityNames() {
		
		// kindList is refilled on each call and onCityPicked indexes into it, so a picked position
		// matches the name shown at that position.
		kindList = NdbSearch.getChildKinds(kind1Code);
		String[] kindNames = new String[kindList.size()];
		for (int i = 0; i < kindList.size(); i++) {
			kindNames[i] = kindList.get(i).kind2_name;
		}
		return kindNames;
	}

	@Override
	public void onCityPicked(View view, int position, long id) {
	
		// The picked kind's kind2_name is used both as the event label and as the result screen
		// title.
		NDB_KIND_INFO kind = kindList.get(position);
		String title = kind.kind2_name;
		
		PoiCategory category = new PoiCategory(kind);
		trackEvent(getString(R.string.ga_category_around), R.string.ga211_action_around_click_more, title);
		startActivity(UIInfoSearchKindResult.KindResultIntents.newIntent(this, category, title, projectLat, projectLon));
		
	}

	@Override
	int getColumnCount() {
		// For example, with the camera fixed view shown the grid uses 2 columns; otherwise it uses
		// 3.
		return (NaviSettings.isShowCameraFixedView()) ? 2 : 3;
	}
	
	@Override
	public String getPageName() {
		return getString(R.string.ga_page_view_around_all);
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {

		if (savedInstanceState == null) return;
		
		// Missing coordinates restore as -1 and a missing kind1Code as 0, the same values used
		// when there is no bundle at all.
		projectLat = savedInstanceState.getInt("mProjectLat", -1);
		projectLon = savedInstanceState.getInt("mProjectLon", -1);
		kind1Code = savedInstanceState.getInt("kind1Code", 0);
	}
	
	public static Intent newIntent(Activity context, int projectLat, int projectLon, int kind1Code) {
		Intent intent = new Intent(context, UiInfoAroundAllSubCate.class);
		intent.putExtra("kind1Code", kind1Code);
		intent.putExtra("mProjectLat", projectLat);
		intent.putExtra("mProjectLon", projectLon);
		
		return intent;
	}
}
