/*
 * A POI info screen that runs the parent's loading, header, extras, blur, async info load and
 * favourite-title steps in a fixed order, with menu flag 32.
 */
package com.tortafen.ui.info;

import android.os.Bundle;

import com.tortafen.naviking.std.R;

public class UIInfoWebPoiInfo extends UIInfoPOIInfo{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadNdbResult();
		addMenuFlag(32);
		fillHeader();
		onSetupExtras();
		setupBackgroundBlur();
		loadPoiInfoAsync();
		onInitComplete();
		updateFavTitle();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.info_poi_info;
	}
}
