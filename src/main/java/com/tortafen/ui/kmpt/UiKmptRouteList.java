/*
 * Lists the junctions of one road and keeps the list's state across recreation and road switches.
 * restoreOrLoad fills the list either from the retained previous instance or from nodes cached for
 * the route id, then fetches the road's nodes in the background. If a fetch result is the latest,
 * it builds a RouteNodeManager, caches the route key, and refreshes the shared adapter. It then
 * selects and scrolls to the section nearest the last known location, or to a saved section id.
 * The adapter's icon clicks switch to another road in place through reload, and its camera clicks
 * open UiKmptCameraViewer. The menu steps the adapter through its direction modes, and the labels
 * and menu values depend on whether the road is enabled in the cached road info.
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

import com.tortafen.json.WebAgent;
import com.tortafen.naviking.std.R;
import com.tortafen.request2.RoadRequest;
import com.tortafen.response.road.IconTextItem;
import com.tortafen.response.road.OtherRoadInfo;
import com.tortafen.response.road.RoadInfoResponse;
import com.tortafen.response.road.RoadResponse;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.widget.ListViewWrapper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.route.RouteNode;
import com.tortafen.utility.route.RouteNodeManager;
import com.tortafen.widget.JunctionListAdapter;

import java.util.ArrayList;

/**
 * Junction list of one road, shown as positive, reverse or two-way through the menu. On recreation
 * it takes its data from the retained previous instance instead of refetching, unless that
 * instance's fetch was still running.
 */
public class UiKmptRouteList extends BaseActivity {

    /**
     * Road id used for the node request and for the per-road cache entry. A value of -1 makes the
     * fetch fail without sending a request.
     */
    int routeListId;

    /**
     * Created once per instance by setupAdapter and reused after that; the next instance also
     * reads it on recreation.
     */
    JunctionListAdapter routeAdapter;
    /**
     * Built from the latest response. While it is null, the current-location button selects
     * position 0.
     */
    RouteNodeManager sectionLocator;
    /**
     * Section to scroll to after a load; null means scroll to the section nearest the device.
     */
    String selectedSectionId;

    TextView positiveLabel, reverseLabel;
    IconTextItem selectedRoad;
    Button currentButton, refreshButton;
    ProgressBar progressBar;

    ListViewWrapper tabSwitcher;

    String tag = "UiKmptRouteList";

    // Bumped for each route request; only the latest one applies its result.
    int routeRequestSerial;
    /**
     * True from the start of a fetch until the latest fetch's result arrives. The next instance
     * reads it to decide whether to fetch again.
     */
    boolean routeLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state with a retained previous activity means recreation. After process death
        // nothing is retained, so the screen starts fresh.
        boolean isRecreated = (savedInstanceState != null && getLastCustomNonConfigurationInstance() != null);

        // menu modes cycle positive -> reverse -> two-way
        setMenuMode(536870912);
        
        restoreOrLoad(savedInstanceState, isRecreated);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
	public void onPause() {
        super.onPause();
    }

    /**
     * Treated as a fresh start: rebuilds the list from the cache for the current routeListId and
     * fetches it.
     */
    void reload() {
        restoreOrLoad(null, false);
    }

    void restoreOrLoad(Bundle savedInstanceState, boolean isRecreated) {
        // Exactly one of the first two steps fills the adapter. The retained instance is used on
        // recreation, the cache on a fresh start. Only a fresh start fetches, or a recreation while
        // the old fetch was still running.
        restoreNonConfig(savedInstanceState, isRecreated);
        selectSavedSection(isRecreated);
        loadRouteData(isRecreated);
        updateTitle();
        applyFavoriteState();
    }
    
