/*
 * Fills a read-only page of version and path details in onCreate, once the layout and view fields
 * are in place. showBaseInfo writes the app, map, engine and market versions and both data paths,
 * then shows or hides the voice block. showSpecialVersion separately shows or hides a block for
 * one extra license. The market line is the platform name plus a short suffix from
 * getSpecialLicenseText, which depends on navi type, several license checks and the debug flag.
 * The update button leads to the database download page only when a network check passes.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.voice.VoiceResources;
import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.navi.SettingEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIDBDownloadActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.HamiPassAgent;
import com.tortafen.utility.MapState;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.auther.AuthManager;
import com.tortafen.utility.auther.LicenseChecker2;
import com.tortafen.utility.auther.SoftMobileHelper;

public class UIAboutNaviKingVersionInfo extends BaseActivity {

	LinearLayout vrLayout;

	TextView apkVersionView;

	TextView mapVersionView;

	TextView mapDataPathView;

	TextView engineVersionView;

	TextView marketVersionView;

	TextView vrEngineVersionView;

	LinearLayout specialVersionGroup;

	TextView softMobileVersionView;

	Button updateButton;

	TextView userDataPathView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setMenuResId(0);

		// These calls write into the view fields, so they rely on super.onCreate having set the
		// layout and run findViews; otherwise they would hit null fields.
		showBaseInfo();
		showSpecialVersion();
	}

	@Override
	protected void onInitExtra(Bundle bundle) {
	}

	@Override
	public String getPageName() {
		return getString(R.string.ga_page_view_pref_about_version);
	}

	@Override
	public void findViews() {
		vrLayout = (LinearLayout) findViewById(R.id.vr_linear_layout);
		apkVersionView = (TextView) findViewById(R.id.tv_apk_version);
		mapVersionView = (TextView) findViewById(R.id.tv_map_version);
		mapDataPathView = (TextView) findViewById(R.id.tv_map_data_path);
		engineVersionView = (TextView) findViewById(R.id.engine_version);
		marketVersionView = (TextView) findViewById(R.id.market_version);
		vrEngineVersionView = (TextView) findViewById(R.id.vr_engine_version);
		updateButton = (Button) findViewById(R.id.btn_update);

		specialVersionGroup = (LinearLayout) findViewById(R.id.group_special_version);
		softMobileVersionView = (TextView) findViewById(R.id.soft_mobile_version);

		userDataPathView = (TextView) findViewById(R.id.tv_user_data_path);
	}

	@Override
	public void setListeners() {
		// If the layout has no update button, no listener is attached and the rest of the page
		// still works.
		if (null == updateButton) {
			return;
		}

		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDownloadPage();
			}
		});
	}

	private void openDownloadPage() {
		// Offline, a toast is shown instead of opening the download page.
		if (AppUtils.checkNetwork(this)) {
			Intent intent = new Intent(this, UIDBDownloadActivity.class);
			startActivity(intent);
		} else {
			DeviceUtils.showToastRes(this, R.string.ui_download_connect_fail);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_about_naviking_version_info;
	}

	/**
	 * Show version number in GUI.
	 */
	private void showBaseInfo() {
		apkVersionView.setText(getApkVersion());
		mapVersionView.setText(getMapVersionText());
		mapDataPathView.setText(getMapDataPath());
		engineVersionView.setText(getEngineVersion());
		marketVersionView.setText(getMarketVersionText());
		userDataPathView.setText(getUserDataPath());

		// The voice block is decided last, after the plain version lines are set.
		showVrInfo();
	}

	private void showSpecialVersion() {
		final boolean hasSoftMobileLicense = SoftMobileHelper.hasAuthPermission(this);
		// Without the license the whole group is hidden and the version is never read.
		if (!hasSoftMobileLicense) {
			specialVersionGroup.setVisibility(View.GONE);
			return;
		}

		String softMobileVersion = SoftMobileHelper.getSoftMobileVersion(this);
		specialVersionGroup.setVisibility(View.VISIBLE);
		softMobileVersionView.setText(softMobileVersion);
	}

	private void showVrInfo() {
		final boolean naviTypeValid = NaviTypeHelper.PremiumCheck.isNotPremium(this);
		boolean needRestoreVoice = VoiceHelper.isVoiceRestoreNeeded(this);
		boolean hasVoiceFiles = VoiceHelper.hasVoiceFiles(this);

		// The block is shown only when all three checks are true; if any one is false it is hidden
		// and its text is left unset.
		if (needRestoreVoice && naviTypeValid && hasVoiceFiles) {
			vrLayout.setVisibility(View.VISIBLE);
			vrEngineVersionView.setText(getVrEngineText());
		} else {
			vrLayout.setVisibility(View.GONE);
		}
	}

	private String getVrEngineText() {
		// The second argument is passed through unchanged to VoiceResources.
		return VoiceResources.buildFileStatusLines(this, 1);
	}

	private String getMarketVersionText() {
		// Example: platform name "X" with suffix " QP" gives "X QP"; with no suffix and debug off
		// it is just "X".
		StringBuilder builder = new StringBuilder();
		builder.append(AuthManager.getPlatformName(this));
		builder.append(getSpecialLicenseText());
		return builder.toString();
	}

	/**
	 * Builds the suffix for the market line. Only navi types 50 and 1005 get a license mark. The
	 * checks are tried in a fixed order, and the first true one wins: NFC serial, then " QP", then
	 * " K", then " H". "(DEBUG)" is appended for any type while debug is on. Example: type 1005,
	 * NFC check false, QP check true, debug on gives " QP(DEBUG)". Type 50 with no check passing
	 * and debug off gives "".
	 */
	private String getSpecialLicenseText() {
		String licenseVersion = "";

		boolean isNkStdNo50 = NaviTypeHelper.getNaviType(this) == 50;
		boolean isNkStdGoogleNo50 = NaviTypeHelper.getNaviType(this) == 1005;
		boolean isDebugOn = DebugHelper.isDebugEnabled();
		if (isNkStdNo50 || isNkStdGoogleNo50) {
			boolean isMatsuSuccess = NaviSettings.GoogleStdMatsu.isGoogleStdMatsuSuccess(this);
			boolean isGoogleStd3DQpSuccess = NaviSettings.GoogleStdQp.isGoogleStdQpSuccess(this);
			boolean isMemberLicenseSuccess = LicenseChecker2.isMemberPermitted(this);
			boolean isGoolgeStdN5HamiPass = HamiPassAgent.isRegistered(this);
			// A passing NFC check takes priority even when its stored value is empty; the suffix
			// then stays "" and the later checks are never consulted.
			if (isMatsuSuccess) {
				final String NFC_FORMAT = "(NFC:%s)";
				String sn = NaviSettings.GoogleStdMatsu.getGoogleStdMatsuValue(this);
				if (sn.length() > 0) {
					licenseVersion = String.format(NFC_FORMAT, NaviSettings.GoogleStdMatsu.getGoogleStdMatsuValue(this));
				}

			} else if (isGoogleStd3DQpSuccess) {
				licenseVersion = " QP";
			} else if (isMemberLicenseSuccess) {
				licenseVersion = " K";
			} else if (isGoolgeStdN5HamiPass) {
				licenseVersion = " H";
			}
			// The first argument gates the log on the debug flag, so nothing is written in normal
			// builds.
			DebugLog.logDebug(DebugHelper.isDebugEnabled(), logTag2, "getDisplaySpecialLicenseVersion()\n" + "isDebugOn:" + isDebugOn + "isMatsuSuccess:" + isMatsuSuccess
					+ "isGoogleStd3DQpSuccess:" + isGoogleStd3DQpSuccess + "isMemberLicenseSuccess:" + isMemberLicenseSuccess + "isGoolgeStdN5HamiPass:" + isGoolgeStdN5HamiPass
					+ "icenseVersion:" + licenseVersion);
		}

		// Appended after the type-specific branch, so a debug build marks every type, including
		// those with no license mark.
		if (isDebugOn) {
			licenseVersion = licenseVersion + "(DEBUG)";
		}

		return licenseVersion;
	}

	private String getEngineVersion() {
		return SettingEngine.getEngineVersion();
	}

	private String getApkVersion() {
		return DeviceUtils.AppInfo.getVersionName(this);
	}

	private String getMapDataPath() {
		return DataDirectoryHelper.getNaviEnginePath(this);
	}

	private String getUserDataPath() {
		return DataDirectoryHelper.getUserDataFolderPath(this);
	}

	private String getMapVersionText() {
		String map_txt = MapState.readMapVersion(this);
		// A null map version shows a load-failure message instead of leaving the line blank.
		if (null == map_txt) {
			return getString(R.string.ui_tv_load_version_fail);
		}
		return map_txt;
	}

}
