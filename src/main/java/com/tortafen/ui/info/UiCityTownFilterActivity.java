/*
 * Second-level picker in the city filter flow. It lists the admin2 names of the city at cityIndex
 * from AdminAreaCache. Position 0 selects the whole city; any other position selects that town.
 * The result carries a two-line name, the admin index and the incoming city name.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.AdminAreaCache;

import kr.co.evvovo.engine.struct.NDB_ADMIN_INFO;

public class UiCityTownFilterActivity extends CityFilterActivity {
	
	String cityName;
	int cityIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupAdapter();
	}

	@Override
	public String[] getCityNames() {
		
		// Loads the admin area cache before reading names for cityIndex.
		AdminAreaCache.loadAdminAreas(this);
		return AdminAreaCache.getAdmin2Names(cityIndex);
	}
	
	@Override
	public void onCityPicked(View view, int position, long id) {
		// Position 0 is treated as the whole-city row; other positions go unchanged to
		// AdminAreaCache.getAdminInfo.
		boolean isWholeCity = (position == 0);
		if (isWholeCity) {
			selectWholeCity();
		} else {
			selectTown(position);	
		}		
	}
	
	public void selectWholeCity() {

		NDB_ADMIN_INFO admin1 = AdminAreaCache.getAdmin1Info(cityIndex);
		// The label is the city name, a newline, then the all-of-zone text.
		String name = admin1.admin1_name + "\n" + getString(R.string.all_of_zone);
		finishWithResult(name, admin1.admin_idx);
	}
	
	public void selectTown(int position) {

		NDB_ADMIN_INFO info = AdminAreaCache.getAdminInfo(cityIndex, position);
		String name = info.admin1_name + "\n" + info.admin2_name;
		finishWithResult(name, info.admin_idx);
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {

		// Without a bundle, cityName stays null and cityIndex stays 0.
		if (savedInstanceState == null) return;
		
		cityName = savedInstanceState.getString("CityName");
		cityIndex = savedInstanceState.getInt("CityIndexForSelectedTown");
	}
	
	public void finishWithResult(String name, int idx) {
		Intent returnData = new Intent();
		returnData.putExtra("ResultName", name);
		returnData.putExtra("ResultCityIdx", idx);
		// The incoming city name is echoed back so the caller receives it alongside the pick.
		returnData.putExtra("CityName", cityName);
		setResult(Activity.RESULT_OK, returnData);
		finish();
	}
}
