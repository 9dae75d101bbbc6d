/*
 * Runs the navigation hint menu, with one button per hint kind. Each button shows its current
 * on/off state as a summary and, when clicked, opens that hint's own settings page. onCreate shows
 * or hides the route traffic entry according to AuthPolicy and loads the status strings; onResume
 * then calls refresh, which reads NaviSettings and writes every summary. The camera entry opens
 * UIPrefSettingNaviForCamera, the speed limit entry opens UIPrefSettingNaviForSpeedLimit, and the
 * other seven open UIPrefSettingNaviCommonPage, each with a distinct string key. The up button
 * just finishes the activity.
 */
package com.tortafen.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.auther.AuthPolicy;
import com.tortafen.widget.SettingsButtonWidget;

public class UIPrefSettingNaviHint extends BaseSettingsActivity {

	SettingsButtonWidget tmcButton;
	SettingsButtonWidget cctvButton;
	SettingsButtonWidget routeTrafficButton;
	SettingsButtonWidget complexButton;
	SettingsButtonWidget zoomInButton;
	SettingsButtonWidget cameraAlertButton;
	SettingsButtonWidget speedLimitButton;
	SettingsButtonWidget nationalBuildButton;
	SettingsButtonWidget destinationButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both steps need bindViews to have run in super.onCreate. loadStatusTexts must finish
		// before refresh uses the strings; onResume, which calls refresh, comes after onCreate in
		// the lifecycle.
		updateRouteTrafficVisibility();
		loadStatusTexts();
	}

	@Override
	public String getPageTitle() {
		return getString(R.string.ga_page_view_pref_navi_hint_setting);
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * Localized status labels, loaded once; refresh and statusText choose between them.
	 */
	private String openText, closeText;
	private String allOpenText, partOpenText;

	void loadStatusTexts() {
		openText = getString(R.string.status_open);
		closeText = getString(R.string.status_close);
		allOpenText = getString(R.string.status_all_open);
		partOpenText = getString(R.string.status_part_open);
	}

	@Override
	public void bindViews() {
		tmcButton = (SettingsButtonWidget) findViewById(R.id.btn_tmc);
		cctvButton = (SettingsButtonWidget) findViewById(R.id.btn_cctv);
		routeTrafficButton = (SettingsButtonWidget) findViewById(R.id.btn_route_traffic);
		complexButton = (SettingsButtonWidget) findViewById(R.id.btn_complex);
		zoomInButton = (SettingsButtonWidget) findViewById(R.id.btn_zoomin);
		cameraAlertButton = (SettingsButtonWidget) findViewById(R.id.btn_camera_alert);
		speedLimitButton = (SettingsButtonWidget) findViewById(R.id.btn_speed_limit);
		nationalBuildButton = (SettingsButtonWidget) findViewById(R.id.btn_national_build);
		destinationButton = (SettingsButtonWidget) findViewById(R.id.btn_destination);
	}

	@Override
	public void handleBundle(Bundle savedInstanceState) {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_navi_hint;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// finish simply returns to whatever launched this page; the camera page instead
				// restarts this page with CLEAR_TOP.
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void refresh() {

		boolean isShowTmc = NaviSettings.isShowTmcView();
		tmcButton.setSummary(isShowTmc ? openText : closeText);

		boolean isShowCctv = NaviSettings.isShowCctvView();
		cctvButton.setSummary(statusText(isShowCctv));

		boolean isShowRouteTraffic = NaviSettings.isShowRouteTraffic();
		routeTrafficButton.setSummary(statusText(isShowRouteTraffic));

		boolean isShowComplex = NaviSettings.isShowComplexSimView();
		complexButton.setSummary(statusText(isShowComplex));

		boolean isShowZoomIn = NaviSettings.isShowComplexRoadView();
		zoomInButton.setSummary(statusText(isShowZoomIn));

		// The five camera flags give three outcomes: all true shows allOpenText, all false shows
		// closeText, and any mix shows partOpenText. For example, fixed and mobile on with the
		// other three off shows partOpenText.
		if (NaviSettings.isShowCameraFixedView() && NaviSettings.isShowCameraMobileView() && NaviSettings.isShowCameraDistanceView()
			&& NaviSettings.isShowCameraRedLightFailingView() && NaviSettings.isShowCameraSectionView()) {
			cameraAlertButton.setSummary(allOpenText);
		} else if (!NaviSettings.isShowCameraFixedView() && !NaviSettings.isShowCameraMobileView() && !NaviSettings.isShowCameraDistanceView()
			&& !NaviSettings.isShowCameraRedLightFailingView() && !NaviSettings.isShowCameraSectionView()) {
			cameraAlertButton.setSummary(statusText(false));
		} else {
			cameraAlertButton.setSummary(partOpenText);
		}

		// Any ring type other than 0 counts as open, so 1 and 2 both show openText.
		int roadLimitRingType = NaviSettings.getShowRoadLimitRingType();
		speedLimitButton.setSummary(roadLimitRingType == 0 ? closeText : openText);

		boolean isShowNationalBuild = NaviSettings.isShowNationalBuildingView();
		nationalBuildButton.setSummary(isShowNationalBuild ? openText : closeText);

		boolean isShowDirection = NaviSettings.isDestinationLineView();
		destinationButton.setSummary(isShowDirection ? openText : closeText);
	}

	/**
	 * Maps a flag to openText or closeText. Some summaries in refresh call this, and others inline
	 * the same choice.
	 */
	public String statusText(boolean isOpen) {
		return isOpen ? openText : closeText;
	}


	@Override
	public void bindListeners() {

		tmcButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchWithLayout(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "TMCInfo");
			}
		});

		cctvButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchWithLayout(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "CCTV");
			}
		});

		routeTrafficButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchWithLayout(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "RouteTraffic");
			}
		});

		complexButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchWithLayout(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "ComplexRoadSim");
			}
		});

		zoomInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchWithLayout(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "ComplexRoadZoomIn");
			}
		});


		// Same launch as the other entries, written as a lambda; this here means the activity,
		// because a lambda has no this of its own.
		cameraAlertButton.setOnClickListener(view -> launchWithLayout(this, UIPrefSettingNaviForCamera.class, "CameraSpeedLimit"));

		speedLimitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchWithLayout(UIPrefSettingNaviHint.this, UIPrefSettingNaviForSpeedLimit.class, "RoadSpeedInfo");
			}
		});

		nationalBuildButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchWithLayout(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "NationalFreeway");
			}
		});

		destinationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchWithLayout(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "DestinationDirection");
			}
		});
	}

	void updateRouteTrafficVisibility() {

		// GONE rather than INVISIBLE, so a hidden entry gives up its space too; refresh still sets
		// its summary either way.
		if (AuthPolicy.isEnabled()) {
			routeTrafficButton.setVisibility(View.VISIBLE);
		} else {
			routeTrafficButton.setVisibility(View.GONE);
		}
	}
}
