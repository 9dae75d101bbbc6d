/*
 * Opens a browser page for service-area parking and adds an info action that opens a fixed point
 * of interest in the POI detail page. createIntent packs the title and URL extras for the page,
 * and setupMenu replaces the options menu with that single action.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.tortafen.naviking.std.R;

public class UiServiceAreaParkingInfo extends UIBrowser {

	final int serviceAreaInfoMenuId = 9999;

	public static Intent createIntent(Context context, String pageTitle, String url) {
		Intent intent = new Intent(context, UiServiceAreaParkingInfo.class);
		intent.putExtra("page_title_name", pageTitle);
		intent.putExtra("BrowserUrl", url);
		return intent;
	}

	@Override
	public void setupMenu() {
		optionsMenu.clear();
		optionsMenu.add(0, serviceAreaInfoMenuId, 0, R.string.acton_bar_item_service_area_info)
				.setIcon(R.drawable.head_icon_info)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		if (item.getItemId() == serviceAreaInfoMenuId) {
			openServiceAreaPoi();
		}

		return true;
	}

	/**
	 * Logs an analytics event before opening the POI page, which is looked up by a fixed name.
	 */
	private void openServiceAreaPoi() {
		sendGaEvent(R.string.ga_category_service_area, R.string.ga_event_service_area_web_action_view_poi);
		Intent intent = BasePoiInfoActivity.IntentFactory.createNdbIntentByName(this, UIInfoPOIInfo.class, "BRJX9Q");
		startActivity(intent);
	}

	@Override
	public String getPageName() {
		return getString(R.string.ga_page_name_service_area);
	}
}
