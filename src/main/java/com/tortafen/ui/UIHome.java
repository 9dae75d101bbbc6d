/*
 * Runs the home menu screen. It wires the home, office, search, map, settings, coupon, trip, Kmpt
 * and voice buttons to their pages, and it keeps their images, badges and visibility in step with
 * ad, premium and navi-type state. onCreate runs its setup steps in a fixed order. Each time the
 * screen returns, onResume re-runs the license rechecks, the server update check, the badge and ad
 * refreshes, and any pending shortcut jump. Home and office trips share the homeOrCompanySetting
 * field: goToHomeOrOffice and checkGoHomeFlag fill it, and getRouteItem reads it when no outside
 * caller, geo link or shortcut target takes priority.
 */
package com.tortafen.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.licensing.WebCheckWorker;
import com.tortafen.ActivityUtil;
import com.tortafen.AppFlags;
import com.tortafen.CloseActivity;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.json.WebAgent;
import com.tortafen.model.TargetPoint;
import com.tortafen.model.UpdateResponse;
import com.tortafen.voice.BluetoothHeadsetHelper;
import com.tortafen.voice.VersionChecker;
import com.tortafen.n5.ui.vr.BaseVoiceControlActivity;
import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.home.UiHome;
import com.tortafen.ui.info.CallerInfoActivity;
import com.tortafen.ui.info.UIInfoCouponList;
import com.tortafen.ui.info.UIInfoHomeOrCompany;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.ui.info.UIInfoVerUpdate;
import com.tortafen.ui.kmpt.UiKmptMain;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.settings.HomeShortcutInfo;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.ui.trip.UiTripMain;
import com.tortafen.utility.AnalyticsHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugInfoReporter;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.LicenseTransferDialogs;
import com.tortafen.utility.MapState;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.PermissionManager;
import com.tortafen.utility.ad_activity.AdGuidePage;
import com.tortafen.utility.ad_activity.AdScheduler;
import com.tortafen.utility.auther.LicenseCallback;
import com.tortafen.utility.auther.LicenseChecker2;
import com.tortafen.utility.auther.LicenseHelper;
import com.tortafen.utility.auther.LicenseResultHandler;
import com.tortafen.utility.auther.MarketLicenseCheck2;
import com.tortafen.utility.auther.MarketLicenseCheckN52;
import com.tortafen.utility.auther.NfcLicenseHelper;
import com.tortafen.utility.auther.OfficialN5Checker;
import com.tortafen.utility.auther.RegisterTaskHelper;
import com.tortafen.utility.download.DownloadItem;
import com.tortafen.utility.geo.GeoSchemeDecoder;
import com.tortafen.utility.prefs.AirwavesAdManager;
import com.tortafen.utility.shortcut.ShortcutManager;
import com.tortafen.vr.VoiceListener;
import com.tortafen.vr.VoiceServiceManager;

import java.util.ArrayList;

public class UIHome extends CallerInfoActivity {
    /**
     * Process-wide flag: the loading toast in initVrEngine shows only on the first engine start
     * after the class loads, because it is cleared there and never set back to true in this class.
     */
    static boolean showVrLoadingTip = true;

    private TextView debugText;
    private ImageButton btnGoHome, btnGoWork, btnSearch, btnMap;
    private ImageView bagetIcon, btnSetting, btnCoupon,couponIcon, btnTrip, btnKmpt;
    private Button btnTestReport;
    private ImageButton btnVrControl;
    /**
     * Set by the first back press and cleared on every onResume, so a second press closes the app
     * only while the screen stays in front.
     */
    private boolean backPressed = false;
    /**
     * Holds the home or office entry chosen by the last trip request. buildHomeTarget reads it
     * through getRouteItem, so it may hold the office entry even though the builder's name says
     * home.
     */
    private HomeShortcutInfo homeOrCompanySetting;
    private ImageView imageViewDebug;

    /**
     * Login return code read from the launch extras. In handleLoginReturn, 11 resumes a home trip
     * and 12 an office trip; the -1 default from readIntentExtras, or 0 when no extras arrive,
     * does nothing.
     */
    private int loginFromWhere;
    private ViewGroup mFrameLayout;
    /**
     * Static, so the notice dialog shows at most once per process, even if the activity is
     * recreated.
     */
    private static boolean noticeDialogShown;
    private ViewGroup kmptOuter;

    /**
     * Receives the result of the registration check started by initLicenseCheck; each outcome
     * shows its own dialog over this activity.
     */
    private final RegisterTaskHelper.RegisterCallback authDialogCallback = new RegisterTaskHelper.RegisterCallback() {

        @Override
        public void onValid() {
            AlertDialog dialog = DialogUtils.createAuthValidDialog(UIHome.this);
            dialog.show();
        }

        @Override
        public void onInvalid() {
            AlertDialog dialog = DialogUtils.createAuthInvalidDialog(UIHome.this);
            dialog.show();
        }
    };

    /**
     * handleLoginReturn runs early, so a home or office trip that waited for login continues at
     * once. The license, voice and premium setup follow, and the member, license-transfer,
     * ad-guide and notice prompts come last, after that state is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DebugInfoReporter().reportDebugInfo(this);
        setupWindow();
        initAppState();
        handleLoginReturn();
        initLicenseCheck();
        initVrButton();
        checkMatsuIfNeeded();
        initNaviData();
        updateKmptButton();
        prepareData(this);
        showMemberDialog();
        checkFirstRunTasks();
        startAdGuideIfNeeded();
        showNoticeDialog();

    }

    /**
     * Shows the notice only while AppUtils reports the release window. The static flag is set
     * before showing, so a recreated activity in the same process skips it; outside the window the
     * flag stays false and later creates check again.
     */
    private void showNoticeDialog() {
        if (noticeDialogShown)
            return;

        if (AppUtils.isInReleaseWindow(this)) {
            noticeDialogShown = true;
            AlertDialog dialog = DialogUtils.createNoticeDialog(this, (dialog1, which) -> dialog1.dismiss());
            dialog.show();
        }
    }

