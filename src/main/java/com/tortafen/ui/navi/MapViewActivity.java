/*
 * Drives the navigation map screen: an engine timer calls back through timerListener, and on each
 * tick refreshNaviState reads route-guidance state from EngineApi and decides which guide layers,
 * turn panels, lane, signboard, compass and speed views show and how far the map center is
 * shifted. Background workers for camera and TMC data (guideService), road-status upload
 * (roadService) and an MJPEG CCTV stream (cctvStreamer) live in static fields, so they outlive a
 * single activity instance; each new instance points their listeners back at itself in onCreate.
 * View-mode and zoom changes go through rotateState, which trySwitchViewMode uses to flip between
 * driver and bird modes when zoom passes a threshold. isLayoutReady gates the per-tick UI work:
 * onPause clears it and onResume sets it again. The screen also handles map picks, near-road
 * choice, demo playback controls, favorites and a voice-ad session.
 */
package com.tortafen.ui.navi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.tortafen.AppFlags;
import com.tortafen.model.CameraPlusResponse;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.RouteItemInfo;
import com.tortafen.guidance.AvoidanceItem;
import com.tortafen.guidance.RemainDisplay;
import com.tortafen.guidance.SpeedDigits;
import com.tortafen.model.guide.AccidentInfo;
import com.tortafen.model.guide.CameraInfo;
import com.tortafen.model.guide.CityEvent;
import com.tortafen.model.guide.CmsMessage;
import com.tortafen.model.guide.RoadSpeed;
import com.tortafen.navi.AvoidanceManager;
import com.tortafen.navi.CCTVManager;
import com.tortafen.navi.CameraInfoThread;
import com.tortafen.navi.HighwayGuide;
import com.tortafen.navi.HighwayItem;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.RoutePlanError;
import com.tortafen.navi.RoutePlanTask;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.UploadTmcThread;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.service.SoundHelper;
import com.tortafen.service.UpdateTimerCallback;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.UiGPSStatus;
import com.tortafen.ui.info.UIInfoGPSPhoto;
import com.tortafen.utility.AnalyticsHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.Callback;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.MapState;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.MjpegDecoder;
import com.tortafen.utility.MultiFunctionDialog;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.PopupTracker;
import com.tortafen.utility.ad_activity.AdActivity;
import com.tortafen.utility.ad_activity.AdLogWriter;
import com.tortafen.utility.ad_activity.AdVoiceHelper;
import com.tortafen.utility.adapter.RouteNextAdapter;
import com.tortafen.utility.alert.AlertPlayer;
import com.tortafen.utility.auther.SoftMobileHelper;
import com.tortafen.utility.camera.CameraAngleControl;
import com.tortafen.utility.geo.BitmapBuilder;
import com.tortafen.utility.geo.SignBoardHelper;
import com.tortafen.utility.geo.SignBoardImageHelper;
import com.tortafen.utility.geo.SpeedCameraAlertHelper;
import com.tortafen.utility.prefs.AirwavesAdManager;
import com.tortafen.utility.tmc.TmcEventHelper;
import com.tortafen.widget.DemoBarWidget;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.concurrent.Executors;

import kr.co.evvovo.engine.struct.MM_IPC_CAND_INFO;
import kr.co.evvovo.engine.wrap.WrapInt;
import kr.co.evvovo.engine.wrap.WrapString;

public class MapViewActivity extends BaseNavigationActivity {

    /**
     * Static, so the worker keeps running across activity instances. startGuideService replaces it
     * once it reports finished, and resumeServices points its listener at the current instance.
     */
    private static CameraInfoThread guideService;
    /**
     * Created once by startRoadService and not replaced in this class. notifyRoadStatus skips the
     * update while it is null.
     */
    private static UploadTmcThread roadService;
    /**
     * The stream most recently started by startCctv. stopCctv sends it a stop control but leaves
     * this reference set.
     */
    private static MjpegDecoder cctvStreamer;
    /**
     * Passed to the view-mode dialog for its posts. onStop removes every callback and message
     * still pending on it.
     */
    private final Handler handler = new Handler();
    /**
     * The near-road candidate dialog. It is dismissed and nulled before a new one opens, and also
     * once no near road remains.
     */
    private AlertDialog roadChoiceDialog;
    /**
     * Non-null only while a voice-ad session runs. Both dismissSasa and the session's onFinished
     * reset it to null.
     */
    private AdVoiceHelper voiceDialog;

    @Override
    public void loadExtras(Bundle extra) {
        super.loadExtras(extra);
        if (extra == null) {
            return;
        }

        isResumed = extra.getBoolean("car_mark_reroute");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The steps below run in a fixed order. Views and mapContext must exist before anything
        // touches them. Preferences load before the layer state and view mode are applied.
        // Candidate slots are allocated before the near-road button can fill them. initCallbacks
        // runs before resumeServices, so the surviving static workers receive non-null listeners.
        super.onCreate(savedInstanceState);

        disableCarMode();

        initBaseViews();

        initMapContext(this);

        initUi();

        loadPreferences();

        setLayerState(103);

        resetTextViews();

        bringViewToFront();

        setupExtView();

        setupLayoutListener();

        registerSurfaceCallback();

        initCandidateInfos();

        // Set before initNaviState, because refreshNaviState skips every view update while
        // isLayoutReady is false.
        isLayoutReady = true;

        initCallbacks();

        resumeServices();

        // A null pickInfo shows nothing; otherwise the pick is handed to onMapPicked as soon as
        // the screen is built.
        showPickedPoint();

        bindDemoBarData();

        // Skipped when SoftMobileHelper reports a login, which leaves roadService null.
        startRoadService();

        initNaviState();

        scheduleShowButton();

        resetNowTimeProc();

        checkFavoriteDialog();

        applyNaviViewMode();

        refreshSwitchState();

        updateBottomMargin();

        applyStatusLayout();

        updateAirwavesButton();
    }

    private void applyNaviViewMode() {
        SettingEngine.applyViewMode(this, SettingEngine.getViewMode(this), false);
    }

    private void syncZoomLevel() {

        // Only a positive zoom factor is stored. A zero or negative reading leaves the saved value
        // as it was, including the -1 that the mode setters write.
        int zoomFactor = EvvovoApi.Map.getZf();

        if (zoomFactor > 0) {
            SettingEngine.ZoomSetting.save(this, zoomFactor);
        }
    }

    private void refreshSwitchState() {
        views.routeListSwitch.setSwitchOn(NaviSettings.RouteListSetting.isEnabled(this));
    }

    private void updateBottomMargin() {
        views.cctvView.setButtonBottomMarginIfLand(!isPortraitMode());
    }

    private void applyStatusLayout() {
        TmcEventHelper.applyLayout(views.tmcEventView, !isPortraitMode());
    }

