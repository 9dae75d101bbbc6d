/*
 * Shows roads as an icon grid and opens the junction list of the road tapped. loadRoutes first
 * fills the grid from cached road JSON, or from a bundled asset when nothing is cached, so the
 * grid has content while the web request runs. A successful response then replaces both the cache
 * and the grid. Tapping a road while the network is up starts UiKmptRouteList with the item, using
 * its index as the route list id.
 */
package com.tortafen.ui.kmpt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortafen.json.WebAgent;
import com.tortafen.naviking.std.R;
import com.tortafen.response.road.IconTextItem;
import com.tortafen.response.road.RoadInfoResponse;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.storage.AssetReader;
import com.tortafen.widget.IconTextAdapter;

import java.io.IOException;

public class UiKmptRouteActivity extends BaseActivity {

    /**
     * Last road list put into the grid; clicks are ignored while it is null.
     */
    RoadInfoResponse routes;

    GridView routeGrid;

    String tag = "UiKmptRouteActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPreExecute runs on this thread inside execute, so the cached grid is already in place
        // before the columns are set.
        loadRoutes();

        updateColumns();
    }

    void updateColumns() {
        // Four columns in portrait and six in landscape.
        if(isPortrait()) {
            routeGrid.setNumColumns(4);
        } else {
            routeGrid.setNumColumns(6);
        }
    }

    @Override
    public String getGaPageName() {
        return getString(R.string.ga_page_kmpt_select);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        routeGrid = (GridView) findViewById(R.id.gridView);
    }

    private void loadRoutes() {
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchRoads(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult( (RoadInfoResponse) o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // show the cached road info, or the bundled default, before the request returns
                final String jsonDefaultSource = readDefaultRoads();

                // readDefaultRoads gives null when the asset can't be read. A null or empty json
                // then leaves the grid empty until the request returns.
                String json = NaviSettings.KmptCache.getKmptRoadInfoOrDefault(getBaseContext(), jsonDefaultSource);

                if(json != null && !json.isEmpty()) {
                    routes = new RoadInfoResponse(json);
                    showRoutes(routes);
                }
            }

            protected RoadInfoResponse fetchRoads(Object... objects) {
                return WebAgent.KmptApi.getKmptRoad(UiKmptRouteActivity.this);
            }

            protected void handleResult(RoadInfoResponse response) {
                super.onPostExecute(response);

                // A null or unsuccessful response keeps what the cache already showed and leaves
                // the cache unchanged.
                if(response == null || !response.isSuccess()) return;

                String jsonSource = response.getJsonSource();
                // The raw JSON is cached so that the next opening shows this list at once.
                NaviSettings.KmptCache.setKmptRoadInfo(getBaseContext(), jsonSource);

                showRoutes(response);
            }

            // Reads the bundled road list; an IOException is printed and yields null.
            String readDefaultRoads() {
                String defaultJson = null;

                try {
                    defaultJson = AssetReader.readAsset(UiKmptRouteActivity.this, "default_kmpt_road_info.json");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return defaultJson;
            }
        }.execute();
    }

    void showRoutes(RoadInfoResponse roads) {
        routes = roads;
        IconTextAdapter adapter = new IconTextAdapter(UiKmptRouteActivity.this, routes.getRoads());
        routeGrid.setAdapter(adapter);
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        
    }

    @Override
    public void setListeners() {
        routeGrid.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(routes == null) return;
            
            // Without network the route list can't load, so a toast is shown instead of opening
            // it.
            if (!AppUtils.checkNetwork(UiKmptRouteActivity.this)) {
                AppUtils.showToastResource(UiKmptRouteActivity.this, R.string.error_download_favorite);
                return;
            }

            try {
            	IconTextAdapter adapter = (IconTextAdapter) routeGrid.getAdapter();
                IconTextItem item = (IconTextItem) adapter.getItem(position);
                // The item's index becomes the route list id that the next screen uses for its
                // node request and its cache entries.
                int routeListId = item.getIndex();
                openRouteList(item, routeListId);
    		} catch (ArrayIndexOutOfBoundsException e) {
    			e.printStackTrace();
    		}
        }
    };

    void openRouteList(IconTextItem item, int routeListId) {
        Intent i = UiKmptRouteList.createIntent(this, item, routeListId);
        startActivity(i);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_kmpt_route_selected;
    }
}
