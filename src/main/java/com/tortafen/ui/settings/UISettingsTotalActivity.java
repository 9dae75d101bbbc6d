/*
 * Builds the top-level settings menu, where each row opens a sub-screen, a web link or a dialog,
 * and some rows are shown or hidden based on version, navigation type, time window and member
 * state. findViews binds the row widgets and setListeners wires them. The visibility helpers
 * called in onCreate, and the refresh helpers called from onResume and the update-check switch,
 * read those same fields, so they need the views already bound. onResume redraws the download
 * badges and the login/member row each time the screen comes back. The reset dialog restores
 * stored settings through SettingEngine, redraws the member row, re-runs the ad checks, flags the
 * home theme for recreation and returns to UIHome.
 */
package com.tortafen.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.tortafen.AppFlags;
import com.tortafen.OpeningActivity;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.voice.VersionChecker;
import com.tortafen.navi.SettingEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.service.DownloadClient;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.ui.UIDBDownloadActivity;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.info.UiInfoPoiSearch;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.ui.navi.UINaviMenu;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.MapState;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.TtsSupport;
import com.tortafen.utility.ad_activity.AdScheduler;
import com.tortafen.utility.auther.LicenseHelper;
import com.tortafen.utility.auther.OfficialN5Checker;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsSwitchWidget;

public class UISettingsTotalActivity extends BaseSettingsActivity {
    protected static String TAG = "UISettingsTotalActivity";
    /**
     * Settings category label, read from resources in onCreate and passed with each action id
     * given to showAlertByResId; it is null until onCreate has run.
     */
    private String gaCategory;

    /**
     * Row widgets bound by findViews; the listeners and visibility helpers dereference them, so
     * none of those may run before findViews.
     */
    SettingsButtonWidget
            loginButton,
            logoutButton,
            licenseTransferButton,
            downloadScreenButton,
            apkDownloadButton,
            naviHintButton,
            mapDisplayButton,
            routingModeButton,
            gpsLocationButton,
            voiceButton,
            keyboardButton,
            homeCutButton,
            adThemeButton,
            commonProblemButton,
            contactUsButton,
            versionInfoButton,
            aboutNaviKingButton,
            fbFansButton,
            taipeiNoticeButton;

    /**
     * A plain Button rather than a settings row, so it has no title or right icon to refresh; it
     * only opens the reset confirmation dialog.
     */
    Button recoveryValueButton;

    /**
     * Its initial state comes from the stored map update check in setListeners; each toggle writes
     * that value back and redraws the download badges.
     */
    SettingsSwitchWidget updateCheckSwitch;

    /**
     * Attached to the download-finished dialog built when the database is already downloaded; it
     * finishes this screen and then launches the opening activity.
     */
    DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            UISettingsTotalActivity.this.finish();
            OpeningActivity.startOpeningActivity(UISettingsTotalActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gaCategory = getString(R.string.ga_category_setting);
        // These two hide helpers only set rows to GONE and never back to VISIBLE, so either one
        // can hide the APK row. The ad-theme and license-transfer rows are decided once here and
        // are not rechecked on resume.
        hideApkDownloadIfNeeded();
        hideDownloadIfUnsupported();
        updateAdThemeVisibility();
        updateLicenseTransferVisibility();
    }

