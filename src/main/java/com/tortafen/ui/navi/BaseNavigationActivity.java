/*
 * Drives the navigation map screen: binds the layout's widgets into a view holder, hands the map
 * SurfaceView's lifecycle to the native engine through EngineApi, and turns raw touches into
 * engine taps, drags, two-finger rotation or panning, pinch zoom and a three-finger voice gesture.
 * initViews has to run before any touch, focus or layer call, because those read views.* fields
 * directly; the second block of holder fields names the same view objects again. The activity
 * retains itself across configuration changes, and restoreState, called from initBaseViews, copies
 * demo mode, TTS error code and pick info from that previous instance. Subclasses supply the
 * map-pick, touch-finished and view-mode hooks, and setLayerState switches panel visibility by
 * numeric state code.
 */
package com.tortafen.ui.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.api.ui.ToastHelper;
import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.service.TtsEngine;
import com.tortafen.ui.info.PoiInfoActivity;
import com.tortafen.ui.widget.CctvPanelView;
import com.tortafen.ui.widget.HighwayFacilitiesView;
import com.tortafen.ui.widget.LargeSpeedAlertView;
import com.tortafen.ui.widget.MaskImageView;
import com.tortafen.ui.widget.MultiLanesWidget;
import com.tortafen.ui.widget.SpeedAlertView;
import com.tortafen.ui.widget.TmcSpeedView;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.PoiListItem;
import com.tortafen.utility.adapter.RouteNextAdapter;
import com.tortafen.widget.DemoBarWidget;
import com.tortafen.widget.FloatingLinearLayout;
import com.tortafen.widget.SignBoardView;

/**
 * Abstract: subclasses implement onMapPicked, onTouchFinished and onViewModeChanged. They also
 * assign scaleDetector, which is not created in this class yet is called without a null check on
 * every touch outside pan mode.
 */
public abstract class BaseNavigationActivity extends PoiInfoActivity implements SurfaceHolder.Callback {

    /**
     * Static and not final, so a subclass that assigns it changes the tag for every instance;
     * checkTts logs under it.
     */
    protected static String logTag = "BaseNavigationActivity";

    /**
     * Thin wrapper over Log.i that takes its tag explicitly rather than using logTag.
     */
    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    //region Events abstraction
    public abstract void onMapPicked(final int tapX, final int tapY);

    /**
     * Runs at the end of each touch event that reaches the shared tail of onTouchEvent, after the
     * timer lock is released; three-finger paths that return true skip it.
     */
    protected abstract void onTouchFinished();

    /**
     * Receives the incremental pinch factor from PinchZoomListener.onScale (current factor divided
     * by the previous one); the default does nothing.
     */
    protected void onZoomChanged(final float scale) {
    }

    /**
     * Called when a pinch ends, after panning and rotation have been closed in the engine.
     */
    protected abstract void onViewModeChanged();

    //endregion

    //region Fields
    protected NaviViewHolder views = new NaviViewHolder();

	/**
	 * Fed every touch event unless touchMode is pan (2).
	 */
	protected ScaleGestureDetector scaleDetector;
	protected int touchMode = 0; // 0: none, 1:rotate, 2:pan;

	protected int rotateState = 0;
	protected int remainMode = 0;

	/**
	 * Restored from the retained instance's demo bar in restoreState.
	 */
	protected boolean isDemoMode = false;
	/**
	 * True only between a single-finger ACTION_DOWN and its end; a second finger clears it, so the
	 * engine gets no further single-finger move or up code for that gesture.
	 */
	protected boolean isTouchDown = false;
    protected boolean isRouteActive;
	protected boolean isMapReady;

	/**
	 * Angle in radians from atan2 of the two pointers' x and y differences; onTouchEvent sends
	 * only the change since the previous move.
	 */
	protected double lastRotateAngle = 0;

	/**
	 * Copied from the previous instance in restoreState; checkTts works on a local of the same
	 * name and leaves this field as it is.
	 */
	protected int ttsErrorCode = 0;

	protected RouteNextAdapter routeAdapter;

	boolean isLayoutReady = false;
	int candidateCount = 0;
	int retryCount = 0;

	protected boolean isResumed = false;

	String lastJunctionKey;
    //endregion