    @Override
    public void setListeners() {
        currentButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Moves the highlight and the scroll to the section holding the last known
                // location, or to 0 when there is none.
                int index = getCurrentSectionIndex();
                selectPosition(index);
                scrollToPosition(index);
            }
        });
        
        refreshButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        // checkNetwork returns true when offline, after showing its toast.
		        if (checkNetwork()) return;
		        
		        loadRouteData(false);
			}
		});
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;

        // Missing keys leave routeListId at 0, selectedRoad null and selectedSectionId null.
        routeListId = savedInstanceState.getInt("kmptRouteListId");
        selectedRoad = (IconTextItem) savedInstanceState.getParcelable("kmptSelectedRoad");
        selectedSectionId = savedInstanceState.getString("kmptSelectedSectionId", null);
    }

    @Override
	public String getGaPageName() {
	    return getString(R.string.ga_page_kmpt_list);
	}


	private void applyFavoriteState() {
        updateDirectionLabels(isFavorite());
    }

    private boolean isFavorite() {
        // Parses the cached road info on every call and checks whether routeListId is enabled
        // among its routes.
        String jsonSource = NaviSettings.KmptCache.getKmptRoadInfo(this);
        RoadInfoResponse kmptRoadInfo = new RoadInfoResponse(jsonSource);

        if(kmptRoadInfo == null)
            return false;

        return RoadInfoResponse.isRouteEnabled(kmptRoadInfo.getRoutes(), routeListId);
    }

    void updateDirectionLabels(boolean isFavorite) {

        if(isFavorite) {
            positiveLabel.setText(R.string.acton_bar_item_kmpt_positive_way);
            reverseLabel.setText(R.string.acton_bar_item_kmpt_reverse_way);
        } else {
            positiveLabel.setText(R.string.acton_bar_item_kmpt_positive_way2);
            reverseLabel.setText(R.string.acton_bar_item_kmpt_reverse_way2);
        }
    }

    private void selectSavedSection(boolean isRecreated) {
        // Fresh starts only. Nodes cached for this road are parsed, or default nodes are used when
        // nothing is cached, so the list exists before the fetch ends.
        if (isRecreated) return;

        String savedJson = loadSavedSectionId();

        ArrayList<RouteNode> routeNodes = savedJson == null ?
                RouteNodeManager.defaultRouteNodes() :
                RouteNodeManager.parse(savedJson)
                        .getRouteNodes();

        setupAdapter(routeNodes);
    }

    String loadSavedSectionId() {
        return NaviSettings.KmptCache.getKmptRouteListId(this, routeListId);
    }

    private JunctionListAdapter.DisplayModeChecker createLocationCheck() {
        // The adapter calls check when it needs the layout, so the orientation is read at that
        // moment rather than when the adapter is made.
        return new JunctionListAdapter.DisplayModeChecker() {
            @Override
            public boolean check() {
                return isPortrait();
            }
        };
    }

    public void restoreNonConfig(Bundle savedInstanceState, boolean isRecreated) {
        if (!isRecreated) return;

        // Only reached when isRecreated is true, which requires a retained instance, so prev is
        // not null here.
        UiKmptRouteList prev = (UiKmptRouteList) getLastCustomNonConfigurationInstance();
        ArrayList<RouteNode> items = prev.routeAdapter.getItems();

        selectedRoad = prev.selectedRoad;
        sectionLocator = prev.sectionLocator;

        setupAdapter(items);

        // The old fetch's task holds the old instance, so its result would only update that
        // instance. A fetch still running there is therefore started again for this one.
        if (prev.routeLoading) loadRouteData(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        JunctionListAdapter adapter = (JunctionListAdapter) tabSwitcher.getAdapter();

        // Each step's next value depends on isFavorite. For a favorite road, the first value shows
        // POSITIVE and moves to 536870913, that shows REVERSE and moves to 536870914, and that
        // shows TWO_WAY and moves back to 536870912.
        switch (item.getItemId()) {
            case 536870912 : 
            	adapter.setDisplayMode(JunctionListAdapter.DirectionMode.POSITIVE);
            	if(isFavorite())
            		setMenuMode(536870913);
            	else
            		setMenuMode(536870915);
        		break;
            case 536870913 :
            case 536870915 :
            	adapter.setDisplayMode(JunctionListAdapter.DirectionMode.REVERSE);
            	if(isFavorite())
            		setMenuMode(536870914);
            	else
            		setMenuMode(536870916);
            	break;
            case 536870914 :
            case 536870916 :
            	adapter.setDisplayMode(JunctionListAdapter.DirectionMode.TWO_WAY);
            	setMenuMode(536870912);
            	break;
        }

        // Any item, including unmatched ones, redraws the list and rebuilds the options menu so it
        // reflects the new mode.
        adapter.notifyDataSetChanged();

        invalidateOptionsMenu();
        return true;
    }
    
    private void updateTitle() {
        // With no selected road the title is left as it is.
        if (selectedRoad == null) return;

        setTitle(selectedRoad.getName());
    }

    private int getCurrentSectionIndex() {
        // Returns 0 when there is no locator yet or no known location.
        if (sectionLocator == null) return 0;

        Location location = LocationService.getLastKnownLocation(this);
        if (location == null) return 0;

        double lat = location.getLatitude();
        double lng = location.getLongitude();

        return sectionLocator.findSectionIndex(lat, lng);
    }
    
    private void selectPosition(int position){
    	if(tabSwitcher == null) return;
    	
    	((JunctionListAdapter) tabSwitcher.getAdapter()).setSelectedIndex(position);
    	
    	((JunctionListAdapter) tabSwitcher.getAdapter()).notifyDataSetChanged();
    }
    
    
    private void scrollToPosition(int index) {
    	tabSwitcher.selectPosition(index);
    }
    
    @Override
    public void bindViews() {
        super.bindViews();

        // Both list views go into one wrapper, and adapter, selection and scroll calls all go
        // through it.
        tabSwitcher = new ListViewWrapper();

        tabSwitcher.setView(findViewById(R.id.listView));
        tabSwitcher.setView(findViewById(R.id.horizontal_listView));

        positiveLabel = (TextView) findViewById(R.id.text_route_direction_positive);
        reverseLabel = (TextView) findViewById(R.id.text_route_direction_reverse);

        currentButton = (Button) findViewById(R.id.btnCurrent);
        refreshButton = (Button) findViewById(R.id.btnRefresh);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    private void loadRouteData(boolean isRecreated) {
        if (isRecreated) return;

        // Each task captures its own serial, so a reload or refresh while this task runs makes its
        // result stale.
        final int requestSerial = ++routeRequestSerial;
        routeLoading = true;
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchRoute(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult( (RoadResponse) o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgressBarIndeterminate(true);
                setProgressBarIndeterminateVisibility(true);
            }

            protected RoadResponse fetchRoute(Object... params) {
                // With -1 no request is sent, and the null result shows the failure toast.
                if (routeListId == -1) return null;

                RoadRequest request = new RoadRequest(routeListId);
                RoadResponse response = WebAgent.KmptApi.getKmptNodeByRoadId(getApplicationContext(), request);

                // a response without both node lists counts as a failure
                if(response == null || response.getFirstNodes() == null || response.getSecondNodes() == null) {
                        response = null;
                }

                return response;
            }

            protected void handleResult(RoadResponse response) {
                // Stale results return before routeLoading is cleared, so a newer fetch that is
                // still running keeps its flag and its progress indicator.
                if (requestSerial != routeRequestSerial) return;
                routeLoading = false;
                super.onPostExecute(response);
                setProgressBarIndeterminate(false);
                setProgressBarIndeterminateVisibility(false);

                if (response == null) {
                    showRequestFailed();
                    return;
                }

                // The locator is replaced before the list is refreshed, so location and section
                // lookups match the new nodes.
                sectionLocator = new RouteNodeManager(response);

                String sectionId = response.getRouteKey();
                // The route key is cached under this road's id, and selectSavedSection reads that
                // entry on the next fresh start.
                saveSection(sectionId);

                setupAdapter(sectionLocator.getRouteNodes());

                int currentSectionIndex = getCurrentSectionIndex();
                selectPosition(currentSectionIndex);

                // scroll the restored position if saved section exists
                restoreScroll(currentSectionIndex);
            }

            void restoreScroll(int currentSectionIndex) {
                if (selectedSectionId == null) {
                    scrollToPosition(currentSectionIndex);
                    return;
                }

                int savedIndex = sectionLocator.indexOfSection(selectedSectionId);
                scrollToPosition(savedIndex);
            }
        }.execute();
    }

    private void saveSection(String sectionId) {
        NaviSettings.KmptCache.setKmptRouteListId(this, routeListId, sectionId);
    }

    void setupAdapter(ArrayList<RouteNode> routes) {
        // The first call makes and attaches the adapter, and later calls swap the road and items
        // in that same adapter so the wrapper keeps it. A recreated instance starts with null here
        // and so builds a new adapter for its new views.
        if (routeAdapter == null) {
            routeAdapter = new JunctionListAdapter(this, selectedRoad, routes, createLocationCheck(), adapterListener);
            tabSwitcher.setAdapter(routeAdapter);
        } else {
            routeAdapter.setRouteSource(selectedRoad);
            routeAdapter.setItems(routes);
            routeAdapter.notifyDataSetChanged();
        }
    }

    JunctionListAdapter.ActionListener adapterListener = new JunctionListAdapter.ActionListener() {
        @Override
        public void onIconClick(OtherRoadInfo other) {

            if (checkNetwork()) return;
            
            try {
                String roadName = other.getRoadName();
                String roadId = other.getRoadNum();
                // These fields change before reload, so restoreOrLoad works on the new road: its
                // cache entry, title, favorite state and fetch.
                routeListId = other.getRoadId();
                selectedRoad = new IconTextItem(roadName, roadId, routeListId);
                selectedSectionId = other.getSectionId();
                routeAdapter.clearSelection();
                tabSwitcher.selectPosition(0);

                // restart
                sectionLocator = null;

                reload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCameraClick(int cameraId) {
            if (checkNetwork()) return;
            
            // The camera id is passed as the viewer's node id, and createIntent sets type 0.
            Intent i = UiKmptCameraViewer.createIntent(UiKmptRouteList.this, cameraId);
            startActivity(i);
        }
    };

    public static Intent createIntent(Context context, IconTextItem item, int routeListId) {
        Intent i = new Intent(context, UiKmptRouteList.class);
        i.putExtra("kmptSelectedRoad", item);
        i.putExtra("kmptRouteListId", routeListId);
        return i;
    }

    public void showRequestFailed() {
        AppUtils.showToastResource(this, R.string.web_request_fail);
    }

    public boolean checkNetwork() {
    	// Returns true when there is no network, after showing its toast; callers stop on true.
    	if (!AppUtils.checkNetwork(this)) {
            AppUtils.showToastResource(this, R.string.error_download_favorite);
            return true;
    	}else {
            return false;
    	}
    }

    @Override
    protected boolean shouldRequestProgress() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_kmpt_route_list;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The whole activity is retained, so the next instance's restoreNonConfig can read its
        // adapter items, road, locator and loading flag.
        return this;
    }
}