    /**
     * Visible only inside the airwaves time window and while the voice switch of ad activity 104 is on;
     * hidden otherwise.
     */
    private void updateAirwavesButton() {

        boolean default_visible = false;

        if (AirwavesAdManager.AirwavesTimeChecker.isInTime(this)) {

            if (NaviSettings.AdActivityExpiry.isValid(
                    this, new AdActivity(104))) {

                default_visible = true;
            }
        }

        views.airwavesPanel.setVisibility(default_visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Six reusable candidate slots that EngineApi.IPC_GetCandidates fills. They are allocated
     * once, in initCandidateInfos.
     */
    private MM_IPC_CAND_INFO[] candidateInfos;

    private void scheduleShowButton() {
        // The button turns visible only when SoftMobileHelper runs this callback; before that,
        // this method does not change its visibility.
        SoftMobileHelper.runWhenReady(this, new Runnable() {
            @Override
            public void run() {
                views.softMobileButton.setVisibility(View.VISIBLE);
            }
        });
    }


    private void disableCarMode() {
        EngineApi.MV3D_SetDisplayCarMode(false);
    }

    /** The map screen on show; the engine's static calls (dismissDemoBar) reach it through this. */
    private static MapViewActivity mapContext;

    /** Set to drop a pick once the map is touched, instead of showing it. */
    boolean hidePickInfo;

    private static void initMapContext(MapViewActivity activity) {
        // Each new instance takes over the static reference. onDestroy clears it only if it still
        // points at that same instance, so an older screen's teardown cannot unlink a newer one.
        mapContext = activity;
    }

    /** Called by the engine when its guide demo starts: the demo bar is hidden. */
    public static void dismissDemoBar() {
        // The field is copied to a local first, so a concurrent onDestroy that nulls mapContext
        // cannot break the call after the check. The layer change goes through runOnUiThread, so
        // callers on other threads are covered.
        final MapViewActivity activity = mapContext;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setLayerState(117);
                }
            });
        }
    }

    /** The screen stays on while the map guides. */
    private void initUi() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Shows the engine's navigation state at once instead of at the first timer tick. */
    private void initNaviState() {
        refreshNaviState();
    }

    /** The airwaves button follows its time window while the map shows. */
    private static void updateStatus(MapViewActivity activity) {
        activity.updateAirwavesButton();
    }

    private static boolean hasRoadName(MapViewActivity activity) {
        // Returns true when the engine's current road name is non-empty.
        return AppUtils.isNotEmpty(EngineApi.getCurrentRoadName());
    }

    /** The map screen itself answers the engine's GPS state. */
    MapViewActivity getNaviController() {
        return this;
    }

    /** Without a GPS fix, a running voice-ad session ends. */
    void onGpsInactive() {
        dismissSasa();
    }

    private void showPickedPoint() {
        if (pickInfo == null) {
            return;
        }
        onMapPicked(pickInfo);
    }

    private void bindDemoBarData() {
        views.demoBar.setDemoMode(isDemoMode);
    }

    /**
     * The engine timer drives both callbacks, and both post their work to the UI thread. onUpdate
     * runs the full guidance refresh and onToggle redraws the underpass image. onResume installs
     * this listener with setTimerHandler, and onPause clears the engine handler.
     */
    UpdateTimerCallback.Stub timerListener = new UpdateTimerCallback.Stub() {
        @Override
        public void onUpdate() {
            runOnUiThread(refreshRunnable);
        }

        @Override
        public void onToggle() {
            runOnUiThread(underpassRunnable);
        }
    };

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshNaviState();
        }
    };

    private void refreshNaviState() {

        // An end-touch report from the engine resets the layer state to 103 before the rest of the
        // refresh runs.
        if (EngineApi.RG_IsEndTouchDown()) {
            handleTouchEnd();
        }

        // Before onCreate finishes, or while the screen is paused, only the now-time flag at the
        // end is reset.
        if (isLayoutReady) {

            updateStatus(this);
            restoreViewMode();
            // Each engine value is read once per tick and passed to the helpers below, so they all
            // work from the same snapshot.
            final boolean usable = EngineApi.RG_IsAble();
            final int guideMode = NaviEngine.getGuideMode();
            final boolean bCarToCenter = EngineApi.SYS_IsCarToCenter();
            final boolean bHasRoadname = hasRoadName(this);
            final boolean rtkNotActive = (EngineApi.getIsActive() == EngineApi.GPS_NOT_ACTIVE);

            // In the car-centered state every guidance panel is refreshed. Otherwise a tracked
            // popup is dismissed, layer 101 is set, the overlay follows rotateState, and a running
            // demo is auto-paused.
            if (bCarToCenter) {
                // A pick on the map is dropped as soon as the map is car-centered again.
                pickInfo = null;
                int sequenceNo = EngineApi.RG_GetSequenceNo();
                // PathManager decides from this number whether the route sequence moved. The
                // answer feeds both handleSequenceChange and handleNaviUpdate.
                boolean sequenceChanged = PathManager.isSequenceChanged(sequenceNo);
                setLayerState(102);
                updateForegroundLayer(usable);
                updateTimerView();
                updateLaneView();
                updateLaneIcon();
                updateGuideMode(guideMode);
                handleSequenceChange(sequenceChanged, sequenceNo);
                // The guide queue is refreshed after a sequence change has reloaded guide info,
                // and before the next-turn and second-turn panels read from it.
                clearGuideList();
                updateNextGuide();
                updateSecondGuide();
                // Argument order matters: usable arrives as navi_changed and sequenceChanged
                // arrives as isIniComplete.
                handleNaviUpdate(usable, sequenceChanged);
                handleGuideEntry(usable);
                updateCameraForRoute(guideMode);
                // show/hide near road btn
                updateNearRoadButton(guideMode);
                updateDigitBackground(guideMode, bHasRoadname);
                updateSignboard();
                updateRoadNameText(bHasRoadname);
                notifyRoadStatus(guideMode);
                relayoutSignboard(guideMode);

            }
            else {
                if (PopupTracker.current() != null) {
                    PopupTracker.current().dismiss();
                }
                setLayerState(101);
                updateOverlayVisibility();
                pauseDemoIfNeeded();
            }

            // These four run in both states: pick panel visibility, the remaining-distance panel,
            // the compass, and the GPS-inactive check.
            onTouchFinished();
            showModeIndicator(usable, guideMode);
            updateCompassView(bCarToCenter, rtkNotActive, guideMode, bHasRoadname);
            notifyIfGpsInactive(rtkNotActive);
        }

        // Runs on every tick, even when the layout is not ready.
        clearNowTimeProc();
    }

    private void clearGuideList() {
        PathManager.GuideQueue.refresh();
    }

    private void notifyRoadStatus(int guideMode) {

        // roadService is null when startRoadService returned early for a logged-in member.
        if (roadService == null) {
            return;
        }

        boolean usable = EngineApi.RG_IsAble();

        roadService.update(guideMode, usable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // keyboard shortcuts for view modes, zoom and demo control
        switch (keyCode) {
            // Backslash, minus and equals send the engine commands 15, 13 and 14, the same ones
            // the demo bar's pause, fast and slow buttons send.
            case KeyEvent.KEYCODE_BACKSLASH:
                EngineApi.ApiProxy_execute(15);
                break;
            case KeyEvent.KEYCODE_1:
                setBirdMode(false);
                break;
            case KeyEvent.KEYCODE_2:
                set3dDriverMode(false);
                break;
            case KeyEvent.KEYCODE_3:
                set3dStdMode(false);
                break;
            case KeyEvent.KEYCODE_4:
                set2dNorthUpMode(false);
                break;
            case KeyEvent.KEYCODE_5:
                zoomIn();
                break;
            case KeyEvent.KEYCODE_6:
                zoomOut();
                break;
            case KeyEvent.KEYCODE_MINUS:
                EngineApi.ApiProxy_execute(13);
                break;
            case KeyEvent.KEYCODE_EQUALS:
                EngineApi.ApiProxy_execute(14);
                break;
            default:
                break;
        }

        // Every key, handled above or not, is still passed on to the base class.
        return super.onKeyDown(keyCode, event);
    }

    private void updateLaneIcon() {

        // Outside the airwaves time window the icon's visibility is left exactly as it was.
        if (!AirwavesAdManager.AirwavesTimeChecker.isInTime(this)) {
            return;
        }

        boolean hadLandMapInfo = isLaneIconAvailable();
        boolean isMultiLaneHidden = (views.multiLaneView.getVisibility() != View.VISIBLE);
        final int[] displayLane = EngineApi.GUIDE_GetCurrentLaneInfo();
        // A null lane array does not count as empty, so the icon hides. Only a non-null,
        // zero-length array, together with the other two conditions, shows it.
        boolean isDisplayLaneEmpty = (displayLane != null && displayLane.length == 0);

        if (hadLandMapInfo && isMultiLaneHidden && isDisplayLaneEmpty) {
            views.laneIcon.setVisibility(View.VISIBLE);
        }
        else {
            views.laneIcon.setVisibility(View.GONE);
        }
    }

    private boolean isLaneIconAvailable() {
        return EngineApi.GUIDE_GetADICON(101);
    }

    public void restoreViewMode() {
        // A public static flag that other code may set. This consumes it once: it reapplies the
        // stored naviViewMode (default 0) and clears the flag so later ticks skip this.
        if (needRestoreViewMode) {
            SettingEngine.applyViewMode(
                    this,
                    SettingEngine.getPreferences(this).getInt("naviViewMode", 0),
                    false);
            needRestoreViewMode = false;
        }
    }

    private void updateMapLayout() {
        Point size = AppUtils.getDisplaySize(this);
        boolean isLandscape = !isPortraitMode();
        // Example: in landscape with a map height of 600, the side is 540 and the top margin is
        // (600−540)/2 = 30. In portrait on a 1080-wide screen, the side is 972 and the margins are
        // left unchanged.
        int bottomHeight = views.mapSurface.getMeasuredHeight();
        int squareSide;
        if (isLandscape) {
            squareSide = (int) (bottomHeight * 0.9f);
        }
        else {
            squareSide = (int) (size.x * 0.9f);
        }
        ViewSizeHelper.setSquareSize(views.speedCameraView, squareSide);
        if (isLandscape) {
            // center vertically
            int topMargin = (bottomHeight - squareSide) / 2;
            ((RelativeLayout.LayoutParams) views.speedCameraView.getLayoutParams()).setMargins(0, topMargin, 0, 0);
        }
    }

    private void relayoutSignboard(int guideMode) {
        // Not run when guideMode is 1. Otherwise the speed-camera view is resized and redrawn on
        // every tick.
        if (guideMode != 1) {
            updateMapLayout();
            SpeedCameraAlertHelper.refresh(
                    views.speedCameraView);
        }
    }

    private void handleTouchEnd() {
        setLayerState(103);
    }

    private void resumeServices() {

        // The static workers may have been created by an earlier instance. Setting their listeners
        // here makes later callbacks reach this screen's views.
        if (guideService != null) {
            guideService.setListener(tmcCallback);
        }

        if (cctvStreamer != null) {
            cctvStreamer.setListener(cctvCallback);
        }
    }

    MjpegDecoder.StreamListener cctvCallback;

    CameraInfoThread.CameraInfoListener tmcCallback;

    private void initCallbacks() {

        // Frames arrive on the decoder's thread, so every view change is posted to the UI thread.
        // Marking decode as working tells hideCctvView that it must stop the stream.
        cctvCallback = new MjpegDecoder.StreamListener() {

            @Override
            public void onFirstFrame(final String data) {
                BaseActivity.logDebug("CCTV", "onTmcCallback,onFirstFrame:" + data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CCTVManager.onFirstFrame(data);
                    }
                });
            }

            @Override
            public void onFrame(final Bitmap bitmap) {
                BaseActivity.logDebug("CCTV", "onTmcCallback,onEachFrame");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        views.cctvView.setCctvDecodeWorking(true);
                        views.cctvView.showFrame(CCTVManager.getName(),
                                CCTVManager.getSpeed(),
                                bitmap,
                                R.drawable.cctv_loading);
                    }
                });
            }

            // A connection error changes nothing on screen.
            @Override
            public void onConnectError(boolean isOnline) {
            }
        };

        tmcCallback = new CameraInfoThread.CameraInfoListener() {

            @Override
            public void onCameraUrl(final CameraInfo info, final CameraPlusResponse resp) {
                int speed = info.getSpeed();
                String roadName = info.getRoadName();
                final int roadId = info.getRoadId();

                final String url = resp.getUrl();

                BaseActivity.logDebug("CCTV", "onTmcCallback,RoadId:" + roadId + ",Speed:" + speed
                        + ",Name:" + roadName
                        + ",Url:" + url);

                CCTVManager.setName(roadName);
                CCTVManager.setSpeed(speed);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.logDebug("MapViewActivity", "GetCameraUrlDone:" + info.getCameraName());
                        AlertPlayer.beep();
                        startCctv(url, roadId, R.drawable.cctv_loading, cctvCallback);
                    }
                });
            }

            @Override
            public int[] getRoadIds() {
                // Hands the worker the road ids that PathManager holds for the current route.
                BaseActivity.logDebug("CCTV", "onTmcCallback,getPathManagerRoadIds()");
                return PathManager.getRoadIds();
            }

            @Override
            public void onTmcData(HashMap<Integer, RoadSpeed> road, ArrayList<CameraInfo> cam, HashMap<Integer, AccidentInfo> accident, HashMap<Integer, CmsMessage> see, HashMap<Integer, CityEvent> event) {
                BaseActivity.logDebug("CCTV", "onTmcCallback,getTmcDataDone()");
                try
                {
                    // The new data is stored first, then speeds and events are recomputed from it,
                    // then the event helper is refreshed from the route paths. Any exception,
                    // including a concurrent modification, is printed and swallowed, so the
                    // callback returns normally.
                    PathManager.setTmcData(road, cam, accident, see, event);
                    PathManager.TmcData.updateSpeeds();
                    PathManager.TmcData.updateEvents();

                    TmcEventHelper.updateEvents(
                            PathManager.getRoutePaths());

                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean shouldPause() {
                // True while the screen is paused or not yet laid out, which lets the worker hold
                // back.
                return !isLayoutReady;
            }

            @Override
            public void onCityEvent(CityEvent event) {

                // The event is only stored here. handleGuideEntry shows it on a later tick.
                AlertPlayer.chime();

                TmcEventHelper.setEvent(event);
            }
        };
    }

    private void setupLayoutListener() {

        // The screen size and orientation are captured once, when the listener is added, and every
        // resize below reuses them.
        final Point size = AppUtils.getDisplaySize(this);

        final boolean isLandscape = !isPortraitMode();

        views.routeSummaryBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Runs on each global layout pass until removeWhenMeasured gets past all
                        // its checks. Each pass stores the free height in the retryCount field and
                        // resizes the panels from the latest measurements.
                        retryCount = computeFreeHeight();
                        resizeRouteSummaryBar();
                        resizeGuideSwitcher(retryCount);
                        resizeSpeedCameraView(retryCount);
                        resizeEntryView();
                        resizeJunctionView(retryCount);
                        removeWhenMeasured();
                    }

                    // stop listening once the map, the summary bar and the bottom bar are measured
                    private void removeWhenMeasured() {

                        // A height of zero means layout has not finished, so the method returns
                        // and the listener stays for the next pass.
                        if (views.mapSurface.getMeasuredHeight() <= 0) {
                            return;
                        }
                        if (views.routeSummaryBar.getMeasuredHeight() <= 0) {
                            return;
                        }

                        View bottomBar = findViewById(R.id.navi_group_bottom_bar);
                        if (bottomBar.getMeasuredHeight() <= 0) {
                            return;
                        }

                        views.mapSurface.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    private void resizeRouteSummaryBar() {
                        if (!isLandscape) {
                            return;
                        }
                        // In landscape the summary bar takes half the screen width, for example
                        // 960 on a 1920-wide screen. In portrait its width is left alone.
                        int halfWidth = size.x / 2;
                        ViewSizeHelper.setWidth(views.routeSummaryBar, halfWidth);
                    }

                    private int getPanelWidth() {
                        if (isLandscape) {
                            return size.x / 2;
                        }
                        else {
                            return size.x / 1;
                        }
                    }

                    private void resizeJunctionView(int retryCount) {

                        int width = getPanelWidth();
                        // In landscape the junction view gets half the width and the free height.
                        // In portrait it is sized from the full width with ratio 1.7.
                        if (isLandscape) {
                            ViewSizeHelper.setWidth(views.junctionView, width);
                            ViewSizeHelper.setHeight(views.junctionView, retryCount);
                        }
                        else {
                            ViewSizeHelper.setSizeByRatio(views.junctionView, width, 1.7f);
                        }
                    }

                    private void resizeEntryView() {

                        // The shorter screen side is used so orientation does not change the size.
                        // On 1080×1920 this gives 1080 × 0.45 = 486 after truncation to int, with
                        // ratio 1.
                        int width = size.x;
                        if (size.x > size.y) {
                            width = size.y;
                        }

                        width *= 0.45f;

                        ViewSizeHelper.setSizeByRatio(views.entryView, width, 1f);
                    }

                    private void resizeSpeedCameraView(int retryCount) {
                        updateMapLayout();
                    }

                    private void resizeGuideSwitcher(int retryCount) {

                        int width = getPanelWidth();
                        if (isLandscape) {
                            ViewSizeHelper.setWidth(views.guideSwitcher, width);
                            ViewSizeHelper.setHeight(views.guideSwitcher, retryCount);

                        }
                        else {
                            ViewSizeHelper.setSizeByRatio(views.guideSwitcher, width, 1.7f);
                        }
                    }

                    // map height left over after the bottom bar and the summary bar
                    int computeFreeHeight() {

                        // Example: a measured map height of 1000, a bottom bar of 150 and a
                        // summary bar of 100 leave 750.
                        int retryCount = views.mapSurface.getMeasuredHeight();

                        int bottomBarHeight =
                                findViewById(R.id.navi_group_bottom_bar).getMeasuredHeight();

                        retryCount -= bottomBarHeight;

                        retryCount -= views.routeSummaryBar.getMeasuredHeight();

                        return retryCount;
                    }
                });
    }

    @Override
    public String getPageName() {
        return getString(R.string.ga_page_view_navi);
    }

    private void resetTextViews() {
        // The mileage text stays invisible until updateRoadNameText fills it and shows it.
        views.roadNameText.setText("");
        views.mileageText.setText("");
        views.mileageText.setVisibility(View.INVISIBLE);
    }

    private void bringViewToFront() {
        views.frontPanel.bringToFront();
    }

    private void loadPreferences() {
        // Read again in onResume, so settings changed on other screens apply on return.
        // rotateState starts from the saved view mode.
        rotateState = SettingEngine.getViewMode(this);
        remainMode = NaviSettings.getRemainMode(this);
        isRouteActive = SettingEngine.TmcSetting.isRouteEnabled(this);
        isMapReady = SettingEngine.TmcSetting.isMapEnabled(this);
    }

    private void setupExtView() {

        WrapInt width = new WrapInt();
        WrapInt height = new WrapInt();
        // The engine writes the size into the two WrapInt out-parameters.
        EngineApi.MV_GetExtViewSize(width, height);

        int extViewWidth = width.value;
        int extViewHeight = height.value;

        // Bitmap.createBitmap throws IllegalArgumentException on a zero dimension, so no bitmap is
        // made in that case and entryBitmap keeps its earlier value.
        if (extViewWidth != 0 && extViewHeight != 0) {

            views.entryBitmap = Bitmap.createBitmap(extViewWidth, extViewHeight, Bitmap.Config.ARGB_8888);

            if (AppFlags.adEnabled) {
                views.entryView.setImageDrawable(new BitmapDrawable(views.entryBitmap));
            }
            else {
                views.entryView.setImageBitmap(views.entryBitmap);
            }
        }
    }

    private void refreshUnderpassView() {

        // Triggered by the timer's onToggle. The underpass state, the car-centered flag and the
        // next image (request 100, with lane, cut type and timer as out-values) go to
        // SignBoardImageHelper, which decides what the underpass view shows.
        int underpassState = EngineApi.GUIDE_Underpass_IsOkay();

        boolean shouldSetup = EngineApi.SYS_IsCarToCenter();

        WrapInt cutType = new WrapInt();
        WrapInt timer = new WrapInt();
        WrapInt lane = new WrapInt();

        byte[] data = EngineApi.GUIDE_Underpass_GetNextImage(
                100,
                lane,
                cutType,
                timer);

        SignBoardImageHelper.showUnderpass(
                this,
                views.underpassView,
                underpassState,
                isPortraitMode(),
                rotateState,
                shouldSetup,
                cutType,
                timer,
                lane,
                data);
    }

    private void initCandidateInfos() {

        // Allocated only once. The near-road click calls init() on every slot before each new
        // query.
        if (candidateInfos == null) {
            candidateInfos = new MM_IPC_CAND_INFO[6];
            for (int i = 0; i < 6; i++) {
                candidateInfos[i] = new MM_IPC_CAND_INFO();
            }
        }
    }

    private void registerSurfaceCallback() {
        // The map surface's holder callbacks are delivered to this activity.
        views.mapSurface.getHolder().addCallback(this);
    }

    public void backToCurrentPosition() {
        // Puts the map back to following the car: move mode 0, jump to the current position, undo
        // any auto-pause of the demo, then reapply the stored view mode.
        EngineApi.UI_SetMapMoveMode((byte) 0, true, true);
        EngineApi.UI_GoCurrent();
        resumeDemoIfNeeded();
        applyNaviViewMode();
    }

    @Override
    public void setupListeners() {

        super.setupListeners();

        // The empty click listener makes the panel clickable, so it consumes taps instead of
        // passing them to the map beneath.
        views.pickInfoPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        views.currentPositionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                backToCurrentPosition();
            }
        });

        views.nearRoadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The near-road choice is not offered while guideMode is 1.
                if (NaviEngine.getGuideMode() == 1) {
                    return;
                }

                boolean hasNearRoad = EngineApi.IPC_HasNearRoad();
                // IPC_FindNearRoad runs only when a near road exists. A result of 0, or no near
                // road at all, closes any open choice dialog and stops here.
                int pending_state = hasNearRoad ?
                        EngineApi.IPC_FindNearRoad() :
                        0;

                if (pending_state == 0) {
                    if (roadChoiceDialog != null &&
                        roadChoiceDialog.isShowing()) {
                        roadChoiceDialog.dismiss();
                        roadChoiceDialog = null;
                    }
                    return;
                }

                // initialize data
                for (int i = 0; i < 6; i++) {
                    candidateInfos[i].init();
                }

                // The engine fills up to 6 slots and returns the count, which sizes the item
                // array, so only filled slots are listed.
                candidateCount = EngineApi.IPC_GetCandidates(
                        candidateInfos, 6);

                // remove previous dialog

                if (roadChoiceDialog != null && roadChoiceDialog.isShowing()) {
                    roadChoiceDialog.dismiss();
                    roadChoiceDialog = null;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(MapViewActivity.this);

                String[] choiceItems = new String[candidateCount];
                int actCandidateIdx = 0;

                // An empty or null name becomes the normal_road string. The candidate with is_curr
                // set gets a star prefix and is preselected; for example, with 3 candidates and
                // the second one current, index 1 is checked. If none is current, index 0 is
                // checked.
                for (int cIdx = 0; cIdx < candidateCount; cIdx++) {
                    String name = candidateInfos[cIdx].roadname;
                    if (name == null || name.length() == 0) {
                        name = getString(R.string.normal_road);
                    }
                    choiceItems[cIdx] = name;
                    if (candidateInfos[cIdx].is_curr != 0) {
                        actCandidateIdx = cIdx;

                        // mark current road with a star mark
                        choiceItems[cIdx] = getString(R.string.star_mark) + choiceItems[cIdx];
                    }
                }

                builder.setSingleChoiceItems(choiceItems, actCandidateIdx,
                            new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int idx) {
                            // idx is the position in choiceItems. The items were built in
                            // candidate order, so it is also the engine's candidate index.
                            EngineApi.IPC_ChangeRoad(idx);
                            BaseActivity.logDebug("MapViewActivity", "Select IPC Item Idx:" + idx);
                            dialog.dismiss();
                        }
                    });
                builder.setNegativeButton(getString(R.string.dilog_btn_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        });

                roadChoiceDialog = builder.create();
                roadChoiceDialog.show();

            }
        });

        views.viewModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showViewModeMenu();
            }
        });

        views.viewModeButtonAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showViewModeMenu();
            }
        });

        views.demoBar.setDemoBarInterface(new DemoBarWidget.DemoBarListener() {

            @Override
            public void onStop() {
                // Stopping runs in order: engine command 16, end the demo, stop both simulators,
                // layer 103, reset settings, then clear CCTV and post 1 to the guide service.
                EngineApi.ApiProxy_execute(16);
                NaviEngine.endDemo();
                NaviEngine.getRouteSimulator().stop();
                NaviEngine.getSpeedSimulator().stop();
                MapViewActivity.this.setLayerState(103);
                SettingEngine.reset();
                GuideStopHelper.stopGuide();
            }

            @Override
            public void onPause() {
                EngineApi.ApiProxy_execute(15);
            }

            @Override
            public void onFast() {
                EngineApi.ApiProxy_execute(13);
            }

            @Override
            public void onSlow() {
                EngineApi.ApiProxy_execute(14);
            }

            @Override
            public void onProgressChanged2(SeekBar seekbar, int progress, boolean fromUser) {
                // Only a drag by the user during a demo scrolls playback. Progress changes made in
                // code are ignored.
                if (fromUser == true) {
                    if (NaviEngine.isDemo()) {
                        // user drag
                        EngineApi.RG_DemoScroll(progress, seekbar.getMax());
                        // clear lane list
                        EngineApi.LANE_Reset();
                        // clear cpf list
                        EngineApi.CPF_Reset();
                        // After the scroll, the stale lane and CPF lists are cleared, ext mode 1
                        // is reset to 0, the map recentres, and auto level is paused with argument
                        // 10.
                        boolean resetExtMode = NaviEngine.getExtMode() == 1;
                        if (resetExtMode) {
                            EngineApi.SYS_SetExtMode(0);
                        }
                        EngineApi.UI_GoCurrent();
                        EngineApi.SYS_PauseAutoLevel(10);
                    }
                }
            }
        });

        scaleDetector = new ScaleGestureDetector(this, new PinchZoomListener());

        views.routeSummaryBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = RouteListActivity.createIntent(MapViewActivity.this);
                startActivity(intent);

            }
        });

        views.cctvView.setDetourButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The CCTV state is cleared and the view hidden, then a detour is planned for the
                // road id that CCTVManager returns.
                CCTVManager.clear();

                hideCctvView();
                int roadId = CCTVManager.getRoadId();

                planDetour(roadId);
            }
        });

        views.cctvView.setDismissButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CCTVManager.clear();
                hideCctvView();
            }
        });

        views.softMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same readiness gate as scheduleShowButton: the screen opens only once
                // SoftMobileHelper runs the callback.
                SoftMobileHelper.runWhenReady(MapViewActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        SoftMobileHelper.open((Context) MapViewActivity.this);
                    }
                });
            }
        });

        views.compassNaviView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapViewActivity.this, UiGPSStatus.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps the GPS status screen out of the back stack once
                // the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });

        views.compassMapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapViewActivity.this, UiGPSStatus.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });


        views.routeListSwitch.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a list item and a tap on the switch both just store the switch's
                // current state.
                openRouteList();
            }
        });

        views.routeListSwitch.getSwitchButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRouteList();
            }
        });

        views.airwavesPanel.bindButtons(views.sasaButton, views.adReminderButton);

        views.adReminderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opening the reminder ends any running voice session first. A tap on the dialog's
                // root layout closes the dialog.
                dismissSasa();

                final Dialog dialog = DialogUtils.showLayoutDialog(MapViewActivity.this, R.layout.activity_ad_reminder);
                RelativeLayout dialog_airwaves_remind = (RelativeLayout) dialog.findViewById(R.id.dialog_airwaves_remind);
                dialog_airwaves_remind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


            }
        });

        views.sasaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The version check comes first. An older map only shows a warning toast.
                if (!isMapVersionCorrect()) {
                    AppUtils.showToast(MapViewActivity.this,
                                   getString(R.string.home_airwaves_wrong_version_warning));
                }
                else {
                    // A tap while a session runs ends it through dismissSasa and stops here.
                    // Otherwise all sounds stop, a start event with value 0 is logged (dismissSasa
                    // logs 1), and a new session begins.
                    if (dismissSasa()) return;
                    SoundHelper.stopAll();
                    AnalyticsHelper.sendEvent(MapViewActivity.this,
                            getString(R.string.ga_event_category_click_sasa_icon),
                            getString(R.string.ga_action_click_sasa_icon),
                            "",
                            0L);
                    voiceDialog = new AdVoiceHelper();
                    // The listener swaps the button background through the talking, voice and idle
                    // selectors. onFinished nulls voiceDialog so the next tap starts a fresh
                    // session.
                    voiceDialog.init(MapViewActivity.this, new AdVoiceHelper.AdVoiceListener() {
                        @Override
                        public void onReady() {
                            views.sasaButton.setBackgroundResource(R.drawable.btn_sasa_talking_selector);
                            AdVoiceHelper.log("開始說話中...");
                        }

                        @Override
                        public void onPrepared() {
                            views.sasaButton.setBackgroundResource(R.drawable.btn_sasa_voice_selector);
                            AdVoiceHelper.log("說話結束....");
                            AdVoiceHelper.log("開始錄音中...");
                        }

                        @Override
                        public void onAnalyzed() {
                            AdVoiceHelper.log("辨識結束...");
                        }

                        @Override
                        public void onFinished() {
                            views.sasaButton.setBackgroundResource(R.drawable.btn_sasa_selector);
                            voiceDialog = null;
                        }
                    });
                }
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void planDetour(int roadId) {
        // The road is added to the avoidance list before the plan task starts.
        AvoidanceManager.add(this, new AvoidanceItem(roadId));

        final boolean isDemo = NaviEngine.isDemo();
        // The task runs on a new cached thread pool and receives isDemo. Only failure is
        // overridden: the base handling runs first, then layer 103 is restored.
        new RoutePlanTask(this) {

            @Override
            public void onRouteFailed(RoutePlanError error) {
                super.onRouteFailed(error);
                MapViewActivity.this.setLayerState(103);
            }

        }.executeOnExecutor(Executors.newCachedThreadPool(), isDemo);
    }

    public void onClickMenu(View view) {
        Intent intentToLaunch = new Intent(this, UINaviMenu.class);
        startActivity(intentToLaunch);
    }

    private void showViewModeMenu() {

        // The dialog receives the current rotateState, the 2D flag, the orientation and the shared
        // handler.
        final boolean modeIs2D = !SettingEngine.ViewModeSetting.is3dMode(this);
        final boolean isLandscape = !isPortraitMode();

        MultiFunctionDialog.create(
                this,
                handler,
                rotateState,
                modeIs2D,
                isLandscape,
                modeChangeListener).show();
    }

    MultiFunctionDialog.MultiFunctionListener modeChangeListener = new MultiFunctionDialog.MultiFunctionListener() {

        // Each menu action changes the mode or the zoom. syncZoomLevel then stores the engine's
        // resulting zoom factor, replacing the -1 the mode setters save.
        @Override
        public void onZoomIn() {
            logInfo("MapViewActivity", "zoomIn");
            zoomIn();
            syncZoomLevel();
        }

        @Override
        public void onZoomOut() {
            logInfo("MapViewActivity", "zoomOut");
            zoomOut();
            syncZoomLevel();
        }

        @Override
        public void onNaviMode3dBird() {
            logInfo("MapViewActivity", "changeModeTo3dStd");
            set3dStdMode(false);
            syncZoomLevel();
        }

        @Override
        public void onViewMode3dDriver() {
            logInfo("MapViewActivity", "changeModeTo3dDriver");
            set3dDriverMode(false);
            syncZoomLevel();
        }

        @Override
        public void onCarHeadup() {
            logInfo("MapViewActivity", "changeModeTo2dHeadUp");
            set2dHeadUpMode(false);
            syncZoomLevel();
        }

        @Override
        public void onMapNorth() {
            logInfo("MapViewActivity", "changeModeTo2dNorthUp");
            set2dNorthUpMode(false);
            syncZoomLevel();
        }
    };

    public void setBirdMode(boolean direction) {

        // The mode setters share one pattern: save -1 as the zoom setting, set rotateState (bird
        // 4, 3D standard 0, driver 1, north-up 3, head-up 2), and apply it. Only bird, standard
        // and driver set the camera angle, to 0, 0 and 1.
        SettingEngine.ZoomSetting.save(this, -1);
        rotateState = 4;
        setNaviViewMode(4, direction);
        EvvovoApi.ZoomFactor.SetCameraAngle(0);
    }

    public void set3dStdMode(boolean direction) {

        SettingEngine.ZoomSetting.save(this, -1);

        rotateState = 0;
        setNaviViewMode(rotateState, direction);
        EvvovoApi.ZoomFactor.SetCameraAngle(rotateState);
    }

    public void set3dDriverMode(boolean direction) {

        SettingEngine.ZoomSetting.save(this, -1);

        rotateState = 1;
        setNaviViewMode(rotateState, direction);
        EvvovoApi.ZoomFactor.SetCameraAngle(rotateState);
    }

    public void set2dNorthUpMode(boolean direction) {

        SettingEngine.ZoomSetting.save(this, -1);

        rotateState = 3;
        setNaviViewMode(rotateState, direction);
    }

    public void set2dHeadUpMode(boolean direction) {

        SettingEngine.ZoomSetting.save(this, -1);

        rotateState = 2;
        setNaviViewMode(rotateState, direction);
    }

    public void setNaviViewMode(int rotateState, boolean isDrivingMode) {

        // The parameter hides the field of the same name. The mode goes to the application
        // context, then the onViewModeChanged hook runs.
        SettingEngine.applyViewMode(
                getApplicationContext(), rotateState, isDrivingMode);

        onViewModeChanged();
    }

    private void openRouteList() {
        NaviSettings.RouteListSetting.setEnabled(MapViewActivity.this, views.routeListSwitch.isSwitchOn());
    }

    public void zoomIn() {

        // If the zoom crosses a threshold and the mode flips, the flip handles the zoom itself and
        // the plain engine zoom is skipped.
        if (trySwitchViewMode(false, true)) {
            return;
        }

        EngineApi.UI_ZoomIn();
        CameraAngleControl.onZoom(rotateState, true);
        onViewModeChanged();
    }

    public void zoomOut() {

        if (trySwitchViewMode(false, false)) {
            return;
        }

        EngineApi.UI_ZoomOut();
        CameraAngleControl.onZoom(rotateState, false);
        onViewModeChanged();

    }

    /**
     * Flips driver mode (1) to bird mode (4) when the user zooms out and the zoom info is at or
     * above switchIn. Flips bird back to driver when the user zooms in and it is at or below
     * switchOut. Touch gestures use the finger thresholds, buttons use the others. Returns true
     * only when a flip happened.
     */
    public boolean trySwitchViewMode(boolean onTouchEvent,
                                     boolean userWantsZoomIn) {

        boolean currentDriverMode = (rotateState == 1);
        boolean currentBirdMode = (rotateState == 4);
        boolean do2dMode = !userWantsZoomIn;
        int switchIn;
        int switchOut;

        if (onTouchEvent) {
            switchIn = EvvovoApi.ZoomFactor.FINGER_SCALE_DRIVING_CHANGE_TO_BRID_ZOOM_FACTOR;
            switchOut = EvvovoApi.ZoomFactor.FINGER_SCALE_BRID_CHANGE_TO_DRIVING_ZOOM_FACTOR;
        }

        else {
            switchIn = EvvovoApi.ZoomFactor.DRIVING_CHANGE_TO_BRID_ZOOM_FACTOR;
            switchOut = EvvovoApi.ZoomFactor.BRID_CHANGE_TO_DRIVING_ZOOM_FACTOR;
        }

        // Reached after the thresholds are picked. A non-premium user never flips, so the caller
        // zooms as usual.
        if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
            return false;
        }


        if (currentDriverMode && do2dMode) {
            int curZoomLevel = EvvovoApi.MV_GetZoomInfo();

            // Example: with switchIn at 10, zooming out in driver mode at zoom info 12 switches to
            // bird mode, while at 8 it zooms normally.
            if (curZoomLevel >= switchIn) {

                setBirdMode(onTouchEvent);

                // For button zooms only, the engine is then stepped by the bird zoom count: a
                // positive count gives that many UI_ZoomIn calls, and a negative one, such as −2,
                // gives two UI_ZoomOut calls.
                if (!onTouchEvent) {

                    int zoom_picker = EvvovoApi.ZoomFactor.BRID_MODE_ZOOM_COUNT;

                    if(zoom_picker>0){
                        for(int i=0 ; i < zoom_picker; i++){
                            EngineApi.UI_ZoomIn();
                        }
                    }else if(zoom_picker < 0){
                        for(int i=0 ; i > zoom_picker; i--){
                            EngineApi.UI_ZoomOut();
                        }
                    }
                }

                updateCameraForRoute(NaviEngine.getGuideMode());
                EvvovoApi.ZoomFactor.SetCameraAngle(0);

                return true;
            }
        }
        else if (currentBirdMode && !do2dMode) {

            int curZoomLevel = EvvovoApi.MV_GetZoomInfo();

            if (curZoomLevel <= switchOut) {
                set3dDriverMode(onTouchEvent);

                if (!onTouchEvent) {

                    int zoom_picker = EvvovoApi.ZoomFactor.DRIVING_MODE_ZOOM_COUNT;

                    if (zoom_picker > 0) {
                        for (int i = 0; i < zoom_picker; i++) {
                            EngineApi.UI_ZoomIn();
                        }
                    } else if (zoom_picker < 0) {
                        for (int i = 0; i > zoom_picker; i--) {
                            EngineApi.UI_ZoomOut();
                        }
                    }
                }

                updateCameraForRoute(NaviEngine.getGuideMode());
                // rotateState is 1 here, because set3dDriverMode has just run.
                EvvovoApi.ZoomFactor.SetCameraAngle(rotateState);
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onZoomChanged(float scaler) {

        boolean currentDriverMode = (rotateState == 1);
        boolean currentStdMode = (rotateState == 0);
        boolean currentBirdMode = (rotateState == 4);

        // Pinch only applies in states 0, 1 and 4. A scaler above 1 counts as zoom in (1.2 → in,
        // 0.8 → out).
        if (currentDriverMode || currentStdMode || currentBirdMode) {
            CameraAngleControl.onPinch(rotateState);
            boolean zoomIn = scaler > 1 ? true : false;
            trySwitchViewMode(true, zoomIn);
        }
    }

    @Override
    protected void onTouchFinished() {

        // The pick panel shows only when the map is not car-centered, hidePickInfo is false and a
        // pick exists. With hidePickInfo set, the pick is discarded instead.
        boolean bCarToCenter = EngineApi.SYS_IsCarToCenter();
        int visibility = View.GONE;
        if (!bCarToCenter) {
            if (hidePickInfo) {
                pickInfo = null;
            }
            else {
                visibility = (pickInfo != null) ? View.VISIBLE : View.GONE;
            }
        }
        views.pickInfoPanel.setVisibility(visibility);

    }

    @Override
    public void onPause() {

        // Cleared first, so a timer tick that races the pause skips the UI work, and the TMC
        // worker's shouldPause turns true.
        isLayoutReady = false;

        // Rendering is held, the engine handler cleared, the demo auto-paused and the voice
        // session ended, all before the base pause runs.
        EngineApi.MV3D_WaitRendering(true);

        EngineApi.clearHandler();

        pauseDemoIfNeeded();

        dismissSasa();

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The timer handler is installed again before isLayoutReady goes back to true.
        EngineApi.setTimerHandler(timerListener);

        isLayoutReady = true;

        loadPreferences();

        // When the restore flag is set, the camera is reset, move mode set to 0, the selected
        // route drawn and the map recentred. restoreViewMode clears the flag on the next refresh.
        if (needRestoreViewMode) {

            EngineApi.MV_SetCameraNormal();

            EngineApi.UI_SetMapMoveMode((byte) 0, true, true);

            EngineApi.MV3D_DrawRouteSelected();

            EngineApi.UI_GoCurrent();
        }

        // Rendering restarts only after the camera setup above.
        EngineApi.MV3D_WaitRendering(false);

        views.cameraOverlay.refreshDrawableState();
        views.cameraOverlay.invalidate();

        applyNaviViewMode();

        resumeDemoIfNeeded();

        resetNowTimeProc();

    }
    private void handleNaviUpdate(boolean navi_changed, boolean isIniComplete) {

        // applyModeUpdate returns true whenever the route is usable. startGuideService then
        // decides whether a new worker is needed.
        if (applyModeUpdate(navi_changed, isIniComplete)) {
            startGuideService();
        }
    }

    private void handleGuideEntry(boolean usable) {

        boolean isJunctionMode = false;
        boolean isLevel3 = false;
        // Guide page 1 is treated as junction mode and page 6 as level 3.
        final int guidePage = EngineApi.ApiProxy_getInteger(18, 0);
        boolean isCctvMode = CCTVManager.isShowing();
        isJunctionMode = (guidePage == 1);
        isLevel3 = (guidePage == 6);

        boolean isTmcMode = TmcEventHelper.hasEvent();

        // The switcher is reset to child 5 on every tick. It stays there unless a branch below
        // picks another layer.
        views.guideSwitcher.setDisplayedChild(5);

        // check if is in navi mode
        if (!usable) {
            return;
        }

        // Branches are tried in priority order: junction or level 3, then the TMC event, then
        // CCTV, then the highway list. A level-3 image that fails falls through to the later
        // branches.
        if (isJunctionMode || isLevel3) {

            hideCctvView();

            if (handleJunction(guidePage)) {
                return;
            }
        }

        if (isTmcMode) {
            // While an event is stored it is shown again on every tick, with a beep. The close
            // listener clears it.
            AlertPlayer.beepWith(this);
            final CityEvent event = TmcEventHelper.getEvent();
            TmcEventHelper.showEvent(
                    this,
                    views.tmcEventView,
                    event,
                    createRouteClickListener(event),
                    createCloseListener());
            setLayerState(111);
        }

        else if (isCctvMode) {
            AlertPlayer.chimeWith(this);
            views.cctvView.showInfo(CCTVManager.getName(), CCTVManager.getSpeed());
            setLayerState(110);
        }

        else if (isHighwayGuide() && SettingEngine.HighwaySetting.isEnabled()) {
            // The highway list is refreshed only when the highway setting is on. Layer 112 is set
            // only if the list ends up with items.
            updateRouteList();
            if (hasRouteItems()) {
                setLayerState(112);
            }
        }
    }

    private boolean isHighwayGuide() {
        return EngineApi.RG_IsHiwayOrJC();
    }

    private boolean hasAdapterItems() {
        return (routeAdapter != null && routeAdapter.getCount() > 0);
    }

    View.OnClickListener createRouteClickListener(final CityEvent event) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the event plans a detour around the event's road.
                final int id = event.getRoadId();
                planDetour(id);
            }
        };
    }

    View.OnClickListener createCloseListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                views.guideSwitcher.setDisplayedChild(5);
                TmcEventHelper.clearEvent();
            }
        };
    }

    void hideCctvView() {
        // The stream is stopped only when the decode-working flag is set and the view is visible
        // and streaming. The flag is then cleared, and the view is hidden in every case.
        if (views.cctvView.getIsCctvDecodeWorking()) {
            stopCctvIfVisible();
            views.cctvView.setCctvDecodeWorking(false);
        }
        views.cctvView.setVisibility(View.GONE);
    }

    private void updateForegroundLayer(boolean usable) {
        if (usable) {
            setLayerState(114);
        }
        else {
            setLayerState(115);
        }
    }

    public void pauseDemoIfNeeded() {

        // Auto-pauses only a running demo that the user has not paused and that is not already
        // auto-paused. The auto flag records that this pause came from here.
        boolean isDemoMode = NaviEngine.isDemo();
        boolean userPaused = DemoBarWidget.DemoState.isUserPaused();
        boolean autoPaused = DemoBarWidget.DemoState.isAutoPaused();

        if (isDemoMode && !userPaused && !autoPaused) {

            EngineApi.ApiProxy_execute(15);
            DemoBarWidget.DemoState.setAutoPaused(true);
        }
    }

    public void resumeDemoIfNeeded() {

        // Undoes only an auto-pause. Both this and pauseDemoIfNeeded send command 15, so the flag
        // is what keeps each pause paired with its resume.
        boolean isDemoMode = NaviEngine.isDemo();
        boolean autoPaused = DemoBarWidget.DemoState.isAutoPaused();

        if (isDemoMode && autoPaused) {

            EngineApi.ApiProxy_execute(15);

            DemoBarWidget.DemoState.setAutoPaused(false);
        }
    }

    private boolean handleJunction(int guidePage) {

        // Returns true except in level 3 when updateJunctionView fails. That false lets
        // handleGuideEntry go on to its other branches.
        int entryDistance = PathManager.GuideQueue.getEntryDistance();

        boolean ret = true;

        boolean isJunctionMode = guidePage == 1;
        boolean isLevel3 = guidePage == 6;

        setLayerState(104);

        if (isJunctionMode) {
            setLayerState(105);
            updateEntryView(entryDistance);
            clearJunctionCache();
        }

        else if (isLevel3) {
            ret = updateJunctionView();
            if (ret) {
                setLayerState(106);
            }
        }

        else {
            clearJunctionCache();
        }

        return ret;
    }

    private String formatRoadMileage() {

        // -1 means no mileage and gives an empty string. Otherwise, for example, 12.34 becomes
        // "12.3k" under the default locale.
        final float roadMileageNumber = EngineApi.SYS_SearchRoadMileageNumber_CurrentPos();

        if (roadMileageNumber == -1) {
            return "";
        }
        else {
            return String.format("%.1fk", roadMileageNumber);
        }
    }

    private void updateGuideMode(int guideMode) {
        views.demoBar.setGuideMode(guideMode);
        if (guideMode == 1) {
            setLayerState(116);
        }
        else {
            setLayerState(117);
        }
    }

    void clearJunctionCache() {
        lastJunctionKey = null;
    }

    private boolean updateJunctionView() {

        final String juncDist = String.valueOf(EngineApi.GUIDE_GetEntryRemainDist());

        try {

            WrapInt length = new WrapInt();
            WrapInt flag = new WrapInt();
            WrapString key = new WrapString("0");

            // The image width and height come back in the WrapInt values named length and flag.
            // The cache key comes back in key.
            byte[] buffer = EngineApi.getJunctionViewBitmap(
                    length,
                    flag,
                    key);

            final String cacheKey = key.value;

            int bitmapWidth = length.value;
            int bitmapHeight = flag.value;

            // The bitmap is created once, at the first image's size, and later images are copied
            // into it. copyPixelsFromBuffer throws if the buffer is too small, and the catch turns
            // that into false.
            if (views.junctionBitmap == null) {
                views.junctionBitmap = Bitmap.createBitmap(
                        bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            }

            views.junctionDistText.setText(juncDist + "m");

            // keep the current image when nothing new arrived or the key is unchanged
            boolean donothing = (lastJunctionKey != null &&
                                 (buffer == null ||
                                  lastJunctionKey == null ||
                                  lastJunctionKey.equals(cacheKey)));

            // Example: the stored key is "A" and the engine returns key "A", or no buffer, so the
            // shown image is kept and true is returned. With no stored key and no buffer, the
            // result is false.
            if (donothing) {
                return true;
            }

            else {

                if (buffer == null) {
                    return false;
                }

                lastJunctionKey = cacheKey;

                ByteBuffer bb = ByteBuffer.wrap(buffer);
                views.junctionBitmap.copyPixelsFromBuffer(bb);
                views.junctionView.setImageBitmap(views.junctionBitmap);

                boolean night = EngineApi.MV3D_IsNight();
                views.junctionView.setBlackMask(night);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void updateEntryView(final int entryDist) {

        try {

            WrapInt width = new WrapInt();
            WrapInt height = new WrapInt();

            EngineApi.MV_GetExtViewSize(width, height);

            // With adEnabled, this only makes sure a bitmap of the engine's size exists; no image
            // or distance text is set. Otherwise the entry image is rebuilt into the bitmap and
            // the distance is shown. OutOfMemoryError and other exceptions are printed and
            // swallowed.
            if (AppFlags.adEnabled) {
                if (views.entryBitmap == null) {
                    views.entryBitmap = Bitmap.createBitmap(width.value, height.value, Bitmap.Config.ARGB_8888);
                }
            }
            else {
                final byte[] entryImage = EngineApi.getEntryBitmap();
                views.entryBitmap = BitmapBuilder.build(views.entryBitmap, entryImage, width, height);
                views.entryView.setImageBitmap(views.entryBitmap);
                views.entryDistText.setText(entryDist + "m");
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSequenceChange(boolean isSwitching, int sequenceNo) {

        // A new sequence clears the guide info. It is reloaded only for a positive sequence number
        // while guidance is usable.
        if (isSwitching) {
            logDebug("MapViewActivity", "get raw guideinfo - RouteSequenceChange!");
            PathManager.resetGuideInfo();
            if (sequenceNo > 0 && EngineApi.RG_IsAble()) {
                PathManager.loadGuideInfo(this);
            }
        }
    }

    private void updateNextGuide() {

        RouteItemInfo info = PathManager.GuideQueue.getNextItem();

        if (info == null) {
            return;
        }

        // The distance left to the turn is its distance from the start minus the distance already
        // driven, for example 5200 − 4800 = 400.
        final int nextDist = info.dist_from_start - EngineApi.RG_GetPastDist();

        views.nextTurnIcon.setImageResource(info.getImageId());
        views.nextTurnDistText.setText(FormatUtil.formatDistance(nextDist));
        views.nextTurnNameText.setText(info.getNextRoadName());

        // While the highway list has items the arrow is hidden. Otherwise display mode 3 marks
        // that no further items follow, and mode 1 is used when some do.
        if (isHighwayGuide() && hasAdapterItems()) {
            views.nextTurnArrow.setVisibility(View.INVISIBLE);
        }
        else {
            views.nextTurnArrow.setVisibility(View.VISIBLE);
            ArrayList<RouteItemInfo> pathInfoList = PathManager.GuideQueue.getFollowingItems();
            boolean isPathInfoMiss = (pathInfoList == null || pathInfoList.size() == 0);
            if (isPathInfoMiss) {
                views.nextTurnArrow.setDisplayModeWhileNaviMap(3);
            }
            else {
                views.nextTurnArrow.setDisplayModeWhileNaviMap(1);
            }
            views.nextTurnArrow.updateSpeedColors(info.getTurnCode(), info.getTimeSeconds(), info.getCycleIndex(), info.getSpeed());
            views.nextTurnArrow.invalidate();
        }
    }

    private void updateSecondGuide() {

        if (isHighwayGuide() && hasAdapterItems()) {
            setLayerState(310);
            return;
        }

        ArrayList<RouteItemInfo> infoList = PathManager.GuideQueue.getFollowingItems();

        // Shows the first following item. Display mode 3 marks it as the last one left, meaning
        // size 1. An empty list hides the arrow and sets layer 310.
        if (infoList.size() >= 1) {

            setLayerState(311);

            RouteItemInfo info = infoList.get(0);

            final int nextDist = info.dist_from_start - EngineApi.RG_GetPastDist();

            views.secondTurnIcon.setImageResource(info.getImageId());
            views.secondTurnDistText.setText(FormatUtil.formatDistance(nextDist));
            views.secondTurnNameText.setText(info.getNextRoadName());
            views.secondTurnArrow.setVisibility(View.VISIBLE);
            boolean isSecondLast = (infoList.size() == 1);
            if (isSecondLast) {
                views.secondTurnArrow.setDisplayModeWhileNaviMap(3);
            }
            else {
                views.secondTurnArrow.setDisplayModeWhileNaviMap(1);
            }
            views.secondTurnArrow.updateSpeedColors(
                    info.getTurnCode(),
                    info.getTimeSeconds(),
                    info.getCycleIndex(),
                    info.getSpeed());
            views.secondTurnArrow.invalidate();
        }

        else {

            views.secondTurnArrow.setVisibility(View.INVISIBLE);

            setLayerState(310);
        }
    }

    private void updateRoadNameText(Boolean bHasRoadname) {

        // With a road name, the city prefix is joined to the road text. Without one, the prefix
        // goes to cityText and the mileage gets a leading space when it is non-empty. The mileage
        // is shown in both cases.
        if (bHasRoadname) {
            views.roadNameText.setText(getCityPrefix() + EngineApi.getCurrentRoadName());
            views.mileageText.setText(formatRoadMileage());
            views.mileageText.setVisibility(View.VISIBLE);
        }
        else {
            views.cityText.setText(getCityPrefix() + "  ");
            views.roadNameText.setText(EngineApi.getCurrentRoadName());
            String mileage = formatRoadMileage().length() > 0?" " + formatRoadMileage():"";
            views.mileageText.setText(mileage);
            views.mileageText.setVisibility(View.VISIBLE);
        }
    }

    private void updateNearRoadButton(int guideMode) {

        if (guideMode == 1) {
            return;
        }

        // Queries the engine for near roads on every tick. When none are found, IPC is cleared and
        // an open choice dialog is closed.
        boolean isFindNearRoadSuccess = EngineApi.IPC_FindNearRoad() > 0;
        if (EngineApi.IPC_HasNearRoad() && isFindNearRoadSuccess) {
            views.nearRoadButton.setVisibility(View.VISIBLE);
        }
        else {
            views.nearRoadButton.setVisibility(View.GONE);
            // try to clear
            EngineApi.IPC_Clear();
            isFindNearRoadSuccess = false;
        }

        if (!isFindNearRoadSuccess && roadChoiceDialog != null &&
            roadChoiceDialog.isShowing()) {
            roadChoiceDialog.dismiss();
            roadChoiceDialog = null;
            views.nearRoadButton.setVisibility(View.GONE);
        }
    }

    private String getCityPrefix() {
        // Keeps the text from the first space onward, plus a trailing space, so "X Y" gives " Y ".
        // A name without a space, or an empty one, gives "".
        String cityName = EngineApi.getCityName();
        if (AppUtils.isNotEmpty(cityName)) {
            final int index = cityName.indexOf(" ");
            if (index >= 0) {
                return cityName.substring(index, cityName.length()) + " ";
            }
            else {
                return "";
            }
        }
        else {
            return "";
        }
    }

    private void updateTimerView() {

        SpeedCameraAlertHelper.updateTimer(
                views.multiLaneView, EngineApi.getTimerCount());
    }

    private void updateSignboard() {

        // The signboard shows only when SignBoardHelper allows it and its distance matches the
        // entry distance. The margin is then adjusted; otherwise layer 312 hides it.
        boolean isSignboardVisible = SignBoardHelper.isAvailable(isCctvVisible());

        final boolean isMatched = isSignboardMatched();

        if (isSignboardVisible && isMatched) {

            setLayerState(313);

            views.signboardView.showImage(
                    SignBoardHelper.getImage());

            adjustSignboardMargin();
            return;
        }

        setLayerState(312);
    }

    private boolean isSignboardMatched() {
        int signboardRemainDist = SignBoardHelper.getRemainDist();
        int entryRemainDist = EngineApi.GUIDE_GetEntryRemainDist();
        // Both distances must be positive and differ by less than 5. For example, 120 and 123
        // match, while 120 and 126 do not.
        boolean isMath = (signboardRemainDist > 0 &&
                          entryRemainDist > 0 &&
                          Math.abs(signboardRemainDist - entryRemainDist) < 5);
        DebugLog.log("MapViewActivity", "signboardRemainDist:" + signboardRemainDist +
                               "\nentryRemainDist:" + entryRemainDist +
                               "\nisMath:" + isMath);

        return isMath;
    }

    private void adjustSignboardMargin() {
        // adjust signboard layout
        boolean isPortraitMapNavi = isPortraitMode();
        if (!isPortraitMapNavi) {
            return;
        }
        boolean updateLayout = false;
        int rightMargin = 0;
        // Portrait only. Example: a visible multi-lane view 200 wide with margins of 10 and 10
        // gives a right margin of 220; a hidden one gives 0. The layout is changed only when that
        // value differs.
        if (views.multiLaneView.getVisibility() == View.VISIBLE) {
            ViewGroup.MarginLayoutParams multiLaneLayout =
                    (ViewGroup.MarginLayoutParams) views.multiLaneView.getLayoutParams();
            rightMargin += views.multiLaneView.getMeasuredWidth();
            rightMargin += multiLaneLayout.rightMargin;
            rightMargin += multiLaneLayout.leftMargin;
        }
        ViewGroup.MarginLayoutParams signBoardLayout =
                (ViewGroup.MarginLayoutParams) views.signboardView.getLayoutParams();
        if (signBoardLayout != null &&
            signBoardLayout.rightMargin != rightMargin) {
            updateLayout = true;
        }
        if (updateLayout) {
            signBoardLayout.setMargins(
                    signBoardLayout.leftMargin,
                    signBoardLayout.topMargin,
                    rightMargin,
                    signBoardLayout.bottomMargin);
        }
    }

    private boolean isCctvVisible() {
        return views.junctionView.getVisibility() == View.VISIBLE;
    }

    private void showModeIndicator(boolean isNavi, int guideMode) {

        views.remainPanel.setVisibility(View.VISIBLE);

        updateRemainDisplay(this,
                remainMode, guideMode);

        if (guideMode == 1) {
            // In guideMode 1, engine proxy integers 17 and 1 are passed to the demo bar as its
            // speed sample and speed.
            int speedSample = EngineApi.ApiProxy_getInteger(17, 0);
            int speed = EngineApi.ApiProxy_getInteger(1, 0);
            views.demoBar.setDemoSpeed(speedSample, speed);
        }

    }

    boolean shouldHideOverlay() {
        // && binds tighter than ||, so the last clause reads as (junction and entry both not
        // visible) or switcher gone, all inside the outer &&. It applies only when the setting is
        // on and the adapter holds at most one item.
        return isFeatureEnabled() &&
               routeAdapter != null &&
               routeAdapter.getCount() <= 1 &&
               (views.junctionView.getVisibility() != View.VISIBLE &&
                views.entryView.getVisibility() != View.VISIBLE ||
                views.guideSwitcher.getVisibility() == View.GONE);
    }

    boolean shouldShowOverlay() {

        // Only a visible switcher on a child other than 5 or 2 counts. Child 0 depends on the
        // route-list setting, and any other child is always true.
        if ((views.guideSwitcher.getVisibility() == View.VISIBLE) &&
            (views.guideSwitcher.getDisplayedChild() != 5 &&
            views.guideSwitcher.getDisplayedChild() != 2)) {
            if (views.guideSwitcher.getDisplayedChild() != 0) {
                return true;
            }
            return isFeatureEnabled();
        }

        return false;
    }

    boolean isFeatureEnabled() {
        return NaviSettings.RouteListSetting.isEnabled(this);
    }


    private void updateCameraForRoute(int guideMode) {
        // guideMode 0 counts as not guiding. While guiding with the overlay hidden, the center is
        // left unshifted for this tick.
        boolean isGuiding = guideMode != 0;
        if (isGuiding && shouldHideOverlay()) {
            return;
        }
        boolean isSpeedBarShown = shouldShowOverlay() && isGuiding;
        boolean isPortraitMapNavi = isPortraitMode();
        if (isPortraitMapNavi) {
            shiftCenterPortrait(isSpeedBarShown);
        }
        else {
            shiftCenterLandscape(isSpeedBarShown, !isGuiding);
        }
    }

    public static boolean needRestoreViewMode = false;

    private void shiftCenterPortrait(boolean isSpeedBarShown) {

        // Vertical shifts: 3D standard and bird use −0.6 and head-up uses −0.55. North-up uses
        // −0.30 with the speed bar shown and 0 without it. Driver mode takes its offset from
        // NaviOffsetCalc, based on the bottom-bar height.
        switch (rotateState) {

            case 0:
            case 4: {
                EvvovoApi.shiftScreenCenterByPrecentWidthAndHeight(0, -0.6f);
                break;
            }

            case 1: {
                int bottomBarHeight = getBottomBarHeight();
                float xShiftWidth = NaviOffsetCalc.getVerticalOffset(this, isPortraitMode(), bottomBarHeight);
                EvvovoApi.shiftScreenCenterByPrecentWidthAndHeight(0, xShiftWidth);
                break;
            }

            case 2: {
                EvvovoApi.shiftScreenCenterByPrecentWidthAndHeight(0, -0.55f);
                break;
            }

            case 3: {
                float value = isSpeedBarShown ? -0.30f : 0.00f;
                EvvovoApi.shiftScreenCenterByPrecentWidthAndHeight(0, value);
                break;
            }

            default:
                break;
        }
    }

    private void shiftCenterLandscape(boolean isSpeedBarShown, boolean isDriving) {

        float xShiftWidth;

        // Half the width when the speed bar shows. The second argument, true when guideMode is 0,
        // forces it back to 0.
        xShiftWidth = isSpeedBarShown ? 1 / 2.0f : 0.00f;

        xShiftWidth = isDriving ? 0.00f : xShiftWidth;

        switch (rotateState) {

            case 0:
            case 2:
            case 4: {
                EvvovoApi.shiftScreenCenterByPrecentWidthAndHeight(xShiftWidth, -0.40f);
                break;
            }

            case 1: {
                int bottomBarHeight = getBottomBarHeight();
                float xShiftWidthAfterbend = NaviOffsetCalc.getVerticalOffset(this, isPortraitMode(), bottomBarHeight);
                EvvovoApi.shiftScreenCenterByPrecentWidthAndHeight(
                        xShiftWidth,
                        xShiftWidthAfterbend);
                break;
            }

            case 3: {
                EvvovoApi.shiftScreenCenterByPrecentWidthAndHeight(xShiftWidth, 0.05f);
                break;
            }

            default:
                break;
        }


    }

    private void updateRouteList() {

        try {

            ArrayList<HighwayItem> routeList =
                    HighwayGuide.getItems(EngineApi.RG_GetSequenceNo());

            // The adapter is created once and then reused. Each call sets the new items and
            // notifies it. An ArrayIndexOutOfBoundsException from the highway lookup leaves the
            // previous list in place.
            if (routeAdapter == null) {
                routeAdapter = new RouteNextAdapter(this, routeList);
            }

            views.routeListSwitch.getListView().setAdapter(routeAdapter);
            routeAdapter.setItems(routeList);
            routeAdapter.notifyDataSetChanged();

        }

        catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private boolean hasRouteItems() {
        return (views.routeListSwitch.getListView().getCount() > 0);
    }


    private int getBottomBarHeight() {
        // The bottom bar's height plus the multi-lane widget's measured height.
        return findViewById(R.id.navi_group_bottom_bar).getMeasuredHeight() + findViewById(R.id.relativeLayout_multi_lane_widget).getMeasuredHeight();
    }

    private void updateCompassView(boolean carToCenter,
                                   boolean gpsNotActive,
                                   int guideMode,
                                   final Boolean bHasRoadname) {

        // The map compass is used while browsing and the navi compass while car-centered.
        // compassPanel visibility changes only when there is no road name: it hides while switcher
        // child 1, 3 or 4 shows.
        ImageView compassView = !carToCenter ? views.compassMapView : views.compassNaviView;

        int visibility = View.VISIBLE;

        if (!bHasRoadname) {

            if (views.guideSwitcher.getDisplayedChild() != 1 &&
                views.guideSwitcher.getDisplayedChild() != 3 &&
                views.guideSwitcher.getDisplayedChild() != 4) {
                visibility = View.VISIBLE;
            }
            else {
                visibility = View.INVISIBLE;
            }

            views.compassPanel.setVisibility(visibility);
        }

        // ttsErrorCode is passed in and replaced with the value the rotator returns, which carries
        // it over to the next tick.
        ttsErrorCode = CompassRotator.rotate(
                compassView, gpsNotActive, R.drawable.map_vbtn_compass, ttsErrorCode, carToCenter, guideMode);
    }

    private void updateDigitBackground(int speedLimit,
                                       Boolean bCurrentSpeedOverLimit) {

        SpeedDigits digits = SpeedDigits.create(
                speedLimit, bCurrentSpeedOverLimit);

        views.speedDigit1.setBackgroundResource(digits.getFirstDigitRes());
        views.speedDigit2.setBackgroundResource(digits.getSecondDigitRes());
        views.speedDigit3.setBackgroundResource(digits.getThirdDigitRes());
        views.speedBackground.setBackgroundResource(digits.getBackgroundRes());
        DebugLog.log("MapViewActivity", "getDigitResIdBg:" + digits.getBackgroundRes());

        // The limit digits and panel show only when SpeedDigits reports a limit; otherwise the
        // panel becomes invisible.
        if (digits.hasLimit()) {
            views.limitDigit1.setBackgroundResource(digits.getFirstLimitDigitRes());
            views.limitDigit2.setBackgroundResource(digits.getSecondLimitDigitRes());
            views.limitDigit3.setBackgroundResource(digits.getThirdLimitDigitRes());
            views.limitPanel.setVisibility(View.VISIBLE);
        }

        else {
            views.limitPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void updateLaneView() {

        // get lane info from engine
        final int[] displayLane = EngineApi.GUIDE_GetCurrentLaneInfo();

        // do nothing on NULL

        if (displayLane == null) {
            return;
        }

        // Reached only with a non-null array. Null leaves the previously shown lanes in place.
        views.laneView.setDisplayLands(displayLane);
    }


    private void notifyIfGpsInactive(boolean rtkNotActive) {

        if (rtkNotActive) {
            getNaviController().onGpsInactive();
        }
    }


    @Override
    public void onBackPressed() {

        // With the move-mode panel gone, back goes home with FLAG_ACTIVITY_CLEAR_TOP and then
        // finishes normally. Otherwise it only returns the map to the car.
        if (views.moveModePanel.getVisibility() == View.GONE) {
            goHome();
            super.onBackPressed();
        }
        else {
            backToCurrentPosition();
        }
    }

    void goHome() {
        Intent intent = new Intent(this, UIHome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    public static void resetDemoState() {
        DemoBarWidget.DemoState.reset();
    }

    public void onClickRemain(View view) {

        if (!EngineApi.RG_IsAble()) {
            return;
        }

        // Cycles 0→1→2→3→0: from 3 the increment gives 4, which is above 3, so it wraps to 0. The
        // new mode is saved and shown at once.
        remainMode = ++remainMode > 3 ? 0 : remainMode;
        final int guideMode = NaviEngine.getGuideMode();
        NaviSettings.setRemainMode(this, remainMode);
        updateRemainDisplay(this,
                remainMode, guideMode);
    }

    public void updateRemainDisplay(Context context, int remainMode, int guideMode) {

        RemainDisplay display = RemainDisplay.create(context, remainMode, guideMode);

        views.remainTitleText.setText(display.getTitle());
        views.remainValueText.setText(display.getValue());
    }


    Runnable underpassRunnable = new Runnable() {
        @Override
        public void run() {
            refreshUnderpassView();
        }
    };

    private void updateOverlayVisibility() {

        // Shown with states 2 and 3, hidden with 0, 1 and 4. Any other value leaves the overlay as
        // it is.
        switch (rotateState) {

            case 0:
            case 1:
            case 4: {
                views.cameraOverlay.setVisibility(View.GONE);
                views.cameraOverlayFrame.setVisibility(View.GONE);
                break;
            }

            case 2:
            case 3: {
                views.cameraOverlay.setVisibility(View.VISIBLE);
                views.cameraOverlayFrame.setVisibility(View.VISIBLE);
                views.cameraOverlay.invalidate();
                break;
            }

            default:
                break;
        }

    }

    /* Return true if need to restart Service */
    private boolean applyModeUpdate(boolean update, boolean isIniComplete) {

        // Once the route is usable this always returns true, even when no worker exists yet. A
        // worker present gets command 3 on a sequence change; otherwise it is configured and gets
        // 5 and 6 for whichever features are on.
        if (!update) {
            return false;
        }

        if (guideService != null) {

            if (isIniComplete) {
                guideService.post(3, 0);
            }

            else {

                guideService.configure(isRouteActive, isMapReady);

                if (isRouteActive) {
                    guideService.post(5, 0);
                }

                if (isMapReady) {
                    guideService.post(6, 0);
                }
            }
        }

        return true;
    }

    private boolean isMemberLogin() {
        return SoftMobileHelper.isLoggedIn(this);
    }

    private void startGuideService() {

        // A logged-in member gets no worker. A finished worker is dropped, and a new one starts
        // only if none is left and PathManager has route paths.
        if (isMemberLogin()) {
            return;
        }

        if (guideService != null && guideService.isFinished()) {
            guideService = null;
        }

        boolean servingRouteList = PathManager.getRoutePaths().size() > 0;

        if (guideService == null && servingRouteList) {
            guideService = new CameraInfoThread(getApplication(), tmcCallback);
            guideService.start();
        }
    }

    private void startRoadService() {

        if (isMemberLogin()) {
            return;
        }

        if (roadService == null) {
            roadService = new UploadTmcThread(getApplicationContext());
            roadService.start();
        }
    }

    private void startCctv(String url, int id, int failImageResourceId, MjpegDecoder.StreamListener callback) {

        try {

            logDebug("Streaming", "ShowCctvAndShowView():" + url);

            // The previous stream is stopped first. With no network nothing new starts and the
            // road id stays unchanged. A NullPointerException is printed and swallowed.
            stopCctv();

            boolean isNetworkAvailable = AppUtils.checkNetwork(this);

            if (isNetworkAvailable) {

                CCTVManager.setRoadId(id);
                cctvStreamer = new MjpegDecoder(url, callback);
                cctvStreamer.start();
            }
        }

        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void stopCctv() {

        if (cctvStreamer != null) {

            try {
                logDebug("Streaming", "stopCctv()");
                // Sends control 2 to the current stream. An UnsupportedOperationException is
                // printed and ignored.
                cctvStreamer.control(2);
            }

            catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    }

    private void stopCctvIfVisible() {
        if (views.cctvView.getVisibility() == View.VISIBLE) {
            if (views.cctvView.isStreaming()) {
                logDebug("Streaming", "setViewGoneThenStopCCTV()");
                stopCctv();
            }
        }
    }


    void resetNowTimeProc() {
        EngineApi.setIsNowTimeProc(false);
    }

    void clearNowTimeProc() {
        EngineApi.setIsNowTimeProc(false);
    }

    @Override
    public void onMapPicked(int x, int y) {
        // The engine turns screen coordinates into a pick. It is stored in pickInfo and then
        // handled by the base onMapPicked overload.
        pickInfo = EvvovoApi.getPickOnMap(x, y);
        onMapPicked(pickInfo);
    }

    @Override
    public FavoriteItem getTargetInfo() {
        // Display type 0 builds the favorite from poiResult. Any other type builds it from the
        // name, WGS84 position, resolved address and POI type.
        if (dataDisplayType == 0) {
            return new FavoriteItem(poiResult);
        }
        else {
            String address = poiHelper.resolveAddress(pickInfo);
            return new FavoriteItem(getFavoriteName(), wgs84Position, address, getPoiType());
        }
    }

    public int getPoiType() {

        int type;
        // Maps the category to a type code: 1→4, 2→the icon's code, 4→6, 5→9, and any other value,
        // including 3, →13.
        switch (dataManager.getFavoriteTypeWithPoi(isNdbData(), isPositionData(),
                isPoiData(), isWgs84Data(), poiResult, ndbResult, wgs84Position, poiHelper)) {
            case 1:
                type = 4;
                break;
            case 2:
                type = dataManager.getBitmapIconCode(this, icon);
                break;
            case 4:
                type = 6;
                break;
            case 5:
                type = 9;
                break;
            default:
                type = 13;
        }
        return type;
    }

    @Override
    public void showPoiExtraIcon() {
        LinearLayout focusedIcon = (LinearLayout) views.pickInfoPanel
                .findViewById(R.id.listitem_poi_extra_ic);
        focusedIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if this instance still holds the reference, and the CCTV view and stream
        // are stopped before the base teardown.
        if (mapContext == this) {
            mapContext = null;
        }
        hideCctvView();
        super.onDestroy();
    }

    void checkFavoriteDialog() {
        // Opens the name dialog on start when FavoriteHelper reports a pending favorite.
        if (FavoriteHelper.hasPendingFavorite()) {
            showEditNameDialog(this);
        }
    }

    void showEditNameDialog(final Context context) {
        DebugLog.log("MapViewActivity", "showEditNameDialogBeforeAddFav");

        FavoriteHelper.showNameDialog(
                context, getFavoriteName(), new Callback() {
            @Override
            public void onConfirm(String name) {

                // On confirm, the favorite type is worked out first. The activity's name field
                // falls back to the pick's resolved address when it is null.
                int type = dataManager.getFavoriteTypeWithPoi(isNdbData(),
                                           isPositionData(),
                                           isPoiData(),
                                           isWgs84Data(),
                                           poiResult,
                                           ndbResult,
                                           wgs84Position,
                                           poiHelper);

                if (MapViewActivity.this.name == null &&
                    poiHelper != null &&
                    pickInfo != null) {
                    MapViewActivity.this.name = poiHelper.resolveAddress(pickInfo);
                }

                boolean isMyPhoto = isLaunchedFrom(UIInfoGPSPhoto.class);

                // Inside onConfirm, name is the typed text. MapViewActivity.this.name is the
                // address field, passed separately.
                long addFavoriteResult =
                        dataManager.addFavoriteOfType(context,
                                     name,
                                     coupon,
                                     wgs84Position,
                                     poiResult,
                                     type,
                                     icon,
                                     MapViewActivity.this.name,
                                     isMyPhoto);

                // A non-negative result counts as success. The type's name is applied, the button
                // refreshed, a toast shown and local favorites uploaded with false. A negative
                // result shows the failure toast.
                if (addFavoriteResult >= 0) {
                    applyFavoriteName(type);
                    updateFavoriteButton(favoriteButton);
                    showFavAddedToast();
                    MemberHelper.uploadLocalFavData(context, false);

                }
                else {
                    showFavAddFailToast();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public boolean dismissSasa()
    {
        // Returns true only when a session was running. It stops that session, restores the idle
        // button, and logs the click event with value 1.
        if(voiceDialog != null)
        {
            voiceDialog.stop();
            views.sasaButton.setBackgroundResource(R.drawable.btn_sasa_selector);
            voiceDialog = null;
            AnalyticsHelper.sendEvent(this, getString(R.string.ga_event_category_click_sasa_icon),
                    getString(R.string.ga_action_click_sasa_icon), "", 1L);
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isMapVersionCorrect() {
        // The version string must parse as an integer, or Integer.valueOf throws
        // NumberFormatException. Only values strictly above the fixed threshold pass.
        int mapVersion = Integer.valueOf(MapState.getMapVersion(this));
        AdLogWriter.getInstance(this).write("MapViewActivity.isMapVersionCorrect() : AirwavesAdManager.MIN_MAP_VERSION : " + mapVersion);
        return (mapVersion > 20171120);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops every pending post, including any queued by the view-mode dialog.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.map_activity;
    }

    static class GuideStopHelper {

        /**
         * Clears CCTV state and, when a guide worker exists, posts command 1 to it.
         */
        static void stopGuide() {
            CCTVManager.clear();

            if (guideService != null) {
                guideService.post(1, 0);
            }
        }
    }

    /**
     * Called after every mode or zoom change; this screen adds nothing to it.
     */
    @Override
    protected void onViewModeChanged() {
    }
}