    @Override
    public void initViews() {
        super.initViews();

        // Each findViewById result is cast to the widget type the layout is expected to hold; a
        // layout with a different widget type fails here with ClassCastException, and an id the
        // layout lacks leaves the field null.
        views.mainGroup = (FrameLayout) findViewById(R.id.naviMainGroup);
        views.groupTop = findViewById(R.id.groupTop);
        views.groupBottom = findViewById(R.id.groupBottom);
        views.demoControl = (DemoBarWidget) findViewById(R.id.groupDemoControl);
        views.groupRemain = findViewById(R.id.groupRemain);
        views.entryInfoImage = (MaskImageView) findViewById(R.id.imageViewEntryInfo);
        views.extInfoImage = (ImageView) findViewById(R.id.imageViewExtInfo);
        views.customButton = (Button) findViewById(R.id.imageButtonCustom);
        views.layerMove = findViewById(R.id.layerMove);
        views.groupCompass = (LinearLayout) findViewById(R.id.groupCompass);
        views.compassFrame = (FrameLayout) findViewById(R.id.frameLayoutCompass);
        views.compassImage = (ImageView) findViewById(R.id.imageViewCompass);
        views.compassMoveImage = (ImageView) findViewById(R.id.imageViewCompassMove);
        views.remainDistText = (TextView) findViewById(R.id.textViewRemainDist);
        views.carIndexText = (TextView) findViewById(R.id.textViewCarIdx);
        views.layerNavi = findViewById(R.id.layerNavi);
        views.camPanel = (SpeedAlertView) findViewById(R.id.layCam);
        views.signBoardPanel = (SignBoardView) findViewById(R.id.navi_signboard_panel);
        views.bridgeSwitchButton = (Button) findViewById(R.id.imageButtonBridgeSwitch);
        views.goCurrentButton = (Button) findViewById(R.id.buttonGoCurrent);
        views.menuButton = (Button) findViewById(R.id.btn_menu);
        views.multiFunctionButton = (Button) findViewById(R.id.btn_multi_function_setting);
        views.multiFunctionNaviButton = (Button) findViewById(R.id.btn_multi_function_setting_for_navi);

        views.townText = (TextView) findViewById(R.id.textViewTown);
        views.currentRoadText = (TextView) findViewById(R.id.textViewCurrentRoad);
        views.currentRoadKmText = (TextView) findViewById(R.id.textViewCurrentRoadKm);
        views.guideTurnImage = (ImageView) findViewById(R.id.imageViewGuideTurn);
        views.turnDistanceText = (TextView) findViewById(R.id.textViewTurnDistance);
        views.guideRoadText = (TextView) findViewById(R.id.textViewGuideCurrentRoad);
        views.firstTmcBar = (TmcSpeedView) findViewById(R.id.firstItemTmcBar);
        views.digit1Image = (ImageView) findViewById(R.id.imageViewDigit1);
        views.digit2Image = (ImageView) findViewById(R.id.imageViewDigit2);
        views.digit3Image = (ImageView) findViewById(R.id.imageViewDigit3);
        views.digitBgImage = (ImageView) findViewById(R.id.imageViewDigitBg);
        views.speedDigitalPanel = (RelativeLayout) findViewById(R.id.include_map_group_bottom_speed_digital);

        views.roadSpeedDigit1Image = (ImageView) findViewById(R.id.imageViewRoadSpeedDigit1);
        views.roadSpeedDigit2Image = (ImageView) findViewById(R.id.imageViewRoadSpeedDigit2);
        views.roadSpeedDigit3Image = (ImageView) findViewById(R.id.imageViewRoadSpeedDigit3);
        views.roadSpeedLayout = (FrameLayout) findViewById(R.id.frameLayoutRoadSpeed);

        views.scaleLayout = (FrameLayout) findViewById(R.id.layout_vwScale);
        views.scaleView = (ScaleView) findViewById(R.id.vwScale);
        views.cctvPanel = (CctvPanelView) findViewById(R.id.navi_cctv_panel);
        views.extraInfoFlipper = (ViewFlipper) findViewById(R.id.navi_extra_info_panel);
        views.tmcEventPanel = (RelativeLayout) findViewById(R.id.navi_tmc_event_panel);
        // The map surface; onTouchEvent reads its on-screen position to convert touch coordinates.
        views.mapView = (SurfaceView) findViewById(R.id.mainMapView);
        views.poiBar = (LinearLayout) findViewById(R.id.layout_poi_bar);
        // Built from the POI bar found on the line above, so that bar has to be bound first.
        poiHelper = PoiListItem.create(getApplicationContext(), views.poiBar);
        views.largeSpeedAlert = (LargeSpeedAlertView) findViewById(R.id.largeOverSpeedCameraHint);
        views.underPassImage = (ImageView) findViewById(R.id.imgUnderPass);
        views.multiLanesWidget = (MultiLanesWidget) findViewById(R.id.multi_lane_widget);
        views.trafficJamImage = (ImageView) findViewById(R.id.image_traffic_jam);

        views.secondTmcBar = (TmcSpeedView) findViewById(R.id.secondItemTmcBar);
        views.secondRoadNameText = (TextView) findViewById(R.id.secondTopTextGuideRoadName);
        views.secondRoadDistanceText = (TextView) findViewById(R.id.secondTopTextGuideRoadDistance);
        views.secondGuideTurnImage = (ImageView) findViewById(R.id.secondTopImageViewGuideTurn);

        views.highwayFacilitiesView = (HighwayFacilitiesView) findViewById(R.id.highwayFacilitiesView);
        views.entryDistText = (TextView) findViewById(R.id.textViewEntryDist);
        views.extInfoDistText = (TextView) findViewById(R.id.textViewExtInfoDist);

        views.quickLauncherButton = (ImageView) findViewById(R.id.image_button_quick_launcher);
        views.infoButton = (ImageView) findViewById(R.id.image_button_info);
        views.quickLauncher = (FloatingLinearLayout) findViewById(R.id.linear_quick_launcher);

        // The same views under the names the map screen uses.
        views.mapSurface = views.mapView;
        views.demoBar = views.demoControl;
        views.cctvView = views.cctvPanel;
        views.guideSwitcher = views.extraInfoFlipper;
        views.tmcEventView = views.tmcEventPanel;
        views.multiLaneView = views.camPanel;
        views.laneView = views.multiLanesWidget;
        views.laneIcon = views.trafficJamImage;
        views.underpassView = views.underPassImage;
        views.signboardView = views.signBoardPanel;
        views.speedCameraView = views.largeSpeedAlert;
        views.entryView = views.entryInfoImage;
        // This alias needs the layout's imageViewExtInfo to be a MaskImageView even though its
        // primary field is typed ImageView; otherwise the cast throws.
        views.junctionView = (MaskImageView) views.extInfoImage;
        views.junctionDistText = views.extInfoDistText;
        views.nextTurnIcon = views.guideTurnImage;
        views.nextTurnDistText = views.turnDistanceText;
        views.nextTurnNameText = views.guideRoadText;
        views.nextTurnArrow = views.firstTmcBar;
        views.secondTurnIcon = views.secondGuideTurnImage;
        views.secondTurnDistText = views.secondRoadDistanceText;
        views.secondTurnNameText = views.secondRoadNameText;
        views.secondTurnArrow = views.secondTmcBar;
        views.speedDigit1 = views.digit1Image;
        views.speedDigit2 = views.digit2Image;
        views.speedDigit3 = views.digit3Image;
        views.speedBackground = views.digitBgImage;
        views.limitDigit1 = views.roadSpeedDigit1Image;
        views.limitDigit2 = views.roadSpeedDigit2Image;
        views.limitDigit3 = views.roadSpeedDigit3Image;
        views.limitPanel = views.roadSpeedLayout;
        views.roadNameText = views.currentRoadText;
        views.mileageText = views.currentRoadKmText;
        views.cityText = views.townText;
        views.remainPanel = views.groupRemain;
        views.remainValueText = views.remainDistText;
        views.remainTitleText = views.carIndexText;
        views.moveModePanel = views.layerMove;
        views.compassPanel = views.groupCompass;
        views.compassNaviView = views.compassImage;
        views.compassMapView = views.compassMoveImage;
        views.currentPositionButton = views.goCurrentButton;
        views.nearRoadButton = views.bridgeSwitchButton;
        views.viewModeButton = views.multiFunctionButton;
        views.viewModeButtonAlt = views.multiFunctionNaviButton;
        views.sasaButton = views.customButton;
        views.pickInfoPanel = views.poiBar;
        views.cameraOverlay = views.scaleView;
        views.cameraOverlayFrame = views.scaleLayout;
        views.frontPanel = views.speedDigitalPanel;
        views.routeSummaryBar = views.groupTop;
        views.routeListSwitch = views.highwayFacilitiesView;
        views.adReminderButton = views.infoButton;
        views.softMobileButton = views.quickLauncherButton;
        views.airwavesPanel = views.quickLauncher;
    }

