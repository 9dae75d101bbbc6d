/*
 * Shows the ordered nodes of one urban road in both directions, lets the user jump to the node
 * nearest their location, and switch roads or open cameras. initState first fills the list from a
 * section key saved by an earlier fetch, or from default nodes. It then requests the road's nodes,
 * builds an UrbanRoadNodeManager from them, saves the response's route key and replaces the list.
 * Across configuration changes the activity retains itself: the new instance copies the old
 * adapter items, road and section index, and fetches again only if the old fetch was still
 * running. A menu item cycles the direction mode.
 */
package com.tortafen.ui.kmpt;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortafen.request2.RoadRequest;
import com.tortafen.response.road.IconTextItem;
import com.tortafen.response.road.OtherRoadInfo;
import com.tortafen.response.road.RoadInfoResponse;
import com.tortafen.response.road.RoadResponse;
import com.tortafen.json.WebAgent;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.widget.ListViewWrapper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.route.RouteNode;
import com.tortafen.utility.route.RouteNodeManager;
import com.tortafen.utility.route.UrbanRoadNodeManager;
import com.tortafen.widget.JunctionListAdapter;

import java.util.ArrayList;

public class UiKmptUrbanRoadRouteList extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.ui_kmpt_route_list;
    }

    int routeListId;
    IconTextItem selectedRoad;
    UrbanRoadNodeManager sectionIndex;
    JunctionListAdapter routeAdapter;

    ListViewWrapper routeViewSwitcher;
    ProgressBar progressBar;
    Button currentButton;
    Button refreshButton;
    TextView positiveDirectionText, reverseDirectionText;
    String selectedSectionId;

    String logTag = "UiKmptUrbanRodeRouteList";

    // Bumped for each route request; only the latest one applies its result.
    int routeRequestSerial;
    /**
     * True from the start of a fetch until the latest request's result is handled. A recreated
     * activity reads it from the retained one to decide whether to fetch again.
     */
    boolean routeLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring needs both saved state and the retained instance; with only one of them the
        // activity sets up as on a first start.
        boolean isRestored = savedInstanceState != null && getLastCustomNonConfigurationInstance() != null;
        // Starts in the state that the first case of onOptionsItemSelected handles, so the first
        // tap picks the positive direction.
        setMenuState(536870912);
        initState(savedInstanceState, isRestored);

    }

    /**
     * Hands this instance to the recreated activity. The new one copies its adapter items, road
     * and section index instead of fetching again, unless this one's fetch was still running.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    void reloadRoutes() {
        initState(null, false);
    }

    /**
     * The list is restored or built first, so the adapter exists before the fetch, the title and
     * the direction labels. reloadRoutes runs the same steps as a fresh start for a new
     * routeListId.
     */
    void initState(Bundle savedInstanceState, boolean isRestored) {
        restoreFromInstance(savedInstanceState, isRestored);

        setupSection(isRestored);

        loadRouteListAsync(isRestored);

        updateTitleAndReload();

        applyStoredDirection();
    }

    @Override
    public void setListeners() {
        this.currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects and scrolls to the section nearest the last known location, or to index
                // 0 when there is no location or no section index yet.
                int index = getCurrentSectionIndex();
                selectRouteInList(index);
                scrollToRoute(index);
            }
        });

        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkNetworkAndToast returns true when offline, after showing the toast.
                if (checkNetworkAndToast()) return;

                loadRouteListAsync(false);
            }
        });

    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;

        // The keys match the extras createIntent writes; selectedSectionId may stay null.
        routeListId = savedInstanceState.getInt("kmptRouteListId");
        selectedRoad = savedInstanceState.getParcelable("kmptSelectedRoad");
        selectedSectionId = savedInstanceState.getString("kmptSelectedSectionId", null);
    }

    @Override
    public String getGaPageName() {
        return getString(R.string.ga_page_kmpt_list);
    }

    JunctionListAdapter.ActionListener adapterListener = new JunctionListAdapter.ActionListener() {

        @Override
        public void onIconClick(OtherRoadInfo otherRoadInfo) {
            if (checkNetworkAndToast()) return;

            try {

                String name = otherRoadInfo.getRoadName();
                String roadNum = otherRoadInfo.getRoadNum();

                DebugLog.logDebug(logTag, "showCameraButton name:" + name);
                DebugLog.logDebug(logTag, "showCameraButton roadNum:" + roadNum);

                // Switches to the tapped road. Its section id is kept so the list scrolls there
                // after the fetch. Clearing sectionIndex makes location lookups return 0 until the
                // new result builds one.
                routeListId = otherRoadInfo.getRoadId();
                selectedRoad = new IconTextItem(name, roadNum, routeListId);

                selectedSectionId = otherRoadInfo.getSectionId();

                routeAdapter.clearSelection();
                routeViewSwitcher.selectPosition(0);
                sectionIndex = null;

                UiKmptUrbanRoadRouteList.this.reloadRoutes();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCameraClick(int index) {
            if (checkNetworkAndToast()) return;

            // Passes the camera index with type 1 to the viewer.
            Intent intent = UiKmptCameraViewer.createIntentWithType(
                    UiKmptUrbanRoadRouteList.this,
                    index,
                    1
            );
            startActivity(intent);

        }
    };

    private void applyStoredDirection() {
        boolean hasStoredRoad = hasStoredRoad();
        updateDirectionLabels(hasStoredRoad);
    }

    private boolean hasStoredRoad() {
        // Reads the cached city road JSON and checks whether routeListId is enabled among its
        // routes. The answer picks both the label strings and the menu states used.
        String roadInfoJson = NaviSettings.KmptCache.getKmptCityRoadInfo(UiKmptUrbanRoadRouteList.this);
        RoadInfoResponse responseInfo = new RoadInfoResponse(roadInfoJson);
        if (responseInfo == null) return false;

        return RoadInfoResponse.isRouteEnabled(responseInfo.getRoutes(), routeListId);
    }

    void updateDirectionLabels(boolean hasStoredRoad) {
        if (hasStoredRoad) {
            positiveDirectionText.setText(R.string.acton_bar_item_kmpt_positive_way);
            reverseDirectionText.setText(R.string.acton_bar_item_kmpt_reverse_way);
        } else {
            positiveDirectionText.setText(R.string.acton_bar_item_kmpt_positive_way2);
            reverseDirectionText.setText(R.string.acton_bar_item_kmpt_reverse_way2);
        }
    }

    private void setupSection(boolean isRestored) {
        if (isRestored) return;

        // A route key saved by an earlier fetch for this road is parsed into nodes. Otherwise the
        // generic default nodes show until the fetch returns.
        String indexPath = getStoredSection();
        ArrayList<RouteNode> defaultRoutes;
        if (indexPath != null) {
            defaultRoutes = RouteNodeManager.parseRoutes(indexPath).getRouteList();
        } else {
            defaultRoutes = RouteNodeManager.getDefaultRoutes();
        }

        setRouteList(defaultRoutes);
    }

    String getStoredSection() {
        return NaviSettings.KmptCache.getKmptUrbanRoadListId(this, routeListId);
    }

    private JunctionListAdapter.DisplayModeChecker createDirectionChecker() {
        return new JunctionListAdapter.DisplayModeChecker() {

            @Override
            public boolean check() {
                return UiKmptUrbanRoadRouteList.this.isPortrait();
            }
        };
    }

    public void restoreFromInstance(Bundle savedInstanceState, boolean isRestored) {
        if (!isRestored) return;

        // The retained object is the previous activity, returned by
        // onRetainCustomNonConfigurationInstance. Its adapter exists because its own initState set
        // a list on both paths.
        UiKmptUrbanRoadRouteList activity = (UiKmptUrbanRoadRouteList) getLastCustomNonConfigurationInstance();

        ArrayList<RouteNode> cachedList = activity.routeAdapter.getItems();
        selectedRoad = activity.selectedRoad;
        sectionIndex = activity.sectionIndex;

        setRouteList(cachedList);

        // The old request belongs to the old instance and would write its result there, so a new
        // fetch is started here.
        if (activity.routeLoading) loadRouteListAsync(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        JunctionListAdapter adapter = (JunctionListAdapter) routeViewSwitcher.getAdapter();

        // Each tap cycles the shown direction: positive, reverse, then both ways
        switch (item.getItemId()) {
            // From 536870912 the mode becomes POSITIVE and the state moves to 536870913 when
            // hasStoredRoad is true, else 536870915. Either of those goes to REVERSE and then
            // 536870914 or 536870916. Both of those go to TWO_WAY and back to 536870912.
            case 536870912:
                adapter.setDisplayMode(JunctionListAdapter.DirectionMode.POSITIVE);
                if (hasStoredRoad()) {
                    setMenuState(536870913);
                } else {
                    setMenuState(536870915);
                }
                break;

            case 536870913:
            case 536870915:
                adapter.setDisplayMode(JunctionListAdapter.DirectionMode.REVERSE);
                if (hasStoredRoad()) {
                    setMenuState(536870914);
                } else {
                    setMenuState(536870916);
                }
                break;

            case 536870914:
            case 536870916:
                adapter.setDisplayMode(JunctionListAdapter.DirectionMode.TWO_WAY);
                setMenuState(536870912);
                break;
        }
        // Any other item id leaves the mode unchanged, but the list and menu are still refreshed
        // and the item is still reported as handled.
        adapter.notifyDataSetChanged();
        this.invalidateOptionsMenu();

        return true;
    }

    private void updateTitleAndReload() {
        if (selectedRoad == null) return;

        IconTextItem item = selectedRoad;
        setTitle(item.getTitle());

    }

    private int getCurrentSectionIndex() {
        // Returns 0 when no fetch has built a section index yet, or when there is no last known
        // location; otherwise the manager maps latitude and longitude to a list index.
        if (sectionIndex == null) return 0;

        Location location = LocationService.getLastKnownLocation(UiKmptUrbanRoadRouteList.this);

        if (location == null) return 0;

        double lat = location.getLatitude();
        double lon = location.getLongitude();

        return sectionIndex.getIndexByLocation(lat, lon);
    }

    private void selectRouteInList(int index) {
        if (routeViewSwitcher == null) return;

        ((JunctionListAdapter) routeViewSwitcher.getAdapter()).setSelectedIndex(index);
        ((JunctionListAdapter) routeViewSwitcher.getAdapter()).notifyDataSetChanged();
    }

    private void scrollToRoute(int index) {
        routeViewSwitcher.selectPosition(index);
    }

    @Override
    public void initViews() {
        super.initViews();
        this.routeViewSwitcher = new ListViewWrapper();
        // The wrapper receives both the vertical and the horizontal list view; adapter, selection
        // and scroll calls go through it rather than through either view directly.
        this.routeViewSwitcher.setView(findViewById(R.id.listView));
        this.routeViewSwitcher.setView(findViewById(R.id.horizontal_listView));
        this.positiveDirectionText = (TextView) findViewById(R.id.text_route_direction_positive);
        this.reverseDirectionText = (TextView) findViewById(R.id.text_route_direction_reverse);
        this.currentButton = (Button) findViewById(R.id.btnCurrent);
        this.refreshButton = (Button) findViewById(R.id.btnRefresh);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    private void loadRouteListAsync(boolean isRestored) {
        // A restored activity keeps the copied list. restoreFromInstance fetches again only when
        // the old request was still running.
        if (isRestored) return;

        // A new serial makes any earlier pending request stale. For example, a refresh tap during
        // request 1 takes serial 2, so request 1's result is dropped in handleRouteResult.
        final int requestSerial = ++routeRequestSerial;
        routeLoading = true;
        new AsyncTask() {

            @Override
            protected RoadResponse doInBackground(Object... params) {
                return fetchRouteData(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleRouteResult((RoadResponse) o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgressBarIndeterminate(true);
                setProgressBarIndeterminateVisibility(true);
            }

            protected RoadResponse fetchRouteData(Object... params) {
                // A routeListId of -1 skips the request and returns null, which makes the handler
                // show the request-failed toast.
                if (routeListId == -1) return null;

                RoadRequest request = new RoadRequest(routeListId);
                RoadResponse result = WebAgent.KmptApi.getKmptNodeByRoadIdCity(
                        UiKmptUrbanRoadRouteList.this
                                .getApplicationContext(), request);
                // Both direction lists are needed; a missing one is treated like a failed request.
                if (result == null || result.getFirstNodes() == null || result.getSecondNodes() == null)
                    return null;

                DebugLog.logDebug(logTag, "01.getPositiveRouteList:" + result.getFirstNodes().size());
                DebugLog.logDebug(logTag, "02.getReverseRouteList:" + result.getSecondNodes().size());

                if (!result.getFirstNodes().isEmpty())
                    DebugLog.logDebug(logTag, "01.getPositiveRouteList:" + result.getFirstNodes().get(0).getName());
                if (!result.getSecondNodes().isEmpty())
                    DebugLog.logDebug(logTag, "02.getReverseRouteList:" + result.getSecondNodes().get(0).getName());

                return result;
            }

            protected void handleRouteResult(RoadResponse result) {
                // Stale results return before touching routeLoading or the progress indicator, so
                // a newer request's spinner stays on.
                if (requestSerial != routeRequestSerial) return;
                routeLoading = false;
                super.onPostExecute(result);
                setProgressBarIndeterminate(false);
                setProgressBarIndeterminateVisibility(false);

                // On failure the list shown before, whether defaults, a stored section or copied
                // items, stays as it is.
                if (result == null) {
                    showRequestFailed();
                    return;
                }

                sectionIndex = new UrbanRoadNodeManager(result);

                String routeKey = result.getRouteKey();
                // The saved key lets the next setupSection for this road show these sections
                // before its own fetch finishes.
                saveSection(routeKey);

                ArrayList<RouteNode> defaultRoutes = sectionIndex.getDefaultRoutes();
                setRouteList(defaultRoutes);

                // The selection follows the user's location, but scrolling goes to
                // selectedSectionId's position instead when one is set.
                int index = getCurrentSectionIndex();
                selectRouteInList(index);
                applyDirection(index);
            }

            void applyDirection(int index) {
                if (selectedSectionId == null) {
                    scrollToRoute(index);
                } else {
                    int position = sectionIndex.indexOf(selectedSectionId);
                    scrollToRoute(position);
                }
            }
        }.execute();
    }

    private void saveSection(String routeKey) {
        NaviSettings.KmptCache.setKmptUrbanRoadListId(this, routeListId, routeKey);
    }

    void setRouteList(ArrayList<RouteNode> routeNodes) {

        // The adapter is reused after the first call, so it stays the one the wrapper holds and
        // the one a recreated instance copies its items from.
        if (routeAdapter == null) {
            routeAdapter = new JunctionListAdapter(this, selectedRoad, routeNodes, createDirectionChecker(), adapterListener);
            routeViewSwitcher.setAdapter(routeAdapter);

        } else {
            routeAdapter.setRouteSource(selectedRoad);
            routeAdapter.setItems(routeNodes);
            routeAdapter.notifyDataSetChanged();
        }
    }

    public static Intent createIntent(Context context, IconTextItem selectItem, int routeListId) {
        Intent intent = new Intent(context, UiKmptUrbanRoadRouteList.class);
        intent.putExtra("kmptSelectedRoad", selectItem);
        intent.putExtra("kmptRouteListId", routeListId);
        return intent;
    }

    public void showRequestFailed() {
        AppUtils.showToastResource(UiKmptUrbanRoadRouteList.this, R.string.web_request_fail);
    }

    public boolean checkNetworkAndToast() {
        // Returns true when there is no network, after showing the toast; callers stop on true.
        if (!AppUtils.checkNetwork(UiKmptUrbanRoadRouteList.this)) {
            AppUtils.showToastResource(UiKmptUrbanRoadRouteList.this, R.string.error_download_favorite);
            return true;
        }
        return false;
    }

    @Override
    protected boolean shouldRequestProgress() {
        return true;
    }
}
