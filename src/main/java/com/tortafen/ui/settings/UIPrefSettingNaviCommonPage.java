/*
 * Activity page that shows one of nine navigation hints, chosen by the "layout_id" extra, with an
 * example image, a description and a single switch. initExtras passes the extra to applyHintType,
 * which fills the title, image and text resource fields and the preference key. onCreate then
 * shows the image and text, syncSwitchStates loads the switch from that key, and the switch
 * listener stores changes under it. onSharedPreferenceChanged forwards several hint keys to
 * SettingEngine and, after any change, also pushes the road-sign and lane-info flags.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.navi.SettingEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.utility.AnalyticsHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.SettingsSwitchWidget;

public class UIPrefSettingNaviCommonPage extends BaseSettingsActivity {

	protected SettingsSwitchWidget hintSwitch;
	protected ImageView hintIcon;
	protected TextView hintDesc;
	protected int hintIconRes;
	/**
	 * Drawable and string resource IDs chosen by applyHintType and shown by applyHintContent; they
	 * stay 0 when no known type was given.
	 */
	protected int hintDescRes;

	protected TextView warningInfo;
	protected String hintTitle;
	/**
	 * Preference key the switch reads in syncSwitchStates and writes in its listener; it is set
	 * per hint type and stays null until applyHintType matches one.
	 */
	protected String prefKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// applyHintContent reads hintIconRes and hintDescRes, so it needs initExtras to have
		// already set them from the extra.
		applyHintContent();
	}

	@Override
	public void initViews() {
		this.hintSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_navi_hint);

		this.hintIcon = (ImageView) findViewById(R.id.navi_hint_icon);
		this.hintDesc = (TextView) findViewById(R.id.navi_hint_desc);
		this.warningInfo = (TextView) findViewById(R.id.navi_hint_warning_info);
	}

	@Override
	public String getPageTitle() {
		return hintTitle;
	}

	@Override
	public void initExtras(Bundle extras) {
		if (extras == null) {
			return;
		}

		// extras.get followed by toString accepts an extra of any type and compares it by its
		// string form; a missing extra leaves every hint field at its default.
		Object obj = extras.get("layout_id");
		if (obj != null) {
			applyHintType(obj.toString());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// Up opens the hint list page with FLAG_ACTIVITY_CLEAR_TOP, returning to an existing
			// instance of it in the task rather than stacking a new one.
			Intent i = new Intent(this, UIPrefSettingNaviHint.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void syncSwitchStates() {

		// A missing stored value shows the switch as on.
		this.hintSwitch.setChecked(NaviSettings.settingsPrefs.getBoolean(prefKey, true));
	}

	private void applyHintContent() {

		hintIcon.setImageResource(hintIconRes);
		hintDesc.setText(getString(hintDescRes));
	}

	private void applyHintType(String extraValue) {

		// The warning line is hidden first, and only the CCTV branch shows it again.
		warningInfo.setVisibility(View.GONE);

		// Each branch sets the literal title used by getPageTitle, the icon, the description, the
		// preference key and the action-bar title; only TMCInfo and CCTV also retitle the switch,
		// and an unmatched value sets none of these.
		if (extraValue.equals("TMCInfo")) {
			hintSwitch
					.setTitle(getString(R.string.remind_view_and_voice));
			hintTitle = "路況即時通";
			hintIconRes = R.drawable.demo_tmc;
			hintDescRes = R.string.tv_tmc_info_explain;
			prefKey = "showTMCView";

			setTitle(getString(R.string.ui_name_tmc_info));

		} else if (extraValue.equals("CCTV")) {
			hintSwitch
					.setTitle(getString(R.string.remind_view_and_voice));
			hintTitle = "即時影像";
			hintIconRes = R.drawable.demo_cctv;
			hintDescRes = R.string.tv_cctv_info_explain;
			warningInfo.setVisibility(View.VISIBLE);
			prefKey = "showCCTVView";

			setTitle(getString(R.string.ui_name_cctv));

		} else if (extraValue.equals("ComplexRoadSim")) {
			hintTitle = "複雜路口擬真頁";
			hintIconRes = R.drawable.demo_jv;
			hintDescRes = R.string.tv_sim_explain;
			prefKey = "showComplexSimView";

			setTitle(getString(R.string.ui_name_road_simulator));

		} else if (extraValue.equals("ComplexRoadZoomIn")) {
			hintTitle = "路口放大指示";
			hintIconRes = R.drawable.demo_cross;
			hintDescRes = R.string.tv_zoon_in_explain;
			prefKey = "showComplexRoadView";

			setTitle(getString(R.string.ui_name_road_zoom_in));

		} else if (extraValue.equals("RoadDirection")) {
			hintTitle = "路口看板";
			hintIconRes = R.drawable.demo_exit;
			hintDescRes = R.string.tv_road_derection_explain;
			prefKey = "showRoadDirectionView";

			setTitle(getString(R.string.ui_name_destination_board));

		} else if (extraValue.equals("MutilRoadDirection")) {
			hintTitle = "多車道指引";
			hintIconRes = R.drawable.demo_lanes;
			hintDescRes = R.string.tv_multi_road_explain;
			prefKey = "showMultiRoadDirectionView";

			setTitle(getString(R.string.ui_name_mutil_road_direction));

		} else if (extraValue.equals("NationalFreeway")) {
			hintTitle = "國道沿途設施";
			hintIconRes = R.drawable.demo_highway;
			hintDescRes = R.string.national_building_hint;
			prefKey = "showNationalBuildingView";

			setTitle(getString(R.string.ui_name_national_building));

		} else if (extraValue.equals("DestinationDirection")) {
			hintTitle = "目的地方向指引線";
			hintIconRes = R.drawable.demo_line;
			hintDescRes = R.string.tv_destination_explain;
			prefKey = "destinationLineView";

			setTitle(getString(R.string.ui_name_destinatil_guide_line));

		} else if (extraValue.equals("RouteTraffic")) {
			hintTitle = "導航線路況顯示";
			hintIconRes = R.drawable.demo_navigationline;
			hintDescRes = R.string.tv_route_traffic_explain;
			prefKey = "showRouteTraffic";

			setTitle(getString(R.string.ui_navi_guide_line_with_tmc));
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		// setExtInfo gets a different first argument per key (0, 1 or 2) with 0 as the second;
		// showCCTVView has no branch in this chain.
		if (key.equals("showComplexSimView")) {

			SettingEngine.setExtInfo(0, 0, NaviSettings.isShowComplexSimView());

		} else if (key.equals("showComplexRoadView")) {

			SettingEngine.setExtInfo(1, 0, NaviSettings.isShowComplexRoadView());

		} else if (key.equals("showTMCView")) {

			SettingEngine.setExtInfo(2, 0, NaviSettings.isShowTmcView());

		} else if (key.equals("showNationalBuildingView")) {

			SettingEngine.HighwayBuilding.setHighwayBuilding(NaviSettings
					.isShowNationalBuildingView());

		} else if (key.equals("destinationLineView")) {

			SettingEngine.GuideLine.setDrawGuideLine(NaviSettings
					.isDestinationLineView());
			
		} else if (key.equals("showRouteTraffic")) {
			
			// Saves the route-traffic flag through SettingEngine.TrafficView, then logs an
			// analytics event whose label is the on or off string.
			boolean isChecked = NaviSettings.isShowRouteTraffic();
			SettingEngine.TrafficView.saveRouteTraffic(this, isChecked);
			
			String labelString = getString(R.string.ga_label_set_route_traffic_on);
			if (!isChecked) {
				labelString = getString(R.string.ga_label_set_route_traffic_off);
			}
			
			AnalyticsHelper.logAnalyticsEvent(this, getString(R.string.ga_category_remind_hint_while_navi), 
					getString(R.string.ga_action_click_route_traffic), labelString);
			
			
		}

		// Runs after every preference change on this page, whatever the key, and passes the
		// stored road-direction and multi-lane values (a missing value counts as on).
		SettingEngine.setUsingRoadSign(NaviSettings.settingsPrefs.getBoolean("showRoadDirectionView", true));
		SettingEngine.setShowLaneInfo(NaviSettings.settingsPrefs.getBoolean("showMultiRoadDirectionView", true));
	}

	@Override
	public void bindListeners() {
		this.hintSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Stores under whichever prefKey applyHintType chose, so this one listener serves
				// all hint types.
				NaviSettings.putSettingBoolean(prefKey, isChecked);
			}
		});

	}

	@Override
	public int getLayoutId() {
		// All hint types share this layout and differ only by the fields applyHintType sets.
		return R.layout.activity_navi_hint_common_page;
	}
}