    /**
     * Restores what the previous instance held (restoreState) before the screen shows it.
     */
    protected void initBaseViews() {
        restoreState();
    }

    /**
     * Overrides the parent's hook with no work and no super call, so nothing runs here for this
     * screen.
     */
    @Override
    protected void onInitComplete() {
    }

    /**
     * The navigation screen offers no POI id, share title or share text; each of these overrides
     * returns null.
     */
    @Override
	public String getPoiId() {
		return null;
	}

    @Override
    public String getShareTitle() {
        return null;
    }

    public void restoreState() {
        // Null on a first start; after a configuration change it is the previous activity itself,
        // as returned by onRetainCustomNonConfigurationInstance.
        if (getLastCustomNonConfigurationInstance() == null) {
            return;
        }

        // The cast needs the previous instance to be a MapViewActivity; any other subclass
        // retained here would throw ClassCastException.
        MapViewActivity activity = (MapViewActivity) getLastCustomNonConfigurationInstance();

        // Reads the demo flag from the old instance's demo bar, not from this instance's views.
        isDemoMode = activity.views.demoControl.getDemoTranslated();
        ttsErrorCode = activity.ttsErrorCode;
        // The pick info is carried over as the same object reference.
        pickInfo = activity.pickInfo;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Forwards the new surface and its size to the engine on each change; the format argument
        // is not passed on.
        EngineApi.MV3D_OnSurfaceChanged(holder.getSurface(), width, height);
	}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The engine is given the surface first, then told to clear its search mark, then queried
        // for TTS status in checkTts.
        EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
        EngineApi.MV3D_ClearSearchMark();