    /**
     * The guide page opens once. The stored shown flag is written before AdGuidePage starts, and
     * only when ads are enabled, so while ads are off the check repeats on each create.
     */
    private void startAdGuideIfNeeded() {
        if (NaviSettings.AirwaveSetup.isAirwavesGuideShown(this))
            return;

        if (AirwavesAdManager.isAdEnabled(this)) {
            NaviSettings.AirwaveSetup.setAirwavesGuideShown(this);
            startActivity(new Intent(UIHome.this, AdGuidePage.class));
        }
    }

    private void initAppState() {
        MemberHelper.syncMemberData(this);
    }

    /**
     * Non-premium users lose the whole Kmpt button container, not just the icon.
     */
    private void updateKmptButton() {
        if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
            kmptOuter.setVisibility(View.GONE);
    } else {
            kmptOuter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button is visible when the navi type is allowed or the debug flag flagD is set; before
     * showing it, releaseCnpRecog is called on BaseVoiceControlActivity. For navi types 50 and
     * 1005, updateVrVisibility applies the same rule again on each resume.
     */
    private void initVrButton() {
        if (!NaviTypeHelper.isAllowed(this) && !DebugHelper.flagD) {
            btnVrControl.setVisibility(View.GONE);
        } else {
            BaseVoiceControlActivity.releaseCnpRecog();
            btnVrControl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A headset connection is attempted only for allowed navi types, the same gate the voice
     * button uses.
     */
    private void initNaviData() {
        if (!NaviTypeHelper.isAllowed(this))
            return;

        BluetoothHeadsetHelper.connectHeadset(this);
    }

    private void initLicenseCheck() {
        RegisterTaskHelper.executeRegisterCheckingTask(this, authDialogCallback);
    }

    /**
     * Single analytics category shared by every click logged from this screen.
     */
    private String getGaCategory() {
        return getString(R.string.ga_category_ui_home);
    }

    /**
     * Each guard returns early, in this order. Without storage write permission the miss is logged
     * as a crash report. Navi type 1014 never checks. Once MapState is in navigation mode, only
     * the badges are refreshed. Without a network, nothing happens. Because applyUpdates turns
     * navigation mode on, later resumes take the badge-only branch while that mode stays set.
     */
    private void checkClientUpdate() {
        boolean hasPermission = PermissionChecker.checkSelfPermission(UIHome.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? true : false;
        if (!hasPermission) {
            AppUtils.logCrash("checkClientUpdate no WRITE_EXTERNAL_STORAGE permission");
            return;
        }

        boolean isOfficial5k = NaviTypeHelper.matchesNaviType(UIHome.this, 1014);
        if (isOfficial5k) return;

        if (MapState.isNavigationMode()) {
            updateBadgeIcons();
            return;
        }

        if (!AppUtils.checkNetwork(UIHome.this))
            return;

        fetchServerStatus();
    }

    /**
     * Queries the server off the UI thread and applies the answer back on the UI thread, because
     * applyUpdates changes MapState and the visibility of views.
     */
    @SuppressLint("StaticFieldLeak")
    private void fetchServerStatus() {
        new AsyncTask<Object, Void, UpdateResponse>() {
            @Override
            protected UpdateResponse doInBackground(Object... params) {
                return fetchUpdates(params);
            }

            @Override
            protected void onPostExecute(UpdateResponse response) {
                applyUpdates(response);
            }

            // Runs on the worker thread. The execute arguments are ignored, and the fixed values 4
            // and false are sent instead.
            protected UpdateResponse fetchUpdates(Object... params) {
                return WebAgent.checkClientUpdate(UIHome.this, 4, false);
            }

            // Navigation mode is switched on before the response is checked, so even a null or
            // failed response stops checkClientUpdate from fetching again. On success, a non-empty
            // zero-type list enables recording. A non-empty seven-type list enables offline mode,
            // but only when VoiceHelper says a voice restore is needed. Either of those enables
            // simulation, and a non-empty one-type list enables demo mode. Example: an empty
            // zero-type list, one seven-type item and a needed restore give offline plus
            // simulation, and the badge then shows if the badge setting is on.
            protected void applyUpdates(UpdateResponse response) {
                MapState.enableNavigationMode();

                if (response != null && response.isSuccess()) {
                    ArrayList<DownloadItem> typeOneItems = response.getOneTypeUpdates();
                    ArrayList<DownloadItem> typeZeroItems = response.getZeroTypeUpdates();
                    ArrayList<DownloadItem> typeSevenItems = response.getSevenTypeUpdates();

                    boolean isDemoUpdate = typeOneItems != null && typeOneItems.size() > 0;
                    boolean hasRecorderUpdate = typeZeroItems != null && typeZeroItems.size() > 0;
                    boolean hasOfflineUpdate = typeSevenItems != null && typeSevenItems.size() > 0;
                    boolean hasVrData = VoiceHelper.isVoiceRestoreNeeded(UIHome.this);

                    if (hasRecorderUpdate) {
                        MapState.enableRecordingMode();
                    }

                    if (hasOfflineUpdate && hasVrData) {
                        MapState.enableOfflineMode();
                    }

                    // Checked after both enables above, and it also sees recording or offline
                    // modes set on earlier calls.
                    if (MapState.isRecordingMode() || MapState.isOfflineMode()) {
                        MapState.enableSimulationMode();
                    }

                    if (isDemoUpdate) {
                        MapState.enableDemoMode();
                    }

                    // This class only ever sets this flag; clicking the coupon button hides the
                    // icon view without clearing it.
                    if (response.isNewCpInfo()) {
                        MapState.StateFlags.setFlag(true);
                    }

                    updateBadgeIcons();
                }
            }
        }.execute();
    }

    /**
     * Both badges are hidden first and then re-shown from current state, so the result depends
     * only on MapState and settings, never on earlier calls. The map badge needs
     * offline-or-recording or demo mode plus the badge setting; the coupon badge follows the
     * coupon flag alone.
     */
    private void updateBadgeIcons() {
        bagetIcon.setVisibility(View.GONE);
        couponIcon.setVisibility(View.GONE);
        boolean isNavMode = MapState.isOfflineOrRecording() || MapState.isDemoMode();

        if (isNavMode && NaviSettings.isBadgeIconEnabled(this)) {
            bagetIcon.setVisibility(View.VISIBLE);
        }

        if (MapState.StateFlags.getFlag()) {
            couponIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getGaPageEvent() {
        return getString(R.string.ga_event_ui_home_page);
    }

    /**
     * Re-evaluated every time the screen comes to the front: license rechecks, the update fetch
     * and badge state, ad theme and images, and dialogs gated by stored flags. A pending home or
     * office shortcut is handled last, after all of that state has been refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        OfficialN5Checker.verifyOfficialCopyRight(this);
        checkMemberLicense();
        checkClientUpdate();
        // Resets the double-back exit, so leaving and returning to home always needs two presses
        // again.
        backPressed = false;

        enableMapViewFlagIfNeeded();
        enableNavigationFlagIfNeeded();
        MemberHelper.syncChangedData(this);
        handleLicenseState();
        updateVrVisibility();
        checkMemberLicenseOnce2();
        updateBadgeIcons();
        showAdPromptOnce();
        showPromoDialog();

        refreshAdUi();
        updateButtonImages();
        goToHomeOrCompanyIfNeeded();
    }

    /**
     * Each call starts from the default look: top ad bar hidden, transparent background and the
     * startup image, so turning ads off restores it. A platform ad swaps only the background
     * image. Otherwise, an available ad shows the top bar, clears the picture with resource 0 and
     * paints the ad background colour.
     */
    private void updateBackgroundImage() {
        final ImageView ivImgBG = (ImageView) findViewById(R.id.background_image);
        final ImageView ivTopAdBar = (ImageView) findViewById(R.id.imageTopAd);
        ivTopAdBar.setVisibility(View.GONE);

        ivImgBG.setBackgroundColor(Color.TRANSPARENT);
        ivImgBG.setImageResource(R.drawable.startup_bg);

        try {
            if (AdScheduler.isAdAvailableWithPlatform(this)) {
                ivImgBG.setImageResource(R.drawable.mainmenu_bg_airwave);
            } else if (AdScheduler.isAdAvailable(this)) {
                ivTopAdBar.setVisibility(View.VISIBLE);
                ivImgBG.setImageResource(0);
                ivImgBG.setBackgroundColor(ContextCompat.getColor(this, R.color.homeAdBackgroundColor));
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void refreshAdUi() {
        updateBackgroundImage();
        updateButtonImages();
    }

    /**
     * Chooses the ad or plain image for every button from AdScheduler.isAdAvailable alone, while
     * the background also checks the platform ad.
     */
    private void updateButtonImages() {
        boolean hasAd = AdScheduler.isAdAvailable(this);
        btnGoHome.setImageResource(hasAd
                ? R.drawable.button_uihome_gohome_ad
                : R.drawable.button_uihome_gohome);
        btnGoWork.setImageResource(hasAd
                ? R.drawable.button_uihome_gowork_ad
                : R.drawable.button_uihome_gowork);
        btnSearch.setImageResource(hasAd
                ? R.drawable.button_uihome_search_ad
                : R.drawable.button_uihome_search);
        btnMap.setImageResource(hasAd
                ? R.drawable.button_uihome_map_ad
                : R.drawable.button_uihome_map);
        btnSetting.setImageResource(hasAd
                ? R.drawable.button_uihome_setting_ad
                : R.drawable.button_uihome_setting);
        btnKmpt.setImageResource(hasAd
                ? R.drawable.button_uihome_kmpt_ad
                : R.drawable.button_uihome_kmpt);
        btnCoupon.setImageResource(hasAd
                ? R.drawable.button_uihome_coupon_ad
                : R.drawable.button_uihome_coupon);
        btnTrip.setImageResource(hasAd
                ? R.drawable.button_uihome_trip_ad
                : R.drawable.button_uihome_trip);
        btnVrControl.setImageResource(hasAd
                ? R.drawable.mainmenu_vr_selector_ad
                : R.drawable.mainmenu_vr_selector);
    }

    /**
     * Fills every view field used later. The onCreate and onResume helpers dereference these
     * fields without null checks, so this must run before them.
     */
    @Override
    public void initViews() {
        super.initViews();

        btnGoHome = (ImageButton) findViewById(R.id.btn_gohome);
        btnGoWork = (ImageButton) findViewById(R.id.btn_gowork);
        btnSearch = (ImageButton) findViewById(R.id.btn_search);
        btnMap = (ImageButton) findViewById(R.id.btn_map);
        btnSetting = (ImageView) findViewById(R.id.btn_setting);
        bagetIcon = (ImageView) findViewById(R.id.baget_icon);
        btnCoupon = (ImageView) findViewById(R.id.btn_coupon);
        btnTrip = (ImageView) findViewById(R.id.btn_trip);
        couponIcon = (ImageView) findViewById(R.id.coupon_icon);
        debugText = (TextView) findViewById(R.id.debugText);
        btnTestReport = (Button) findViewById(R.id.btn_test_report);
        btnVrControl = (ImageButton) findViewById(R.id.btn_vr_control);
        btnKmpt = (ImageView) findViewById(R.id.btn_kmpt);
        kmptOuter = (ViewGroup) findViewById(R.id.btn_kmpt_outer);

        mFrameLayout = (ViewGroup) findViewById(R.id.mframelayout);
        imageViewDebug = (ImageView) findViewById(R.id.imageViewDebug);
    }

    /**
     * Every click logs an analytics event under getGaCategory before acting, except the voice
     * button. Its event is logged in startVoiceRecognition, only once the microphone permission is
     * there. Home uses action 1 and office action 3, the codes that goToHomeOrOffice and the
     * shortcut path also use.
     */
    @Override
    public void bindListeners() {
        btnGoHome.setOnClickListener((view -> {
            logGaClick(getGaCategory(), R.string.ga00_action_ui_home_click_home);
            goToHomeOrOffice(1);
        }));

        btnGoWork.setOnClickListener(view -> {
            logGaClick(getGaCategory(), R.string.ga01_action_ui_home_click_office);
            goToHomeOrOffice(3);
        });

        btnSearch.setOnClickListener(view -> {
            logGaClick(getGaCategory(), R.string.ga02_action_ui_home_click_search);
            startActivity(UIInfoMain.createIntent(UIHome.this));
        });

        btnMap.setOnClickListener(view -> {
            logGaClick(getGaCategory(), R.string.ga03_action_ui_home_click_map);
            startPage(MapViewActivity.class);
            SettingEngine.enableMapViewFlag();
        });

        btnSetting.setOnClickListener(view -> {
            logGaClick(getGaCategory(), R.string.ga06_action_ui_home_click_setting);
            startPage(UISettingsTotalActivity.class);
        });

        btnCoupon.setOnClickListener(view -> {
            logGaClick(getGaCategory(), R.string.ga04_action_ui_home_click_coupon);
            startPage(UIInfoCouponList.class);
            couponIcon.setVisibility(View.GONE);
        });

        btnTrip.setOnClickListener(view -> {
            logGaClick(getGaCategory(), R.string.ga05_action_ui_home_click_trip);
            startPage(UiTripMain.class);
        });

        btnTestReport.setOnClickListener(view -> AppUtils.openUrl(UIHome.this, getResources().getString(R.string.test_report_link)));

        // Without microphone permission, the click only requests it. The request code 105 result
        // comes back through onRequestPermissionsResult, which starts recognition if the
        // permission was granted.
        btnVrControl.setOnClickListener(view -> {
            if (!PermissionManager.hasMicPermission(UIHome.this)) {
                requestMicPermission();
                return;
            }
            startVoiceRecognition();
        });

        btnKmpt.setOnClickListener(view -> {
            startPage(UiKmptMain.class);
            logGaClick(getGaCategory(), R.string.ga08_action_ui_home_click_cctv);
        });

        debugText.setOnClickListener(view -> DebugHelper.logDebug("UIHome", debugText.getText().toString()));
    }

    /**
     * Non-premium users get the voice activity started from an intent; premium users start the
     * voice service engine instead.
     */
    private void startVoiceRecognition() {
        logGaClick(getGaCategory(), R.string.ga07_action_ui_home_click_voice);

        if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
            launchVrMain();
    } else {
            initVrEngine();
        }
    }

    /**
     * Request code 105 is shared with the return from the settings dialog in onActivityResult;
     * both lead to checkMicAndVoice.
     */
    private void requestMicPermission() {
        PermissionManager.requestPermissions(this, 105);
    }

    private void launchVrMain() {
        Intent vrIntent = VoiceHelper.createVoiceIntent(this, 1);
        startActivity(vrIntent);
    }

    /**
     * The button is disabled while the service connects, and every listener callback enables it
     * again, so repeated taps cannot start a second connection meanwhile. Each callback posts its
     * work with runOnUiThread, because views and toasts must be touched on the UI thread.
     */
    private void initVrEngine() {
        if (showVrLoadingTip) {
            Toast.makeText(this, R.string.vr_loading, Toast.LENGTH_LONG).show();
            showVrLoadingTip = false;
        }

        btnVrControl.setEnabled(false);
        VoiceServiceManager vm = new VoiceServiceManager();
        vm.connect(this, new VoiceListener() {
            @Override
            public void onReady() {
                runOnUiThread(() -> {
                    btnVrControl.setEnabled(true);
                });
            }

            @Override
            public void onStartFailed() {
                runOnUiThread(() -> {
                    showVrFailToast();
                    btnVrControl.setEnabled(true);
                });
            }

            @Override
            public void onDisconnected() {
                runOnUiThread(() -> {
                    showVrFailToast();
                    btnVrControl.setEnabled(true);
                });
            }

            // Starts the voice launch activity; skipIntro comes from the stored flag recording
            // whether the introduction was already shown.
            @Override
            public void onLaunchNotifier() {
                runOnUiThread(() -> {
                    boolean skipIntro = NaviSettings.isVrIntroduceShown(getApplicationContext());
                    Intent vntIntent = VoiceServiceManager.createLaunchIntent(getApplicationContext(), skipIntro);

                    startActivity(vntIntent);
                    btnVrControl.setEnabled(true);
                });
            }

            @Override
            public void onConnectFail() {
                runOnUiThread(() -> {
                    DeviceUtils.showToastRes(UIHome.this, R.string.ui_download_connect_fail);
                    btnVrControl.setEnabled(true);
                });
            }

            @Override
            public void onShowVoiceMap() {
                runOnUiThread(() -> {
                    VoiceHelper.showVoice3dMapDialog(UIHome.this);
                    btnVrControl.setEnabled(true);
                });
            }
        });
    }

    private void showVrFailToast() {
        Toast.makeText(this, R.string.vr_fail, Toast.LENGTH_LONG).show();
    }

    /**
     * Only the back key is taken over; every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBackPress();
    } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Always consumes the back key. The first press arms backPressed and shows a hint toast; a
     * second press before the next onResume starts the shutdown activity. There is no time limit
     * between the two presses.
     */
    private boolean handleBackPress() {
        if (backPressed) {
            clearBackState();
            closeApp();
    } else {
            backPressed = true;
            Toast.makeText(UIHome.this, getString(R.string.press_again_back_key_to_leave_app), Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * Closes by starting CloseActivity's shutdown intent rather than finishing this activity.
     */
    private void closeApp() {
        startActivity(CloseActivity.createShutdownIntent(this));
    }

    private void clearBackState() {

    }

    /**
     * Action 1 means home, and any other value means office. When login is needed, the action goes
     * to login as code 12 for action 3 and 11 otherwise, and handleLoginReturn turns that code
     * back into the same trip. When logged in, the chosen entry is stored in homeOrCompanySetting
     * for getRouteItem. An unset entry opens the editor page with the same action; otherwise the
     * trip starts through onGotoClicked.
     */
    public void goToHomeOrOffice(int actionCode) {
        if (MemberHelper.shouldShowLogin(this)) {
            MemberHelper.loginIfNeeded(this, (actionCode == 3) ? 12 : 11, false);
    } else {
            homeOrCompanySetting = getHomeOrCompanySetting(actionCode == 1);

            if (homeOrCompanySetting.isUnset()) {
                Intent intent = UIInfoHomeOrCompany.createIntent(this, UIInfoHomeOrCompany.class, actionCode);
                prepareForLeaving();
                startActivity(intent);
            } else {
                onGotoClicked();
            }
        }
    }

    private HomeShortcutInfo getHomeOrCompanySetting(boolean isHome) {
        return isHome
                ? NaviSettings.getHomeLocation(this)
                : NaviSettings.getOfficeLocation(this);
    }

    /**
     * Picks one target in fixed priority: a pending geo link with no outside caller, then the
     * caller, then a home or search shortcut, then the saved home or office entry. With none of
     * these it returns null. Example: a geo link arrives while caller is null, so
     * buildPickedTarget wins even if a shortcut is also pending. All the flags are logged before
     * returning.
     */
    @Override
    protected TargetPoint getRouteItem() {
        final boolean hasHomeOrCompanySetting = homeOrCompanySetting != null;
        final boolean noCaller = !GeoSchemeDecoder.isEmpty() && caller == null;
        final boolean hasCaller = caller != null;
        final boolean isGoHome = ShortcutManager.isNavigateShortcut();
        final boolean isGoCompany = ShortcutManager.isSearchShortcut();
        TargetPoint item = null;

        if (noCaller) {
            item = buildPickedTarget();
        } else if (hasCaller) {
            item = toMapTarget(caller);
        } else if (isGoHome || isGoCompany) {
            item = ShortcutManager.getShortcutMapParams(this);
        } else if (hasHomeOrCompanySetting) {
            item = buildHomeTarget();
        }

        UiHome.logTargetPoint(caller, hasHomeOrCompanySetting, noCaller, hasCaller, isGoHome, isGoCompany);

        return item;
    }

    /**
     * Builds the target from whichever entry homeOrCompanySetting holds, home or office;
     * getRouteItem reaches it only when that field is non-null.
     */
    private TargetPoint buildHomeTarget() {
        return new TargetPoint(homeOrCompanySetting.longitude,
                               homeOrCompanySetting.latitude,
                               homeOrCompanySetting.roadId,
                               homeOrCompanySetting.name);
    }

    /**
     * Both checks run, but at most one code can match. loginFromWhere is set only by
     * readIntentExtras, so without extras it stays 0 and nothing happens.
     */
    private void handleLoginReturn() {
        if (loginFromWhere == 11) {
            goToHomeOrOffice(1);
        }

        if (loginFromWhere == 12) {
            goToHomeOrOffice(3);
        }
    }

    /**
     * Runs the NfcLicenseHelper Matsu check only for navi type 50, and only after a stored Matsu
     * registration success.
     */
    private void checkMatsuIfNeeded() {
        boolean isNavikingStd = NaviTypeHelper.getNaviType(this) == 50;
        boolean hasMatsuRegistered = NaviSettings.GoogleStdMatsu.isGoogleStdMatsuSuccess(this);

        if (isNavikingStd && hasMatsuRegistered) {
            NfcLicenseHelper.checkMatsuIfEnabled(this);
        }
    }

    /**
     * On each resume with any license present, navi type 50 rechecks Matsu, and then
     * checkGoHomeFlag may jump straight into a home trip.
     */
    private void handleLicenseState() {
        boolean isNavikingStd = NaviTypeHelper.getNaviType(this) == 50;

        if (LicenseHelper.hasAnyLicense(this)) {
            if (isNavikingStd) {
                NfcLicenseHelper.checkMatsuIfEnabled(this);
            }

            checkGoHomeFlag();
        }
    }

    private void checkGoHomeFlag() {
        // The NFC registration flag is used up here whatever the outcome. The go-home jump runs
        // only when it was set and a home location is saved. This also replaces
        // homeOrCompanySetting with the home entry.
        boolean needGoHomeForSign = NfcLicenseHelper.isNfcRegistered();
        homeOrCompanySetting = NaviSettings.getHomeLocation(this);
        boolean shouldGo = !homeOrCompanySetting.isUnset();
        DebugLog.toastDebugText(this, DebugLog.flagF, "needGoHome:" + needGoHomeForSign + ",hasSettingHome:" + shouldGo);
        NfcLicenseHelper.setNfcRegistered(false);

        if (needGoHomeForSign && shouldGo) {
            onGotoClicked();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.home;
    }

    /**
     * Missing extras leave loginFromWhere unchanged; a bundle without the key gives -1, which
     * handleLoginReturn ignores.
     */
    @Override
    public void readIntentExtras(Bundle bundle) {
        if (bundle == null) return;

        loginFromWhere = bundle.getInt("loginFromWhere", -1);
    }

    /**
     * With false, the pending target of an outside caller or a geo link is dropped, so that home
     * does not start navigating to it again (its route plan failed).
     */
    public static void setGoNaviImmediately(boolean goNavi) {
        if (!goNavi) {
            clearCaller();
            GeoSchemeDecoder.clear();
        }
    }

    /**
     * Static, so a launcher can pick the start page before any activity exists. A pending version
     * update is marked as shown whichever way it goes, and UIInfoVerUpdate is chosen only when it
     * has at least one guide. Without an update, a pending shortcut picks its own target class.
     * Example: an update pending with 0 guides returns UIHome, even when a shortcut is also
     * pending.
     */
    public static Class<? extends Activity> getHomeActivityClass(Context context) {
        Class<? extends Activity> targetClass = UIHome.class;

        if (ActivityUtil.isVersionUpdateNeeded(context)) {
            ActivityUtil.markVersionUpdateShown(context);
            if (UIInfoVerUpdate.countPortGuides(context) > 0) {
                return UIInfoVerUpdate.class;
            }

        } else if (ShortcutManager.hasShortcutAction()) {
            targetClass = ShortcutManager.getShortcutTargetClass(context);
        }
        return targetClass;
    }

    /**
     * The navi type is either 1006 or 60, never both, so at most one branch runs. Each branch
     * needs a network connection and the stored once-flag, and it clears that flag after starting
     * the recheck, so later resumes skip it. Results arrive in recheckCallback, and type 60 also
     * starts the web check worker.
     */
    private void checkMemberLicense() {
        final boolean isGooglePro = NaviTypeHelper.getNaviType(this) == 1006;
        boolean isGoogleStd = NaviTypeHelper.getNaviType(this) == 60;
        final boolean connected = DeviceUtils.isNetworkConnected(this);
        final boolean isGoogleProCheckRequired = NaviSettings.GoogleProLicense.isGoogleProLicenseCheckOnce(this);

        if (isGooglePro && connected && isGoogleProCheckRequired) {
            MarketLicenseCheck2.recheck(getApplicationContext(), recheckCallback);
            NaviSettings.GoogleProLicense.setGoogleProLicenseCheckOnce(this, false);
        }

        if (isGoogleStd && connected && isGoogleProCheckRequired) {
            MarketLicenseCheckN52.recheck(getApplicationContext(), recheckCallback);
            WebCheckWorker.Companion.startWorkerForStd(getApplication());
            NaviSettings.GoogleProLicense.setGoogleProLicenseCheckOnce(this, false);
        }
    }

    /**
     * A passed recheck only shows a debug toast; a denied recheck clears the stored success state.
     */
    private final LicenseResultHandler recheckCallback = new LicenseResultHandler() {
        @Override
        protected void allowAccess() {
            DebugLog.toastDebugText(UIHome.this, DebugLog.flagR, "Recheck callback onSuccess()");
        }

        @Override
        protected void denyAccess() {
            DebugLog.toastDebugText(UIHome.this, DebugLog.flagR, "Recheck callback onFail()");
            NaviSettings.GoogleProState.clearGoogleProSuccess(UIHome.this.getApplicationContext());
        }
    };

    /**
     * The check runs when localAuthPassed is set, or when the member is permitted, online and the
     * once-flag is pending. The member dialog's Wi-Fi listeners set localAuthPassed, so the first
     * resume after visiting Wi-Fi settings runs the check with licenseCheckCallback, which reports
     * by toast, and then clears localAuthPassed. Otherwise the check runs with no callback. The
     * once-flag is cleared either way, and an expired next-check time wipes home and office data
     * and marks them for resync.
     */
    private void checkMemberLicenseOnce2() {
        DebugLog.logDebug(DebugLog.flagS, LicenseChecker2.logTag, "checkMemberLicenseOnce()");
        boolean connected = DeviceUtils.isNetworkConnected(this);
        boolean isNeedCheckMemberLicenseOnce = NaviSettings.MemberLicense.isNeedCheckMemberLicenseOnce(this);
        boolean memberPermitted = LicenseChecker2.isMemberPermitted(this);
        final boolean localAuthPassed = LicenseChecker2.isLocalAuthPassed(this);

        if (localAuthPassed || (memberPermitted && connected && isNeedCheckMemberLicenseOnce)) {
            if (localAuthPassed) {
                LicenseChecker2.runLicenseCheck(this, licenseCheckCallback);
                LicenseChecker2.setLocalAuthPassed(this, false);
        } else {
                LicenseChecker2.runLicenseCheck(this, null);
            }

            NaviSettings.MemberLicense.setNeedCheckMemberLicenseOnce(UIHome.this, false);

            if (LicenseChecker2.isNextCheckTimeExpired(this)) {
                DebugLog.logDebug(DebugLog.flagS, LicenseChecker2.logTag, "over time force clean member license");
                MemberHelper.clearHomeOfficeData(this);
                MemberHelper.setHomeOfficeSyncFlag(this, true);
            }
        }
    }

    /**
     * Shows a toast for passed, failed and rejected results; start and finish need no UI here.
     */
    private final LicenseCallback licenseCheckCallback = new LicenseCallback() {
        @Override
        public void onLicenseFailed(int errCode) {
            DebugLog.logDebug(BaseActivity.DEBUG, "UIHome", "checkMemberPermission onSuccessAndCheckLicenseFail(), status:" + errCode);
            Toast.makeText(UIHome.this, R.string.taost_check_license_fail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLicensePassed() {
            Toast.makeText(UIHome.this, R.string.taost_check_license_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLicenseRejected() {
            Toast.makeText(UIHome.this, R.string.taost_check_license_no_connecting, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCheckStarted() {

        }

        @Override
        public void onCheckFinished() {

        }
    };

    /**
     * Acts only while the once-flag is pending. If LicenseChecker2 wants user action, its dialog
     * is built, and each of the four listeners passed to it clears the once-flag; otherwise the
     * check runs at once. An expired next-check time wipes home and office data before the dialog
     * shows. A null builder shows nothing.
     */
    private void showMemberDialog() {
        if (!NaviSettings.MemberLicense.isNeedCheckMemberLicenseOnce(this)) return;

        if (LicenseChecker2.isLicenseActionRequired(this)) {
            AlertDialog.Builder builder = LicenseChecker2.buildLicenseDialog(this, cancelListener, wifiSettingsResultListener, dismissListener, wifiSettingsListener);
            if (LicenseChecker2.isNextCheckTimeExpired(this)) {
                DebugLog.logDebug(DebugLog.flagS, LicenseChecker2.logTag, "over time force clean member license");
                MemberHelper.clearHomeOfficeData(this);
                MemberHelper.setHomeOfficeSyncFlag(this, true);
            }
            if (builder != null) builder.show();
        } else {
            checkMemberLicenseOnce2();
        }
    }

    private final DialogInterface.OnClickListener dismissListener = (dialogInterface, i) -> NaviSettings.MemberLicense.setNeedCheckMemberLicenseOnce(UIHome.this, false);

    /**
     * Opens Wi-Fi settings and sets localAuthPassed, so checkMemberLicenseOnce2 on the next resume
     * runs the check and reports the result by toast.
     */
    private final DialogInterface.OnClickListener wifiSettingsListener = (dialogInterface, i) -> {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        prepareForLeaving();
        startActivity(intent);
        NaviSettings.MemberLicense.setNeedCheckMemberLicenseOnce(UIHome.this, false);
        LicenseChecker2.setLocalAuthPassed(UIHome.this, true);
    };

    private final DialogInterface.OnClickListener cancelListener = (dialogInterface, i) -> NaviSettings.MemberLicense.setNeedCheckMemberLicenseOnce(UIHome.this, false);

    /**
     * Works like wifiSettingsListener but starts Wi-Fi settings for a result, with
     * LicenseChecker2.checkInterval as the request code. onActivityResult here acts only on 105,
     * so this result just passes to super.
     */
    private final DialogInterface.OnClickListener wifiSettingsResultListener = (dialogInterface, i) -> {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        prepareForLeaving();
        startActivityForResult(intent, LicenseChecker2.checkInterval);
        NaviSettings.MemberLicense.setNeedCheckMemberLicenseOnce(UIHome.this, false);
        LicenseChecker2.setLocalAuthPassed(UIHome.this, true);
    };

    @Override
    protected void prepareRoute() {
        // do nothing in home
    }

    @Override
    protected void onInitComplete() {
        // do nothing
    }

    /**
     * Only navi types 50 and 1005 change the button here; for any other type it keeps the
     * visibility that initVrButton gave it in onCreate.
     */
    private void updateVrVisibility() {
        final boolean is5k = NaviTypeHelper.getNaviType(this) == 50;
        final boolean is5kDemo = NaviTypeHelper.getNaviType(this) == 1005;
        NaviTypeHelper.isAllowed(this);
        boolean shouldHide = !is5k && !is5kDemo;

        if (shouldHide) {
            return;
        }
        
        if (NaviTypeHelper.isAllowed(this) || DebugHelper.flagD) {
            btnVrControl.setVisibility(View.VISIBLE);
    } else {
            btnVrControl.setVisibility(View.GONE);
        }
    }

    private void prepareData(Context context) {
    }

    /**
     * Acts only on request code 105 and ignores the grant array; checkMicAndVoice reads the
     * permission again instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DebugHelper.logDebug("UIHome", "onRequestPermissionsResult:" + requestCode);
        if (requestCode == 105) {
            checkMicAndVoice();
        }
    }

    /**
     * Code 105 arrives when the user returns from the permission settings opened by
     * checkMicAndVoice, and the permission is checked again the same way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugHelper.logDebug("UIHome", "onActivityResult,requestCode:" + requestCode + "resultCode:" + resultCode);

        if (requestCode == 105) {
            checkMicAndVoice();
        }
    }

    /**
     * If the permission is granted, this goes straight into startVoiceRecognition. If it is
     * denied, it opens the settings dialog with request code 105, which comes back through
     * onActivityResult to this same method.
     */
    private void checkMicAndVoice() {
        if (PermissionManager.hasMicPermission(this)) {
            startVoiceRecognition();
                    } else {
            PermissionManager.showSettingsDialog(this, false, 105, R.string.dialog_msg_microphone_permission);
        }
    }

    /**
     * Shows only when ads are enabled and the stored new-feature flag is true; the flag is cleared
     * before showing, so the dialog appears once. The first button just closes it. The second
     * turns the ad theme off, logs that choice, and redraws the buttons and background at once
     * instead of waiting for the next resume.
     */
    private void showAdPromptOnce() {
        boolean isDialogShown = NaviSettings.AirwaveTheme.isNewFeatureDialogShown(this);

        if (AirwavesAdManager.isAdEnabled(this) && isDialogShown) {
            NaviSettings.AirwaveTheme.setNewFeatureDialogShown(this, false);
            AlertDialog dialog = DialogUtils.createAdThemeDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    NaviSettings.AirwaveTheme.setNewFeatureDialogShown(UIHome.this, false);
                    NaviSettings.AirwaveTheme.setAirwaveThemeOpen(UIHome.this, false);
                    trackIgnoreAd();
                    updateButtonImages();
                    updateBackgroundImage();
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void trackIgnoreAd() {
        AnalyticsHelper.logAnalyticsEvent(this, getString(R.string.ga_category_setting), getString(R.string.ga_action_theme_setting), getString(R.string.ga100_action_home_click_ignore_ad));
    }

    /**
     * Checked on every resume while the auto-logout flag is stored. Only the dialog's button
     * listener clears the flag, so if the dialog ends any other way, it returns on the next
     * resume.
     */
    private void showPromoDialog() {
        if (!NaviSettings.UserProfile.isDialogIfAutomaticLogout(this)) return;

            AlertDialog dialog = DialogUtils.createAutoLogoutDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NaviSettings.UserProfile.clearDialogIfAutomaticLogout(UIHome.this);
                }
            }).create();

            dialog.show();
    }

    /**
     * 動作捷徑, 返家, 或公司的邏輯
     */
    private void goToHomeOrCompanyIfNeeded() {
        // Runs on every resume but returns unless a navigate (home) or search (office) shortcut is
        // pending.
        if (!ShortcutManager.isNavigateShortcut() && !ShortcutManager.isSearchShortcut()) return;

        // Navigate maps to action 1 (home) and search to 3 (office), the same codes
        // goToHomeOrOffice uses.
        final int action = ShortcutManager.isNavigateShortcut() ?
                1 : ShortcutManager.isSearchShortcut() ? 3 : 0;

        if (MemberHelper.shouldShowLogin(this)) {
            //login
            int loginAction = action == 3 ? 12 : 11;
            // The shortcut is cleared before login so it does not fire again on the next resume;
            // the login code 11 or 12 carries the trip instead.
            ShortcutManager.resetShortcutAction();
            MemberHelper.loginIfNeeded(this, loginAction, false);
    } else {
            boolean isGoHome = action == 1;
            HomeShortcutInfo sInfo = getHomeOrCompanySetting(isGoHome);

            if (sInfo.isUnset()) {
                Intent intent = UIInfoHomeOrCompany.createIntent(this, UIInfoHomeOrCompany.class, action);
                // Cleared before opening the editor for the same reason; on the saved-entry path,
                // onGotoClicked clears it after the trip starts.
                ShortcutManager.resetShortcutAction();
                prepareForLeaving();
                startActivity(intent);
    } else {
                onGotoClicked();
            }
        }
    }

    /**
     * The shortcut is reset only after the superclass call, so anything that call reads, such as
     * getRouteItem's shortcut branch, still sees it. Once reset, it cannot retrigger
     * goToHomeOrCompanyIfNeeded on a later resume.
     */
    @Override
    protected void onGotoClicked() {
        super.onGotoClicked();
        ShortcutManager.resetShortcutAction();
    }

    /**
     * Runs on every create, but only when the voice guide is enabled and VersionChecker detects an
     * older install. With either license present and transfer enabled, the transfer dialog appears
     * on each create until the stored transfer-success flag is set.
     */
    void checkFirstRunTasks() {
        if (!AppFlags.voiceGuideEnabled) return;

        boolean isOldNaviking3d = VersionChecker.isOldNaviking3d(this)
                || VersionChecker.isOldTortafen(this);

    if (!isOldNaviking3d)
        return;

        boolean hasKingLicense = LicenseHelper.checkAuthLicense(this);
        boolean hasOfficialLicense = OfficialN5Checker.RegistrationChecker.isOfficialRegistered(this);

        if (hasKingLicense || hasOfficialLicense) {
            boolean isTransferred = NaviSettings.OfficialLicense.isOfficialLicenseTransferSuccess(this);

            if (LicenseTransferDialogs.isTransferEnabled() && !isTransferred) {
                LicenseTransferDialogs.showOfficeTransferDialog(this);
            }
    }
    }
}
