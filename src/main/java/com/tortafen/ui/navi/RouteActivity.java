/*
 * Shows the planned routes (up to three alternatives) on a map or as a turn-by-turn list, with a
 * summary of time, distance and fee, and a five-second countdown that starts guidance on the
 * selected route when it runs out. onCreate restores any retained state, selects the route index
 * in the engine, sets up tabs, colour bar and summary, then adds the countdown circle and starts
 * the countdown task. Tab clicks, list clicks, menu items, map touches and the add-route button
 * all stop the countdown, and results from the screens they open come back through
 * onActivityResult. Turn-by-turn items are kept in one list per route index, with currentRouteList
 * pointing at the list for selectedRouteIndex. Background tasks fill that list and the per-route
 * fee array routeFees, then update the views on the UI thread.
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.RouteItemInfo;
import com.tortafen.model.guide.AccidentInfo;
import com.tortafen.model.guide.CameraInfo;
import com.tortafen.model.guide.CityEvent;
import com.tortafen.model.guide.CmsMessage;
import com.tortafen.model.guide.RoadSpeed;
import com.tortafen.model.guide.TrafficDataSet;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.AvoidanceManager;
import com.tortafen.navi.CameraInfoThread;
import com.tortafen.navi.IndexHolder;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.info.BaseMapActivity;
import com.tortafen.ui.settings.UIPrefSettingDefaultRoutingMode;
import com.tortafen.ui.widget.NumberCircleView;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.RouteFeeCalculator;
import com.tortafen.utility.adapter.RouteListAdapter;
import com.tortafen.utility.auther.AuthManager;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.concurrent.Executors;

import kr.co.evvovo.engine.struct.RG_GUIDE_INFO;

public class RouteActivity  extends BaseMapActivity {

    /**
     * Shared listener that only closes the dialog; startChosenRoute hands it to showRouteAlert for
     * the GPS dialog.
     */
    public static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    protected static String TAG = "RouteActivity";

    /**
     * Colour-bar colour per route index 0..2; index 1 takes color3 and index 2 takes color2, so
     * the order here is not the resource numbering.
     */
    final int[] routeColors = new int[] {
            R.color.routing_plan_color1,
            R.color.routing_plan_color3,
            R.color.routing_plan_color2,
            };

    /**
     * Tab buttons for route indexes 0..2, filled in initViews; setButtonStatus shows buttons up to
     * a given index, and getFirstHiddenButtonIndex picks the slot for a newly added route.
     */
    Button[] routeButtons = new Button[3];

    TextView totalTimeView;
    TextView totalDistanceView;
    TextView totalCostView;
    LinearLayout routeColorBar;
    ListView turnByTurnListView;
    Button addRouteButton;
    Button startButton;
    LinearLayout routeListLayout;
    ImageView vehicleIconView;
    TextView routeModeView;
    NumberCircleView progressView;
    /**
     * Stays null until startCountdownTask runs, which is why cancelProgress checks it first.
     */
    CountdownTask countdownTask;

    /**
     * Cached copy of whether the list layout replaces the map; while true, pauseMap and resumeMap
     * leave map rendering alone.
     */
    boolean routeListVisible;
    boolean doSimulate;
    /**
     * Set from the "wontStartTimer" extra; when true, neither the countdown circle nor the
     * countdown task is created.
     */
    boolean skipTimer = false;

    /**
     * One list per route: defaultRouteList serves index 0 and any index other than 1 or 2,
     * route1List serves 1 and route2List serves 2. currentRouteList is an alias set by
     * selectRouteList, so clearing or filling it changes the underlying list.
     */
    ArrayList<RouteItemInfo> defaultRouteList;
    ArrayList<RouteItemInfo> route1List;
    ArrayList<RouteItemInfo> route2List;
    ArrayList<RouteItemInfo> currentRouteList;

    RouteListAdapter routeAdapter;

    /**
     * Seconds already counted, written by the countdown loop; both this and isStopped are copied
     * over on a configuration change, so a rotated screen resumes the countdown at the same
     * second, or keeps it stopped.
     */
    int countdownProgress = 0;
    boolean isStopped = false;

    /**
     * selectedRouteIndex is the route shown; savedRouteIndex goes to setButtonStatus and so
     * decides how many tabs are visible. After a route is added, both take the new route's index.
     */
    int selectedRouteIndex = 0;
    int savedRouteIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstantState) {
        super.onCreate(savedInstantState);

        // Created before restoreInstanceState, which may replace them with the lists of the
        // retained instance.
        defaultRouteList = new ArrayList<RouteItemInfo>();
        route1List = new ArrayList<RouteItemInfo>();
        route2List = new ArrayList<RouteItemInfo>();

        setOptionMenuId(512);
        // Runs before setVehicleModel and refreshRoute so they work with the restored route index.
        restoreInstanceState(savedInstantState);

        setVehicleModel();

        refreshRoute(selectedRouteIndex, savedRouteIndex);
        // addProgressView and startCountdownTask both return early when isStopped or skipTimer is
        // set, so a stopped countdown shows neither circle nor timer.
        addProgressView();
        startCountdownTask();

        EngineApi.MV3D_SetNorthup();
        SettingEngine.enableMapViewFlag();

        // Turns off auto-centring on the location service, if an instance exists.
        stopPreviousSession();

    }
    
    private void stopPreviousSession() {
    	if(LocationService.getInstance()!=null)
        	LocationService.getInstance().disableAutoCenter();
        
    }

    /**
     * Sets the 3D vehicle model for the selected route index; the same call is repeated wherever
     * that index changes.
     */
    private void setVehicleModel() {
        EvvovoApi.VehicleApi.setVehicle3dModelByIndex(this, selectedRouteIndex);
    }

    /**
     * Places the countdown circle inside routeListGroup, at the right and aligned with the map
     * view's bottom, with margins equal to a padding derived from the circle size.
     */
    void addProgressView() {
        if (isStopped || skipTimer) return;

        progressView = NumberCircleView.createForActivity(this);
        final int padding = progressView.getPaddingValueByCircleSize();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,  RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.map_view);
        lp.setMargins(padding, padding, padding, padding);

        final RelativeLayout layoutGroup = (RelativeLayout) findViewById(R.id.routeListGroup);
        layoutGroup.addView(progressView, lp);
    }

    /**
     * Runs on a fresh cached thread pool rather than the default serial executor, so the countdown
     * is not queued behind tasks started with execute(), such as loadRoutesAsync.
     */
    void startCountdownTask() {
        if (isStopped || skipTimer) return;

        countdownTask = new CountdownTask();
        countdownTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * The engine index is set first, so the engine totals read by updateSummary belong to
     * userSelectedIndex; tabs are shown up to buttonIndex, and the list is reopened only if it was
     * visible.
     */
    void refreshRoute(int userSelectedIndex, int buttonIndex) {
        setCurrentRouteIndex(userSelectedIndex);
        setButtonStatus(buttonIndex);
        updateColorBar(userSelectedIndex);
        updateTabButtons(userSelectedIndex);
        showRouteListIfVisible();
        updateSummary();
    }

    /**
     * The target list is captured when the task is created, so if the user switches route
     * meanwhile, the results still go to the list the task started for. In the background it
     * fetches traffic data for the route's road ids, applies it in PathManager, and copies the
     * engine's items, with separators, into filledList. On the UI thread, success replaces the
     * target's contents and refreshes the list and summary. Uses execute(), so it runs on the
     * serial executor.
     */
    synchronized void loadRoutesAsync() {
        new AsyncTask<Void, Void, Integer>() {

            final int successCode = 0;
            final int failCode = -1;
            final ArrayList<RouteItemInfo> targetList = currentRouteList;
            final ArrayList<RouteItemInfo> filledList = new ArrayList<RouteItemInfo>();

            protected Integer loadRoutesInBackground(Void... params) {
                int result = successCode;

                int[] routeIds = PathManager.getRoadIds();
                TrafficDataSet tds = CameraInfoThread.fetchCameraData(RouteActivity.this, routeIds);

                // With no traffic data the task reports failure and the target keeps the items
                // loadRouteData copied in.
                if (tds == null) {
                    result = failCode;
                } else {
                    HashMap<Integer, RoadSpeed> trafficMap = null;
                    HashMap<Integer, CityEvent> eventMap = null;
                    ArrayList<CameraInfo> camList = null;
                    HashMap<Integer, AccidentInfo> acciMap = null;
                    HashMap<Integer, CmsMessage> cmsMap = null;
                    if (tds != null) {
                        trafficMap = tds.getRoadSpeeds();
                        camList = tds.getCctvs();
                        acciMap = tds.getAccidentProne();
                        cmsMap = tds.getCmsMessages();
                        eventMap = tds.getCityEvents();
                    }

                    try {
                        PathManager.applyTrafficData(trafficMap, camList, acciMap, cmsMap, eventMap);

                        ArrayList<RouteItemInfo> lst = PathManager.getRouteItems();
                        // Locks the engine's item list while it is copied into filledList.
                        // If it still changes during the copy, the exception is only logged and
                        // the task still reports success.
                        synchronized (lst) {
                            RouteListActivity.fillWithSeparators(filledList, lst);
                        }
                    } catch (ConcurrentModificationException e) {
                        e.printStackTrace();
                    }
                }

                return result;
            }

            // Runs on the UI thread; refreshRouteList re-selects the list for the current
            // selectedRouteIndex, which may not be targetList, before showing it.
            protected void onRoutesLoaded(Integer result) {
                if (result == successCode) {
                    targetList.clear();
                    targetList.addAll(filledList);
                    refreshRouteList();
                    updateSummary();
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                return loadRoutesInBackground(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                onRoutesLoaded(result);
            }
        }.execute();
    }

    /**
     * The same index selects both the engine's guide route and the avoidance type.
     */
    void setCurrentRouteIndex(int index) {
        if (DebugLog.isDebugEnabled()) {
            Log.i(TAG, "setCurrentRouteDisplayIndex:" + index);
        }
        NaviEngine.setGuideIndex(index);
        AvoidanceManager.setAvoidanceType(index);
    }

    /**
     * Acts only when a bundle exists and a previous instance was retained;
     * onRetainCustomNonConfigurationInstance returns the old activity itself, so the list fields
     * below become the same list objects the old instance used. A ClassCastException is only
     * logged, and the defaults from onCreate stay.
     */
    private void restoreInstanceState(Bundle outStateBundle) {
        if (outStateBundle == null)
            return;

        if (getLastCustomNonConfigurationInstance() == null)
            return;

        try {
            RouteActivity savedActivityInstance = (RouteActivity) getLastCustomNonConfigurationInstance();
            if (savedActivityInstance == null)
                return;

            selectedRouteIndex = savedActivityInstance.selectedRouteIndex;
            savedRouteIndex = savedActivityInstance.savedRouteIndex;
            routeListVisible = savedActivityInstance.routeListVisible;
            defaultRouteList = savedActivityInstance.defaultRouteList;
            route1List = savedActivityInstance.route1List;
            route2List = savedActivityInstance.route2List;
            currentRouteList = savedActivityInstance.currentRouteList;
            countdownProgress = savedActivityInstance.countdownProgress;
            isStopped = savedActivityInstance.isStopped;

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public void showRouteListIfVisible() {
        if (routeListVisible) {
            showRouteList();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Records list visibility and cancels the countdown before handing over this instance;
        // cancelProgress does not set isStopped, so the new instance restarts the countdown from
        // countdownProgress.
        routeListVisible = isRouteListVisible();
        cancelProgress();

        return this;
    }

    @Override
    public String getAnalyticsPageName() {
        return getString(R.string.ga_page_view_routing_result);
    }

    @Override
    public void initViews() {
        super.initViews();

        routeListLayout = (LinearLayout) findViewById(R.id.routeList);
        routeColorBar = (LinearLayout) findViewById(R.id.grouptRouteColorBar);
        vehicleIconView = (ImageView) findViewById(R.id.vehicle_icon);
        routeModeView = (TextView) findViewById(R.id.route_mode);
        totalDistanceView = (TextView) findViewById(R.id.textViewTotalDistance);
        totalTimeView = (TextView) findViewById(R.id.textViewTotalTime);
        totalCostView = (TextView) findViewById(R.id.textViewTotalCost);
        routeButtons[0] = (Button) findViewById(R.id.buttonRoute1);
        routeButtons[1] = (Button) findViewById(R.id.buttonRoute2);
        routeButtons[2] = (Button) findViewById(R.id.buttonRoute3);
        addRouteButton = (Button) findViewById(R.id.buttonRouteAdd);
        startButton = (Button) findViewById(R.id.buttonStart);
        turnByTurnListView = (ListView) findViewById(R.id.listViewTbt);
    }

    /**
     * Returns the first hidden tab, or 0 when all three are visible; with tabs 0 and 1 shown it
     * returns 2.
     */
    int getFirstHiddenButtonIndex() {
        for (int i = 0; i < routeButtons.length; i++) {
            if (routeButtons[i].getVisibility() == View.GONE) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        // Stops the countdown and opens the routing-mode screen for the free tab slot; its result
        // returns under request code 999.
        addRouteButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();

                if (RouteActivity.this.selectedRouteIndex > 2) {
                    return;
                }

                int firstHiddenIndex = getFirstHiddenButtonIndex();
                Intent intent = UIPrefSettingDefaultRoutingMode.createIntent(RouteActivity.this, firstHiddenIndex, false);

                launchActivityForResult(intent, 999);
            }
        });

        startButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteActivity.this.startChosenRoute();
            }
        });

        for (Button button : routeButtons) {
            button.setOnClickListener(routeButtonClickListener);
        }

        // Stops the countdown and opens the map for one list item. isFromRouteDraw is true for the
        // last item or for the road the engine has in focus, and the distance is read from the
        // tapped cell's text. Its result returns under request code 888.
        turnByTurnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stopTimer();

                RouteItemInfo info = currentRouteList.get(position);
                Boolean isLast = position == (currentRouteList.size() - 1);
                Boolean isCurrentFocused = NaviEngine.isFocusedRoad(info.getRoadId());
                Boolean isFromRouteDraw = isLast| isCurrentFocused;

                TextView distanceView = (TextView) view.findViewById(R.id.tbtTextDistance);
                String distance = distanceView.getText().toString();

                Intent intent = UIRouteListMapActivity.newRouteIntent(RouteActivity.this, info, callingName, isFromRouteDraw, distance);
                launchActivityForResult(intent, 888);

            }
        });
    }

    /**
     * Reached from the start button and from the end of the countdown; it stores the index in
     * IndexHolder and stops the countdown before the GPS check, so the countdown cannot fire a
     * second start.
     */
    void startChosenRoute() {
        IndexHolder.setIndex(selectedRouteIndex);
        stopTimer();

        EvvovoApi.VehicleApi.setVehicle3dModelByIndex(this, selectedRouteIndex);

        showRouteAlert(this, doSimulate, selectedRouteIndex, dismissListener);
    }

    /**
     * Static so other screens can use it too: with GPS enabled it passes the simulate flag and
     * route index to AuthManager, otherwise it shows the GPS dialog using the given listener.
     */
    public static void showRouteAlert(BaseActivity activity, boolean needSimulate, int selectedIndex, DialogInterface.OnClickListener dismissListener) {
        if (AppUtils.isGpsEnabled(activity)) {
            AuthManager.authenticate(activity, needSimulate, selectedIndex);
        } else {
            AppUtils.createGpsDialog(activity, dismissListener).show();
        }
    }

    /**
     * Reads the keys put by createIntent and withSkipTimer; a missing key reads as false.
     */
    @Override
    public void readIntentExtras(Bundle savedInstantState) {
        if (savedInstantState == null)
            return;

        doSimulate = savedInstantState.getBoolean("DoSimulate");
        skipTimer = savedInstantState.getBoolean("wontStartTimer");
    }

    /**
     * Fee per route index; -1 means not calculated yet, so updateSummary shows the calculating
     * text and starts calculateFee, whose task writes the result here.
     */
    int[] routeFees = { -1, -1, -1 };

    /**
     * Finds which tab was pressed, makes it the selected route, and switches route, summary and
     * vehicle model to it.
     */
    public View.OnClickListener routeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedRouteIndex = getButtonIndex(view);
            selectRoute(selectedRouteIndex);
            EvvovoApi.VehicleApi.setVehicle3dModelByIndex(RouteActivity.this, selectedRouteIndex);
        }
    };

    /**
     * After a resize, the new size goes to the engine before all routes are redrawn and zoomed to
     * fit.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);

        EngineApi.MVR_SetScreenSize(width, height);
        EngineApi.MV3D_DrawRouteAll();
        EngineApi.MVR_SetZoomRouteAll();
    }

    /**
     * While the list is shown, showRouteList has already paused rendering, so nothing is changed
     * here.
     */
    @Override
    protected void pauseMap() {
        if (routeListVisible)
            return;
        EngineApi.MV3D_WaitRendering(true);
        EngineApi.MV_SetCameraNormal();
    }

    @Override
    protected void resumeMap() {
        // Runs before the visibility check, so it applies whether the map or the list is shown.
        EngineApi.SYS_PauseMoveCenter();

        if (routeListVisible)
            return;
        EngineApi.MV3D_WaitRendering(false);
    }

    /**
     * Shows tabs 0..routeIndex and hides the rest; routeIndex 1 shows tabs 0 and 1 with the add
     * button, while routeIndex 2 shows all three tabs and hides the add button.
     */
    public void setButtonStatus(int routeIndex) {
        if (DebugLog.isDebugEnabled()) {
            Log.i(TAG, "setCurrentButtonStatus:" + routeIndex);
        }

        for (int i = 0; i < routeButtons.length; i++) {
            if (i <= routeIndex) {
                routeButtons[i].setVisibility(View.VISIBLE);
            } else {
                routeButtons[i].setVisibility(View.GONE);
            }
        }

        boolean disableOption = routeIndex >= 2;
        if ( disableOption) {
            addRouteButton.setVisibility(View.GONE);
        } else {
            addRouteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike refreshRoute, leaves tab visibility unchanged. If the list is open, it switches to
     * this route's list: an empty list goes through setupAdapter, which loads it, and a filled one
     * is handed to the existing adapter.
     */
    public void selectRoute(int routeIndex) {
        stopTimer();
        NaviEngine.setGuideIndex(routeIndex);
        EngineApi.MV3D_DrawRouteAll();
        updateColorBar(routeIndex);
        updateTabButtons(routeIndex);
        updateSummary();
        AvoidanceManager.setAvoidanceType(routeIndex);

        if (isRouteListVisible()) {
            selectRouteList(selectedRouteIndex);
            if (currentRouteList == null || currentRouteList.size() == 0) {
                setupAdapter();

            } else {
                routeAdapter.setItems(currentRouteList);
                routeAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Falls back to 0 when the view is none of the three tabs.
     */
    public int getButtonIndex(View view) {
        Button pressedButton = (Button) view;
        for (int i = 0; i < routeButtons.length; i++) {
            if (routeButtons[i].equals(pressedButton)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Indexes above 2 are ignored, since only three colours exist.
     */
    public void updateColorBar(int index) {
        Log.i(TAG, "updateColorBar:" + index);

        if (index > 2) {
            return;
        }

        int stringId = routeColors[index];
        routeColorBar.setBackgroundColor(getResources().getColor(stringId));
    }

    /**
     * Every tab is reset to its own background, then the selected one gets the active background;
     * in landscape all tabs get the same padding.
     */
    public void updateTabButtons(int index) {

        if (index > 2) {
            return;
        }

        final int buttonPadding = getResources().getDimensionPixelSize(R.dimen.route_activity_tab_btn_padding);

        routeButtons[0].setBackgroundResource(R.drawable.tab_option1_active);
        routeButtons[1].setBackgroundResource(R.drawable.tab_option2_active);
        routeButtons[2].setBackgroundResource(R.drawable.tab_option3_active);
        routeButtons[index].setBackgroundResource(R.drawable.tab_active);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            routeButtons[0].setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
            routeButtons[1].setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
            routeButtons[2].setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
            routeButtons[index].setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        }
    }

    /**
     * The total time is split as minutes: 135 gives "2" hours and "15" minutes. The fee is shown
     * only while RouteFeeCalculator reports a valid period and the vehicle type allows it;
     * otherwise the view is INVISIBLE, which keeps its layout space.
     */
    void updateSummary() {
        final int current = EngineApi.RG_GetTotalTime();
        final int distance = EngineApi.RG_GetTotalDist(-1);
        final int fee = routeFees[selectedRouteIndex];
        final int vehicle = SettingEngine.VehicleRouting.getVehicleTypeIndex(this, selectedRouteIndex);

        final String totalDistance = FormatUtil.formatDistance(distance);

        String sTime =
                getString(R.string.about) +
                String.valueOf(current / 60) + getString(R.string.hour) +
                String.valueOf(current % 60) + getString(R.string.minute);

        String sFee;
        if (fee < 0) {
            sFee = getString(R.string.calculating_cost);
        } else {
            sFee = getString(R.string.fee) + fee + getString(R.string.nt);
        }

        totalTimeView.setText(sTime);
        totalDistanceView.setText(totalDistance);

        boolean hideFee = false;

        boolean isValidTime = RouteFeeCalculator.isPeriodValid(this);
        hideFee = !isValidTime;

        // Fees are only shown for vehicle types 0, 3 and 4
        if (vehicle != 0 && vehicle != 3 && vehicle != 4) {
            hideFee = true;
        }

        if (!hideFee) {
            totalCostView.setVisibility(TextView.VISIBLE);
            totalCostView.setText(sFee);

            // Starts the fee calculation only when this route has no fee yet, so repeated
            // summaries do not repeat it.
            if (fee < 0)
                calculateFee(vehicle);
        } else {
            totalCostView.setVisibility(TextView.INVISIBLE);
        }

        int res = SettingEngine.VehicleRouting.getVehicleIconRes(this, selectedRouteIndex);
        vehicleIconView.setImageResource(res);
        routeModeView.setText(SettingEngine.VehicleRouting.getRoutingModeName(this, selectedRouteIndex));

    }

    /**
     * Any menu item stops the countdown. Id 512 opens the list and 131072 returns to the map;
     * these are the ids that showRouteList and showRouteMap pass to setOptionMenuId.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        stopTimer();

        switch (item.getItemId()) {
            case 512:
                showRouteList();
                break;
            case 131072:
                showRouteMap();
                break;

        }

        return true;
    }

    /**
     * Builds the adapter, hides the map, pauses map rendering and swaps the menu id so the menu
     * now offers the map.
     */
    void showRouteList() {
        Log.i(TAG, "showRouteList");
        setupAdapter();
        mapView.setVisibility(View.GONE);
        routeListLayout.setVisibility(View.VISIBLE);
        routeListVisible = isRouteListVisible();
        EngineApi.MV3D_WaitRendering(true);
        setOptionMenuId(131072);
        invalidateOptionsMenu();
    }

    /**
     * Expects routeAdapter to exist, which setupAdapter arranges.
     */
    void refreshRouteList() {
        selectRouteList(selectedRouteIndex);
        routeAdapter.setItems(currentRouteList);
        routeAdapter.notifyDataSetChanged();
    }

    /**
     * The list is selected before loadRouteData, because loadRouteData fills whichever list
     * currentRouteList points at; a new adapter is then created over that list.
     */
    void setupAdapter() {
        selectRouteList(selectedRouteIndex);
        loadRouteData();
        routeAdapter = new RouteListAdapter(this, currentRouteList, R.layout.routing_path_cell);
        turnByTurnListView.setAdapter(routeAdapter);
    }

    void showRouteMap() {
        mapView.setVisibility(View.VISIBLE);
        routeListLayout.setVisibility(View.GONE);
        routeListVisible = isRouteListVisible();
        EngineApi.MV3D_WaitRendering(false);
        loadRouteData();
        setOptionMenuId(512);
        invalidateOptionsMenu();
    }

    /**
     * Returns at once when the current list already has items. Otherwise it clears the engine's
     * route data, fetches raw guide info and copies the engine's items in, so the list has content
     * straight away; loadRoutesAsync later replaces them with the traffic-enriched list with
     * separators. currentRouteList must already point at a list.
     */
    void loadRouteData() {
        RG_GUIDE_INFO info = new RG_GUIDE_INFO();

        //Check local list has data
        final boolean hasBeenTraversed = (currentRouteList != null) && (currentRouteList.size() > 0);
        if (hasBeenTraversed) {
            return;
        }

        PathManager.clearRouteData();
        PathManager.fetchRawGuideInfo(this);
        currentRouteList.addAll(PathManager.getRouteItems());

        loadRoutesAsync();
    }

    /**
     * Cancels the countdown and the route; the main route is cleared only when no guidance is
     * running, and default back handling follows.
     */
    @Override
    public void onBackPressed() {
        cancelProgress();
        NaviEngine.cancelRoute();

        if (!isInNavigation()) {
            NaviEngine.getMainRoute().clear();
        }

        super.onBackPressed();
    }

    @Override
     public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * 999 is the add-route result: the new route's index becomes both the selected index and the
     * tab count index before refreshing. 888 is the list-item map result: the current list is
     * cleared so that, when the list is open, the reopening path through setupAdapter loads it
     * again.
     */
    @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 999 && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                int newCreatedIndex = data.getExtras().getInt(UIPrefSettingDefaultRoutingMode.NEW_ROUTE_IDX_KEY);
                selectedRouteIndex = newCreatedIndex;
                savedRouteIndex = selectedRouteIndex;
                // Read from the layout so refreshRoute reopens the list only if it is showing now.
                routeListVisible = isRouteListVisible();
                refreshRoute(selectedRouteIndex, savedRouteIndex);
                EvvovoApi.VehicleApi.setVehicle3dModelByIndex(RouteActivity.this, selectedRouteIndex);
            }
        } else if (requestCode == 888 && resultCode == RESULT_OK) {
            currentRouteList.clear();
            refreshRoute(selectedRouteIndex, savedRouteIndex); //Reload data
        }
    }

    /**
     * Reads the layout itself, whereas the routeListVisible field is a cached copy.
     */
    public boolean isRouteListVisible() {

        return routeListLayout.getVisibility() == View.VISIBLE;
    }

    public static Intent createIntent(Activity activity, boolean doSimulate) {
        Intent start = new Intent(activity, RouteActivity.class);
        start.putExtra("DoSimulate", doSimulate);

        return start;
    }

    /**
     * Adds the flag that readIntentExtras turns into skipTimer.
     */
    public static Intent withSkipTimer(Intent start) {
        start.putExtra("wontStartTimer", true);
        return start;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Index 1 or 2 picks its own list; 0 and any other value pick the default list.
     */
    private void selectRouteList(int selectedIndex) {
        switch (selectedIndex) {
            case 1:
                currentRouteList = route1List;
                break;
            case 2:
                currentRouteList = route2List;
                break;
            default:
                currentRouteList = defaultRouteList;
                break;
        }
    }

    /**
     * cancel(true) also interrupts the countdown thread during its sleep, and a cancelled task
     * does not reach onCountdownFinished, so the route is not started. The circle is hidden as
     * well.
     */
    void cancelProgress() {
        if (countdownTask == null)
            return;

        countdownTask.cancel(true);
        progressView.setVisibility(NumberCircleView.GONE);
    }

    /**
     * isStopped stays set for this screen and is carried over on rotation, so the countdown is not
     * started again.
     */
    void stopTimer() {
        isStopped = true;
        cancelProgress();
    }

    @Override
    protected void onMapTouchDown() {
        stopTimer();
    }

    //AsyncTasks
    class CountdownTask extends AsyncTask<Object, Integer, Object> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is seconds elapsed, so the circle shows seconds left: 0 shows 5 and 4
            // shows 1.
            final int secondsLeft = 5 - values[0];
            progressView.setValue(secondsLeft);
        }

        @Override
        protected void onCancelled(Object result) {
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Object doInBackground(Object... params) {

            // Starts at countdownProgress, so a retained instance resumes mid-count. From 0 it
            // publishes 0..4, sleeping one second after each, and returns after about five seconds
            // unless cancelled.
            for (int progress = countdownProgress; progress < 5; progress++) {
                try {
                    countdownProgress = progress;
                    publishProgress(progress);
                    Thread.sleep(1000);

                    if (isCancelled())
                        return null;

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (!isCancelled()) {
                onCountdownFinished();
            }

        }

        /**
         * When the countdown runs out, it starts guidance on the selected route just as the start
         * button does.
         */
        private void onCountdownFinished() {
            startChosenRoute();
        }
    }

    /**
     * Reads the fee for the route selected now; called from onPostExecute, which is already on the
     * UI thread.
     */
    void showFeeText() {
        String fee = getString(R.string.fee) + routeFees[selectedRouteIndex] + getString(R.string.nt);
        final String feeText = fee;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                totalCostView.setText(feeText);
            }
        });
    }

    /**
     * When the list is hidden, setupAdapter first loads the route data. The task captures the
     * route index at start and writes the surcharge for the engine's raw routes into routeFees
     * under that index. It shows the text only if the user is still on that route; otherwise the
     * stored fee is used by the next updateSummary. It runs on its own cached pool, not behind
     * loadRoutesAsync.
     */
    synchronized void calculateFee(final int vehicle) {
        if (!routeListVisible)
            setupAdapter();

        new AsyncTask<Void, Void, Integer>() {
            final int successCode = 0;
            final int routeIndex = selectedRouteIndex;

            protected Integer calculateFeeInBackground(Void... params) {
                int currentRouteFee = RouteFeeCalculator.calculateSurcharge(RouteActivity.this, PathManager.getRawRoutes(), vehicle);
                routeFees[routeIndex] = currentRouteFee;

                return successCode;
            }

            protected void onFeeCalculated(Integer result) {

                if (result == successCode && routeIndex == selectedRouteIndex) {
                    showFeeText();
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                return calculateFeeInBackground(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                onFeeCalculated(result);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public FavoriteItem getTargetInfo() {
        // Builds the favourite entry from poiResult, which this class does not set itself.
        return new FavoriteItem(poiResult);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_route;
    }

    @Override
    public void onMapResumed() {
    }

    /**
     * This screen supplies no POI id and no share title or text.
     */
    @Override
    public String getPoiId() {
        return null;
    }

    @Override
    public String getShareTitle() {
        return null;
    }

    @Override
    public String getShareText() {
        return null;
    }

    /** Guidance runs while the engine can guide along a route. */
    private boolean isInNavigation() {
        return NaviEngine.isGuideAble();
    }
}