        checkTts();
    }

    /**
     * Reads an error code with getTtsError(0); codes 1 to 9 also trigger getTtsError(1), and any
     * such code other than 2 re-initialises TtsEngine. Example: 2 logs "TTS engine time
     * expired...,ErrorCode=2" without re-initialising; 5 logs the error message and
     * re-initialises; 0 logs OK; 15 or a negative code gets no message and logs
     * "TTS,ErrorCode=15".
     */
    private void checkTts() {
        String msg = null;
        final int ttsErrorCode = EngineApi.getTtsError(0);
        if (ttsErrorCode > 0 && ttsErrorCode < 10) {
            EngineApi.getTtsError(1);
            if (ttsErrorCode == 2) {
                msg = "TTS engine time expired...";
            } else {
                msg = "TTS engine error...";
                try {
                    TtsEngine.initialize(this);
                } catch (final ExceptionInInitializerError ignore) {
                    ignore.printStackTrace();
                }
            }
        }

        if (ttsErrorCode == 0) {
            msg = "TTS engine OK.";
        }
        if (msg != null) {
            Log.i(logTag, msg + ",ErrorCode=" + ttsErrorCode);
        } else {
            Log.i(logTag, "TTS,ErrorCode=" + ttsErrorCode);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        EngineApi.MV3D_OnSurfaceDestroyed(holder.getSurface());
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Only a visible launcher is repositioned, and its bounds are capped to the main
            // group's current size first.
            if (views.quickLauncher.getVisibility() == View.VISIBLE) {
                views.quickLauncher.setMaxSize(views.mainGroup.getWidth(), views.mainGroup.getHeight());
                float offsetBottom = getResources().getDimension(R.dimen.demo_bar_height) * 3f;
                // Aligns the launcher's right edge with the compass group's right edge.
                float x = views.groupCompass.getX() + views.groupCompass.getWidth() - views.quickLauncher.getWidth();
                // Starts three demo-bar heights above the top of the bottom group.
                float y = views.groupBottom.getY() - offsetBottom;
                boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                // 0 in portrait, 1 otherwise
                int orientationFlag = isPort ? 0 : 1;
                // The computed x and y go to NaviSettings.AirwaveSetup with the orientation flag,
                // and its results become the launcher's position.
                views.quickLauncher.setX(NaviSettings.AirwaveSetup.getIconLocationX(BaseNavigationActivity.this, orientationFlag, x));
                views.quickLauncher.setY(NaviSettings.AirwaveSetup.getIconLocationY(BaseNavigationActivity.this, orientationFlag, y));
            }
        }

        // Parent focus handling runs after the repositioning, whether focus was gained or lost.
        super.onWindowFocusChanged(hasFocus);
    }

    //region Touch
    boolean hasMoved = false;
    /**
     * Raw event coordinates from ACTION_DOWN, not offset by the map view position, compared with
     * the raw lift coordinates in isNearTap.
     */
    float downX = 0;
    float downY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While panning (touchMode 2) the scale detector gets no events, so a pinch cannot start
        // mid-pan.
        if (touchMode != 2)
            scaleDetector.onTouchEvent(event);

        // Read once per event; when true, taps do not pick and two-finger movement cannot start
        // panning.
        boolean isCarToCenter = EngineApi.SYS_IsCarToCenter();

        // The engine timer stays locked while this touch event is dispatched, and is unlocked in
        // the shared tail at the end of the method, or on entering the three-finger branch, which
        // can return before that tail.
        EngineApi.setTimerLock(true);

        int action = event.getAction();
        int pointerCount = event.getPointerCount();

        if (pointerCount == 1) {
            float x = event.getX();
            float y = event.getY();

            // Converts to map-view coordinates by subtracting the view's on-screen origin; for
            // example a touch at (400, 300) with the map at (0, 80) reaches the engine as (400,
            // 220).
            int[] locs = new int[2];
            views.mapView.getLocationOnScreen(locs);

            x -= locs[0];
            y -= locs[1];

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isTouchDown = true;
                    hasMoved = false;
                    downX = event.getX();
                    downY = event.getY();
                    // Engine centering is paused before the down code is sent.
                    EngineApi.SYS_PauseMoveCenter();
                    EngineApi.UI_OnTouch(513, (int) x, (int) y, 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Only a touch that started as single-finger sends the up code, keeping the
                    // engine's down and up codes paired.
                    if (isTouchDown) {
                        EngineApi.UI_OnTouch(514, (int) x, (int) y, 0);
                    }

                    boolean near = isNearTap(event.getX(), event.getY());
                    // Tap rule: not moved, or within THRESHOLD_SHAKE of the down point, and the
                    // car not centered. CANCEL and OUTSIDE also pick, not only UP.
                    if ((!hasMoved || near) && !isCarToCenter) {
                        onMapPicked((int) x, (int) y);
                    }

                    hasMoved = false;
                    isTouchDown = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    hasMoved = true;

                    if (isTouchDown) {
                        // Moves are not forwarded while a pinch is in progress, so the map is not
                        // dragged and scaled at once.
                        if (!scaleDetector.isInProgress()) {
                            EngineApi.UI_OnTouch(512, (int) x, (int) y, 0);
                        }
                    }
                    break;
            }
        } else if (pointerCount == 2) {
            // A second finger ends single-finger tracking, and hasMoved keeps the later lift from
            // counting as a tap unless it lands near the down point.
            isTouchDown = false;
            hasMoved = true;
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // The mode is chosen while touchMode is 0, from the y change of each pointer
                    // against its oldest historical sample (deltaX is pointer 0, deltaY is pointer
                    // 1). Both within ±0.5 keeps mode 0; both above 0.5 or both below -0.5, with
                    // no pinch and the car not centered, picks pan (2); anything else, including
                    // any move during a pinch, picks rotate (1). Example: 3.0 and 2.0 pans, 3.0
                    // and -2.0 rotates.
                    if (touchMode == 0) {
                        float deltaX = 0;
                        float deltaY = 0;

                        try {
                            if (event.getHistorySize() > 1) {
                                deltaX = event.getAxisValue(MotionEvent.AXIS_Y, 0)
                                        - event.getHistoricalAxisValue(MotionEvent.AXIS_Y, 0, 0);
                                deltaY = event.getAxisValue(MotionEvent.AXIS_Y, 1)
                                        - event.getHistoricalAxisValue(MotionEvent.AXIS_Y, 1, 0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (!scaleDetector.isInProgress() && (deltaX < 0.5f && deltaX > -0.5f && deltaY < 0.5f && deltaY > -0.5f)) {
                            touchMode = 0;
                        } else if (!scaleDetector.isInProgress() && !isCarToCenter && (
                                (deltaX > 0.5f && deltaY > 0.5f) || (deltaX < -0.5f && deltaY < -0.5f))) {
                            touchMode = 2;

                            EngineApi.MV3D_SetPanning(true);

                        } else {
                            touchMode = 1;

                            // Rotation starts at the midpoint of the two fingers, and the baseline
                            // angle is stored so later moves send only increments.
                            lastRotateAngle = Math.atan2(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                            EngineApi.MV3D_BeginRotate((int) ((event.getX(0) + event.getX(1)) / 2), (int) ((event.getY(0) + event.getY(1)) / 2));
                            EngineApi.UI_OnRotate(513, 0);
                        }
                    }

                    if (touchMode == 1) {
                        // Each move with history sends the angle change since the previous move;
                        // for example 0.50 to 0.62 radians sends 0.12.
                        if (event.getHistorySize() > 0) {
                            double newAngle = Math.atan2(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                            EngineApi.UI_OnRotate(522, newAngle - lastRotateAngle);
                            lastRotateAngle = newAngle;
                        }
                    } else if (touchMode == 2) {
                        if (event.getHistorySize() > 1) {
                            // The pan offset is read but not used.
                            float deltaX = event.getAxisValue(MotionEvent.AXIS_Y, 0)
                                    - event.getHistoricalAxisValue(MotionEvent.AXIS_Y, 0, event.getHistorySize() - 1);
                        }
                    }
                    break;
                // getAction() carries the pointer index in its upper bits, so only the second
                // finger going down matches this case. Other pointer actions reach default.
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    break;
                default:
                    // Any other two-pointer action, such as a finger lifting, closes the active
                    // mode in the engine and resets touchMode to 0, so the next two-finger move is
                    // classified afresh.
                    if (touchMode == 1) {
                        EngineApi.UI_OnRotate(514, 0);

                        EngineApi.MV3D_EndRotate();
                    } else if (touchMode == 2) {
                        EngineApi.MV3D_SetPanning(false);
                    }

                    touchMode = 0;
                    break;
            }
        } else if (pointerCount == 3 && NaviTypeHelper.isAllowed(this)) {
            // Three fingers are handled only when NaviTypeHelper allows it; the lock is released
            // here because the paths that return true skip the method's tail.
            hasMoved = true;
            EngineApi.setTimerLock(false);
            // Uses the masked action, unlike the two-finger branch, so pointer down or up from any
            // index matches.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    isThreeFingerActive = true;
                    firstFingerStartY = event.getY(0);
                    secondFingerStartY = event.getY(1);
                    thirdFingerStartY = event.getY(2);
                    return true;
                // A move while the gesture is active is consumed; when inactive it falls through
                // to the end cases, whose inactive check breaks to the tail.
                case MotionEvent.ACTION_MOVE:
                    if (isThreeFingerActive) {
                        return true;
                    }
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    if (isThreeFingerActive) {
                        float firstFingerEndY = event.getY(0);
                        float secondFingerEndY = event.getY(1);
                        float thirdFingerEndY = event.getY(2);
                        // Each finger has to travel vertically more than a tenth of the screen
                        // height, divided as int: 1925 px gives 192.
                        float displacement = getScreenHeight() / 10;
                        if (Math.abs(firstFingerStartY - firstFingerEndY) > displacement
                                && Math.abs(secondFingerStartY - secondFingerEndY) > displacement
                                && Math.abs(thirdFingerStartY - thirdFingerEndY) > displacement) {

                            // For premium users, a missing network connection or missing voice
                            // data shows a message or dialog and ends the event before the voice
                            // screen opens; others skip both checks.
                            final boolean isPremium = !NaviTypeHelper.PremiumCheck.isNotPremium(this);
                            if (isPremium) {
                                if (!AppUtils.checkNetwork((Context) this)) {
                                    ToastHelper.showToastRes(this, R.string.ui_download_connect_fail);
                                    return true;
                                } else if (!VoiceHelper.hasVoiceDataV1(this)) {
                                    VoiceHelper.showVoice3dMapDialog(this);
                                    return true;
                                }
                            }
                            try {
                                // Opens the screen from VoiceHelper.createVoiceIntent with
                                // argument 3; a missing target activity is printed and ignored.
                                startActivity(VoiceHelper.createVoiceIntent(this, 3));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                        isThreeFingerActive = false;
                        return true;
                    }
                    break;
            }
        }

        // Shared tail: redraw the scale view, release the engine timer lock, run the subclass
        // hook, then let the activity's default handling decide the return value.
        views.scaleView.refreshDrawableState();
        views.scaleView.invalidate();
        EngineApi.setTimerLock(false);

        onTouchFinished();

        return super.onTouchEvent(event);
    }

    /**
     * Pixel height of the default display, used for the three-finger travel threshold.
     */
    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        BaseNavigationActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Tap tolerance in pixels on each axis.
     */
    private static final float THRESHOLD_SHAKE = 10;

    /**
     * True when the point is within 10 px of the down point on both axes, inclusive; down (100,
     * 200) and up (110, 191) is near, up (111, 200) is not.
     */
    private boolean isNearTap(float x, float y) {
        float deltaX = Math.abs(x - downX);
        float deltaY = Math.abs(y - downY);
        return deltaX <= THRESHOLD_SHAKE && deltaY <= THRESHOLD_SHAKE;
    }

    /**
     * Y positions of the three fingers recorded when the third finger lands, compared on lift in
     * onTouchEvent.
     */
    float firstFingerStartY = 0;
    float secondFingerStartY = 0;
    float thirdFingerStartY = 0;
    boolean isThreeFingerActive = false;

	//endregion

    class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float lastScale = 1f;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Opening a pinch enables panning and starts a rotate anchored at the focus point;
            // onScaleEnd closes both.
            EngineApi.MV3D_SetPanning(true);
            EngineApi.MV3D_BeginRotate((int) detector.getFocusX(), (int) detector.getFocusY());
            // Baseline for the first ratio in onScale.
            lastScale = detector.getScaleFactor();
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            EngineApi.MV3D_SetPanning(false);
            EngineApi.MV3D_EndRotate();

            onViewModeChanged();
            super.onScaleEnd(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();
            // Ratio against the previous step: lastScale 1.10 and scale 1.21 send 1.10 to the
            // engine, with the y factor fixed at 1.
            float deltaScale = scale / lastScale;
            EngineApi.MV_OnScale(deltaScale, 1f);

            lastScale = scale;

            onZoomChanged(deltaScale);

            return super.onScale(detector);
        }
    }

    /** Shows the extra icons of the picked POI's row; the map screen fills it in. */
    protected void showPoiExtraIcon() {
    }

    /** Redraws the screen's views; refreshOnResume calls it once the screen is resumed. */
    protected void refreshViews() {
    }

    /**
     * Does nothing until a subclass sets isResumed; refreshViews is empty here.
     */
    protected void refreshOnResume() {
        if (isResumed)
            refreshViews();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Retains the whole activity, so restoreState in the new instance can read the old fields
        // and views.
        return this;
    }

    // Shows or hides the navigation panels for the given state code.
    public void setLayerState(int state) {
        // Each known code sets a fixed group of visibilities, and unknown codes do nothing. Codes
        // 105, 106, 110, 111 and 112 also select flipper children 2, 3, 4, 1 and 0; a null view
        // stops its case at that point, leaving the rest of that case's views unchanged.
        switch (state) {
            case 101:
                try {
                    // Move mode: navigation layer and POI bar hidden, move layer shown; 102
                    // reverses this and also shows the flipper and the remaining-distance group.
                    views.layerNavi.setVisibility(View.GONE);
                    views.poiBar.setVisibility(View.GONE);
                    views.layerMove.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;

            case 102:
                try {
                    views.layerMove.setVisibility(View.GONE);
                    views.layerNavi.setVisibility(View.VISIBLE);
                    views.extraInfoFlipper.setVisibility(View.VISIBLE);
                    views.groupRemain.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 103:
                try {
                    // The demo bar is made INVISIBLE, keeping its space, while the guidance panels
                    // are removed with GONE.
                    views.demoControl.setVisibility(View.INVISIBLE);
                    views.extraInfoFlipper.setVisibility(View.GONE);
                    views.camPanel.setVisibility(View.GONE);
                    views.groupTop.setVisibility(View.GONE);
                    views.groupRemain.setVisibility(View.GONE);
                    views.underPassImage.setVisibility(View.GONE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 104:
                try {
                    views.extraInfoFlipper.setVisibility(View.GONE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 105:
                try {
                    views.extraInfoFlipper.setVisibility(View.VISIBLE);
                    views.extraInfoFlipper.setDisplayedChild(2);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 106:
                try {
                    views.highwayFacilitiesView.setVisibility(View.INVISIBLE);
                    views.extraInfoFlipper.setVisibility(View.VISIBLE);
                    views.extraInfoFlipper.setDisplayedChild(3);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 110:
                try {
                    views.highwayFacilitiesView.setVisibility(View.INVISIBLE);
                    views.extraInfoFlipper.setVisibility(View.VISIBLE);
                    views.extraInfoFlipper.setDisplayedChild(4);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 111:
                try {
                    views.extraInfoFlipper.setVisibility(View.VISIBLE);
                    views.extraInfoFlipper.setDisplayedChild(1);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 112:
                try {
                    views.extraInfoFlipper.setVisibility(View.VISIBLE);
                    views.extraInfoFlipper.setDisplayedChild(0);
                    // Child 0 is shown with both TMC bars and the whole second-turn group hidden;
                    // 310 hides the same second-turn views without touching the flipper, and 311
                    // shows them again except the second TMC bar.
                    views.firstTmcBar.setVisibility(View.INVISIBLE);
                    views.secondTmcBar.setVisibility(View.INVISIBLE);
                    views.secondGuideTurnImage.setVisibility(View.INVISIBLE);
                    views.secondRoadDistanceText.setVisibility(View.INVISIBLE);
                    views.secondRoadNameText.setVisibility(View.INVISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 113:
                try {
                    views.groupTop.setVisibility(View.VISIBLE);
                    views.extraInfoFlipper.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 114:
                try {
                    views.groupTop.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 115:
                try {
                    views.groupTop.setVisibility(View.GONE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 116:
                try {
                    views.demoControl.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 117:
                try {
                    views.demoControl.setVisibility(View.INVISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 310:
                try {
                    views.secondTmcBar.setVisibility(View.INVISIBLE);
                    views.secondGuideTurnImage.setVisibility(View.INVISIBLE);
                    views.secondRoadDistanceText.setVisibility(View.INVISIBLE);
                    views.secondRoadNameText.setVisibility(View.INVISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 311:
                try {
                    views.secondGuideTurnImage.setVisibility(View.VISIBLE);
                    views.secondRoadDistanceText.setVisibility(View.VISIBLE);
                    views.secondRoadNameText.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 312:
                try {
                    views.signBoardPanel.setVisibility(View.GONE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 313:
                try {
                    views.signBoardPanel.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    //region Sub-class
    static class ViewSizeHelper {
        /**
         * Null views are ignored, and params are written back only when they differ, since
         * setLayoutParams requests a new layout pass.
         */
        static void setSquareSize(View view, int size) {
            if (view == null)
                return;

            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params.width == size && params.height == size)
                return;
            params.width = size;
            params.height = size;
            view.setLayoutParams(params);
        }

        static void setWidth(View view, int width) {
            if (view == null)
                return;

            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params.width == width)
                return;
            params.width = width;
            view.setLayoutParams(params);
        }

        static void setHeight(View view, int height) {
            if (view == null)
                return;

            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params.height == height)
                return;
            params.height = height;
            view.setLayoutParams(params);
        }

        static void setSizeByRatio(View view, int width, float ratio) {
            if (view == null)
                return;

            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params.width == width && params.height == (int) (width / ratio))
                return;
            params.width = width;
            // Height is width divided by ratio, truncated: width 300 and ratio 1.5 give 200; a
            // ratio of 0 gives float infinity, which casts to Integer.MAX_VALUE.
            params.height = (int) (width / ratio);
            view.setLayoutParams(params);
        }
    }

    /**
     * Holds every bound widget of the screen, filled in initViews; second-group fields alias
     * first-group objects, so a change through either name affects the same view.
     */
    class NaviViewHolder {
        FrameLayout mainGroup;
        SurfaceView mapView; // 3D-Map, touch on this
        LinearLayout poiBar;

        View groupTop;
        View groupBottom;

        DemoBarWidget demoControl;

        View groupRemain;

        MaskImageView entryInfoImage;
        ImageView extInfoImage;
        Button customButton;

        View layerMove;
        LinearLayout groupCompass;
        FrameLayout compassFrame;
        ImageView compassImage;
        ImageView compassMoveImage;

        ScaleView scaleView;
        FrameLayout scaleLayout;

        SpeedAlertView camPanel;
        SignBoardView signBoardPanel;

        TextView remainDistText;
        TextView carIndexText;

        View layerNavi;

        Button bridgeSwitchButton;
        Button goCurrentButton;
        Button menuButton;
        Button multiFunctionButton;
        Button multiFunctionNaviButton;

        TextView townText, currentRoadText, currentRoadKmText;

        LargeSpeedAlertView largeSpeedAlert;

        TmcSpeedView firstTmcBar;

        ImageView guideTurnImage;
        TextView turnDistanceText;
        TextView guideRoadText;

        ImageView digit1Image, digit2Image, digit3Image, digitBgImage;
        RelativeLayout speedDigitalPanel;
        ImageView roadSpeedDigit1Image, roadSpeedDigit2Image, roadSpeedDigit3Image;
        FrameLayout roadSpeedLayout;

        CctvPanelView cctvPanel;
        ViewFlipper extraInfoFlipper;
        RelativeLayout tmcEventPanel;

        MultiLanesWidget multiLanesWidget;

        ImageView underPassImage;

        ImageView trafficJamImage;

        TmcSpeedView secondTmcBar;
        TextView secondRoadNameText;
        TextView secondRoadDistanceText;
        ImageView secondGuideTurnImage;

        HighwayFacilitiesView highwayFacilitiesView;

        TextView entryDistText;
        TextView extInfoDistText;

        ImageView quickLauncherButton;
        ImageView infoButton;
        FloatingLinearLayout quickLauncher;

        /**
         * Not assigned in initViews, so null until a subclass sets them.
         */
        Bitmap entryBitmap;
        Bitmap junctionBitmap;

        // The map screen's names for the views above (bound in initViews from the same views).
        SurfaceView mapSurface;
        DemoBarWidget demoBar;
        CctvPanelView cctvView;
        ViewFlipper guideSwitcher;
        RelativeLayout tmcEventView;
        /**
         * multiLaneView points at the speed camera panel and laneView at the lanes widget, as
         * bound in initViews.
         */
        SpeedAlertView multiLaneView;
        MultiLanesWidget laneView;
        ImageView laneIcon, underpassView;
        SignBoardView signboardView;
        LargeSpeedAlertView speedCameraView;
        MaskImageView entryView, junctionView;
        TextView junctionDistText;
        ImageView nextTurnIcon, secondTurnIcon;
        TextView nextTurnDistText, nextTurnNameText, secondTurnDistText, secondTurnNameText;
        TmcSpeedView nextTurnArrow, secondTurnArrow;
        ImageView speedDigit1, speedDigit2, speedDigit3, speedBackground;
        ImageView limitDigit1, limitDigit2, limitDigit3;
        FrameLayout limitPanel;
        TextView roadNameText, mileageText, cityText;
        View remainPanel;
        TextView remainValueText, remainTitleText;
        View moveModePanel;
        LinearLayout compassPanel;
        ImageView compassNaviView, compassMapView;
        /**
         * sasaButton is the custom button, nearRoadButton the bridge switch, and viewModeButtonAlt
         * the navigation multi-function button.
         */
        Button currentPositionButton, nearRoadButton, viewModeButton, viewModeButtonAlt, sasaButton;
        LinearLayout pickInfoPanel;
        ScaleView cameraOverlay;
        FrameLayout cameraOverlayFrame;
        View frontPanel, routeSummaryBar;
        HighwayFacilitiesView routeListSwitch;
        ImageView adReminderButton, softMobileButton;
        FloatingLinearLayout airwavesPanel;
    }

    //endregion

	@Override
	public String getShareText() {
		return null;
	}
}
