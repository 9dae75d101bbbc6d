package com.tortafen.ui;

import android.widget.TextView;

import com.tortafen.model.FavoriteItem;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.ui.info.BaseMapActivity;

/**
 * The map page of one place, opened by the info pages' IntentFactory intents: a mark on the place,
 * its name, and the goto and favorite buttons of BasePoiInfoActivity.
 */
public class UIMap extends BaseMapActivity {

	@Override
	public int getLayoutId() {
		return R.layout.ui_map;
	}

	@Override
	public void onMapResumed() {
		int[] position = getMapCoordinates();
		EvvovoApi.Map.pauseMoveCenter();
		EvvovoApi.Map.clearSearchMark();
		EvvovoApi.Map.addSearchMark(position[0], position[1], 0, false);
		EvvovoApi.Map.zoomAllSearchMark();
		((TextView) findViewById(R.id.poi_name)).setText(getFavoriteName());
	}

	@Override
	protected void onMapTouchDown() {
	}

	@Override
	public String getShareTitle() {
		return getFavoriteName();
	}

	@Override
	public String getShareText() {
		return getAddressText();
	}

	@Override
	public String getPoiId() {
		return getUbCode();
	}

	@Override
	public FavoriteItem getTargetInfo() {
		return new FavoriteItem(getFavoriteName(), getDisplayPosition(), getAddressText(), dataDisplayType);
	}
}
