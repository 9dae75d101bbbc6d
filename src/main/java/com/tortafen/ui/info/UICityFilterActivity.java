/*
 * Lets the user pick a first-level admin area from AdminAreaCache. The user either finishes at
 * once with the whole-country entry or goes down to a town picker. The town picker's answer is
 * passed back to the caller under the same three extras.
 */
package com.tortafen.ui.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortafen.utility.AdminAreaCache;

public class UICityFilterActivity extends CityFilterActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupAdapter();
    }

    @Override
    public void onCityPicked(View view, int position, long id) {
		// the first entry stands for the whole country
		boolean isAllCountrySelected = (position == 0 ? true : false);
		// Position 0 finishes with the cache's first admin1 name as both the result and the city
		// name, with city index -1. Any other position, for example 3, opens the town picker for
		// city 3.
		if (isAllCountrySelected) finishWithDefault();
		else openTownFilter(position);
    }

	private void openTownFilter(int position) {
		Intent intent = new Intent(this, UiCityTownFilterActivity.class);
		intent.putExtra("CityIndexForSelectedTown", position);
		intent.putExtra("CityName", getCityNames()[position]);
		startActivityForResult(intent, 998);
	}

	public void finishWithDefault() {
		String unlimited = AdminAreaCache.getFirstAdmin1Name();
		finishWithResult(unlimited, -1, unlimited);
	}

	@Override @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 998: {
				// Only a successful town pick finishes this screen; a cancel leaves the list open
				// for another choice.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					String townName = extras.getString("ResultName");
					String cityName = extras.getString("CityName");
					int cityIndex = extras.getInt("ResultCityIdx");
					finishWithResult(townName, cityIndex, cityName);
				}
				break;
			}
		}
	}

	public void finishWithResult(String resultName, int cityIndex, String cityName) {
		Intent result = new Intent();
		result.putExtra("ResultName", resultName);
		result.putExtra("ResultCityIdx", cityIndex);
		result.putExtra("CityName", cityName);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
    public String[] getCityNames() {
		// Makes sure the cache is loaded before names are read; openTownFilter takes the name at a
		// position from this same array.
		AdminAreaCache.loadAdminAreas(this);
        return AdminAreaCache.getAdmin1Names();
    }

    @Override
    boolean allowsMultiSelect() { return true; }
}