    @Override
    public String getGaEventName() {
        return getString(R.string.ga_event_setting);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings_total;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow uses goHome instead of a plain finish, so the calling screen is brought
        // back with the stack above it cleared; other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                goHome();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void goHome() {
        // Returns to UINaviMenu when isSameCallingClass reports it as the caller, otherwise to
        // UIHome. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target and drops the
        // activities above it, and finish removes this settings screen as well.
        Class targetClass = isSameCallingClass(UINaviMenu.class) ? UINaviMenu.class : UIHome.class;
        Intent intent = new Intent(this, targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public void findViews() {
        // Each cast requires the view under that id to be a SettingsButtonWidget, or a
        // SettingsSwitchWidget for the switch; any other view type there throws ClassCastException
        // while the screen opens.
        logoutButton = (SettingsButtonWidget) findViewById(R.id.btn_logout);
        loginButton = (SettingsButtonWidget) findViewById(R.id.btn_login_main);
        licenseTransferButton = (SettingsButtonWidget) findViewById(R.id.btn_license_transfer);
        downloadScreenButton = (SettingsButtonWidget) findViewById(R.id.btn_download_screen);
        apkDownloadButton = (SettingsButtonWidget) findViewById(R.id.btn_apk_download);
        updateCheckSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_update_check);
        naviHintButton = (SettingsButtonWidget) findViewById(R.id.btn_openUIPrefSettingNaviHint);
        mapDisplayButton = (SettingsButtonWidget) findViewById(
                R.id.btn_openUIPrefSettingMapDisplaySetting);
        routingModeButton = (SettingsButtonWidget) findViewById(
                R.id.btn_openUIPrefSettingDefaultRoutingMode);
        gpsLocationButton = (SettingsButtonWidget) findViewById(
                R.id.btn_userSelectedGpsLocationMethod);
        adThemeButton = (SettingsButtonWidget) findViewById(R.id.btn_setting_ad_theme);
        keyboardButton = (SettingsButtonWidget) findViewById(R.id.btn_setting_for_keyboard);
        homeCutButton = (SettingsButtonWidget) findViewById(R.id.btn_setting_home_cut);
        voiceButton = (SettingsButtonWidget) findViewById(R.id.btn_setting_voice);
        commonProblemButton = (SettingsButtonWidget) findViewById(R.id.btn_about_common_problem);
        contactUsButton = (SettingsButtonWidget) findViewById(R.id.btn_contact_us);
        versionInfoButton = (SettingsButtonWidget) findViewById(
                R.id.btn_about_naviking_version_info);
        aboutNaviKingButton = (SettingsButtonWidget) findViewById(R.id.btn_about_naviking);
        fbFansButton = (SettingsButtonWidget) findViewById(R.id.btn_naviking_fb_fans);
        taipeiNoticeButton = (SettingsButtonWidget) findViewById(R.id.btn_taipei_notice);
        recoveryValueButton = (Button) findViewById(R.id.button_recovery_value);
    }

    @Override
    public void onLoadState(Bundle state) {
    }

    @Override
    public void setListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Most rows pass gaCategory and their own action string id to showAlertByResId
                // before navigating; the member info, license transfer, APK and ad theme rows do
                // not.
                showAlertByResId(gaCategory,
                        R.string.ga70_action_setting_click_enter);
                startActivity(new Intent(UISettingsTotalActivity.this, UILoginMain.class));
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout row carries the member name as its title and opens the member info
                // screen rather than logging out directly.
                startActivity(new Intent(UISettingsTotalActivity.this, UIMemberInfo.class));
            }
        });
        licenseTransferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only when updateLicenseTransferVisibility has made this row visible.
                startActivity(new Intent(UISettingsTotalActivity.this, UiOfficeLicenseTransfer.class));
            }
        });
        naviHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertByResId(gaCategory,
                        R.string.ga90_action_setting_click_prompt_msg);
                launchActivity(UISettingsTotalActivity.this, UIPrefSettingNaviHint.class);
            }
        });
        mapDisplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertByResId(gaCategory,
                        R.string.ga91_action_setting_click_show_map);
                launchActivity(UISettingsTotalActivity.this, UIPrefSettingMapDisplaySetting.class);
            }
        });
        routingModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertByResId(gaCategory,
                        R.string.ga92_action_setting_click_default_navi_mode);
                // CLEAR_TOP makes an instance of the routing mode screen already in the task come
                // forward instead of stacking another copy.
                Intent intent = UIPrefSettingDefaultRoutingMode.createIntent(UISettingsTotalActivity.this, 0, true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        gpsLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertByResId(gaCategory,
                        R.string.ga93_action_setting_click_gps_location);
                Intent intent = new Intent(UISettingsTotalActivity.this,
                        UIPrefSettingGps.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The receiving screen must read the same "isParentFromSetting" key; true is the
                // only value this screen sends.
                intent.putExtra("isParentFromSetting", true);
                startActivity(intent);
            }
        });
        downloadScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertByResId(gaCategory, R.string.ga73_action_setting_click_db_update);
                // When the database download has already finished, the row shows a completion
                // dialog carrying exitListener instead of opening the download screen, so that
                // path never checks the network.
                if (DownloadClient.getInstance().isAlreadyDownloaded()) {
                    AlertDialog exitDialog = DialogUtils.createDbDownloadFinishDialog(
                            UISettingsTotalActivity.this,
                            null, exitListener).create();
                    exitDialog.show();
                } else {
                    // Without a network only a toast is shown and no screen starts; with one, the
                    // download screen opens through createDownloadIntent with the fixed arguments
                    // 4 and 2.
                    if (AppUtils.checkNetwork(UISettingsTotalActivity.this)) {
                        Intent intent = UIDBDownloadActivity.createDownloadIntent(UISettingsTotalActivity.this,
                                4,
                                2);
                        startActivity(intent);
                    } else {
                        DeviceUtils.showToastRes(UISettingsTotalActivity.this,
                                R.string.ui_download_connect_fail);
                    }
                }
            }
        });
        apkDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The stored value is applied before the listener is attached. Calling setChecked on a
        // switch that already has a listener would fire it, writing the same value straight back
        // and redrawing the badges.
        updateCheckSwitch.setChecked(NaviSettings.getMapUpdateCheck(this));
        updateCheckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is saved before updateDownloadBadges runs because that helper reads
                // the stored setting, not the switch. For example, turning the switch off while
                // offline puts the download row back to the arrow at once.
                NaviSettings.setMapUpdateCheck(UISettingsTotalActivity.this, Boolean.valueOf(isChecked));
                updateDownloadBadges();
            }
        });

        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertByResId(gaCategory,
                        R.string.ga94_action_setting_click_voice_setting);
                launchActivity(UISettingsTotalActivity.this, UIPrefSettingVoiceSetting.class);
            }
        });
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyboard settings open only when isNewMapVersion passes; otherwise a toast asks
                // for a newer map, and showAlertByResId is not called on that path.
                if (UiInfoPoiSearch.isNewMapVersion(UISettingsTotalActivity.this)) {
                    showAlertByResId(gaCategory,
                            R.string.ga95_action_setting_click_keyboard_setting);
                    Intent intent = new Intent(UISettingsTotalActivity.this, UIPrefSettingKeyboard.class);
                    startActivity(intent);
                } else {
                    AppUtils.showToastResource(UISettingsTotalActivity.this, R.string.search_poi_need_to_update_map_version2);
                }
            }
        });
        homeCutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertByResId(gaCategory,
                        R.string.ga81_action_setting_home_cut);
                Intent intent = new Intent(UISettingsTotalActivity.this, UIPrefSettingHomeShortcut.class);
                startActivity(intent);
            }
        });
        adThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UISettingsTotalActivity.this, UIPrefSettingTheme.class);
                startActivity(intent);
            }
        });
        commonProblemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertByResId(gaCategory,
                        R.string.ga80_action_setting_common_problem);
                // The link comes from a string resource, so it follows the app's resource
                // selection rather than being fixed in code.
                String url = getString(R.string.naviking_common_problem_link);
                AppUtils.openUrl(UISettingsTotalActivity.this, url);
            }
        });
        contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertByResId(gaCategory,
                        R.string.ga76_action_setting_click_customer_service);
                startActivity(new Intent(UISettingsTotalActivity.this,
                        UIContactCustomerService.class));
            }
        });
        versionInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertByResId(gaCategory,
                        R.string.ga72_action_setting_click_version_info);
                startActivity(new Intent(UISettingsTotalActivity.this,
                        UIAboutNaviKingVersionInfo.class));
            }
        });
        aboutNaviKingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertByResId(gaCategory,
                        R.string.ga77_action_setting_check_about_naviking);
                startActivity(new Intent(UISettingsTotalActivity.this, UIAboutNaviKing.class));
            }
        });
        fbFansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertByResId(gaCategory,
                        R.string.ga99_action_setting_check_fans_group);
                AppUtils.openFacebookPage(UISettingsTotalActivity.this);
            }
        });
        taipeiNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertByResId(gaCategory,
                        R.string.ga78_action_setting_check_taipei_city_government_notice);
                String url = getResources().getString(R.string.taipei_notice_link);
                AppUtils.openUrl(UISettingsTotalActivity.this, url);
            }
        });
        recoveryValueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelable, and both the negative button and the cancel listener
                // are empty, so only the positive button changes any state.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        UISettingsTotalActivity.this);
                builder.setCancelable(true);
                builder.setMessage(R.string.dlg_recovery_value_msg);
                builder.setTitle(R.string.dlg_recovery_check_reset_value);

                builder.setPositiveButton(R.string.dlg_recovery_btn_recovery,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showAlertByResId(gaCategory,
                                        R.string.ga87_action_about_navi_setting_click_reset_init_settings);

                                // Order matters here. Stored settings are restored first, so
                                // updateLoginButtons re-reads the member key after the reset; then
                                // the ad checks rerun, the home theme is flagged for recreation
                                // and UIHome is started last. setFlags replaces all flags on the
                                // new intent with CLEAR_TOP alone, so if UIHome is already in the
                                // task, everything above it, this screen included, is cleared.
                                SettingEngine.restoreSettings(UISettingsTotalActivity.this);
                                updateLoginButtons();
                                resetSettings();
                                NaviSettings.AirwaveTheme.setAirwaveThemeHomeRecreate(UISettingsTotalActivity.this, true);
                                Intent intent = new Intent(UISettingsTotalActivity.this, UIHome.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                builder.setNegativeButton(R.string.dlg_recovery_btn_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Clears the airwaves ad manager's checked state before loading and dispatching the ad and
     * rerunning checkAirwavesAdAction, so the later calls run against the cleared state rather
     * than one left from before the reset.
     */
    private void resetSettings() {
        TtsSupport.AirwavesAdManager.resetChecked();
        TtsSupport.AdChecker.loadAndDispatchAd(this);
        TtsSupport.AirwavesAdManager.getInstance().checkAirwavesAdAction(this);
    }

    /**
     * Leaves the APK row at its layout visibility when any one of the six version checks matches,
     * and hides it otherwise; for example, a build for which only isHami22 is true keeps the row.
     */
    public void hideApkDownloadIfNeeded() {
        if (!VersionChecker.isOldTortafen(this)
                && !VersionChecker.isOldNaviking3d(this)
                && !VersionChecker.isTortafen21Minor10to19(this)
                && !VersionChecker.isHami22(this)
                && !VersionChecker.isNaviking3d21(this)
                && !VersionChecker.isNaviking3dStd22(this)
                ) {
            apkDownloadButton.setVisibility(View.GONE);
        }
    }

    public void hideDownloadIfUnsupported() {
        // Navigation type 1014 hides both download rows whatever hideApkDownloadIfNeeded decided,
        // since neither helper can show a row again.
        if (NaviTypeHelper.matchesNaviType(this, 1014)) {
            downloadScreenButton.setVisibility(View.GONE);
            apkDownloadButton.setVisibility(View.GONE);
        }
    }

    private void updateAdThemeVisibility() {
        // Evaluated only from onCreate, so a time window that opens or closes while the screen
        // stays open does not change the row until the activity is recreated.
        int visibleState = AdScheduler.AdTimeWindow.isAvailable(this) ? View.VISIBLE : View.GONE;
        adThemeButton.setVisibility(visibleState);
    }

    private void updateDownloadBadges() {
        // The download row gets the numbered badge only when the map is offline or recording and
        // the stored update check is on; with the check off it shows the plain arrow. The APK
        // row's badge depends on demo mode alone. Badges use setRightFixedSizeIcon while arrows
        // use setRightIcon, so switching between them also switches the sizing call.
        if (MapState.isOfflineOrRecording() && NaviSettings.getMapUpdateCheck(this)) {
            downloadScreenButton.setRightFixedSizeIcon(R.drawable.badge_n_1);
        } else {
            downloadScreenButton.setRightIcon(R.drawable.icon_arrow);
        }

        if (MapState.isDemoMode()) {
            apkDownloadButton.setRightFixedSizeIcon(R.drawable.badge_n_1);
        } else {
            apkDownloadButton.setRightIcon(R.drawable.icon_arrow);
        }
    }

    private void updateLoginButtons() {
        // Both rows are hidden first, so exactly one is visible after each call: the logout row
        // titled with the member key when isValidString accepts it, otherwise the login row. It
        // runs on resume and after a reset, so a login or logout done elsewhere shows up on
        // return.
        String memberName = MemberHelper.getMemberKey(this);
        boolean hasMemberName = AppUtils.isValidString(memberName);
        logoutButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);

        if (hasMemberName) {
            logoutButton.setTitle(memberName);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Badges and the member row are redrawn on every return because the map state and member
        // login can change while other screens are on top; syncChangedData and the login notice
        // run after that redraw.
        updateDownloadBadges();
        updateLoginButtons();
        MemberHelper.syncChangedData(this);
        showNoticeIfNeeded();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Full-screen mode is reapplied after each configuration change, since this callback runs
        // only when the activity handles the change itself instead of being recreated.
        BaseActivity.applyFullScreen(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    private void showNoticeIfNeeded() {
        // On every resume, loginIfNeeded runs only when shouldShowLogin agrees, with the fixed
        // arguments 9 and false.
        if (MemberHelper.shouldShowLogin(this)) {
            MemberHelper.loginIfNeeded(this, 9, false);
        }
    }

    /**
     * When voiceGuideEnabled is off, the row keeps its layout visibility. Otherwise it is shown
     * for old 3D builds with a market license, or for old Tortafen builds with official
     * registration, and hidden in all other cases.
     */
    void updateLicenseTransferVisibility() {
        if (!AppFlags.voiceGuideEnabled) {
            return;
        }
        boolean isOldMarketLicensed = LicenseHelper.checkAuthLicense(this);
        boolean isOldGroupRegistered = OfficialN5Checker.RegistrationChecker.isOfficialRegistered(this);
        // Each version is paired with its own check. For example, an old Tortafen build that holds
        // a market license but no official registration gets GONE. Both license checks run even
        // when neither version matches.
        if ((VersionChecker.isOldNaviking3d(this) && isOldMarketLicensed) ||
                ((VersionChecker.isOldTortafen(this)) && isOldGroupRegistered)) {
            licenseTransferButton.setVisibility(View.VISIBLE);
        } else {
            licenseTransferButton.setVisibility(View.GONE);
        }
    }
}
