/*
 * Shows the road grid in an activity and opens the route list for a tapped road. onCreate starts
 * loadRouteData, whose AsyncTask shows cached or bundled road JSON before the request. A
 * successful response then replaces that list and is also cached, and both paths go through
 * setRouteData. The column count follows the orientation at creation. The click listener reads the
 * item from whichever adapter is attached at tap time.
 */
package com.tortafen.ui.kmpt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortafen.response.road.IconTextItem;
import com.tortafen.response.road.RoadInfoResponse;
import com.tortafen.json.WebAgent;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.storage.AssetReader;
import com.tortafen.widget.IconTextAdapter;

import java.io.IOException;

public class UiKmptRouteSelectedActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.ui_kmpt_route_selected;
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls use gridView, so initViews must already have assigned it by this point.
        loadRouteData();
        updateColumnCount();
    }

    void updateColumnCount() {
        // 4 columns in portrait, 6 otherwise; the count is set only here, at creation.
        if (isPortrait()) {
            gridView.setNumColumns(4);
        } else {
            gridView.setNumColumns(6);
        }
    }

    @Override
    public String getGaPageName() {
        return getString(R.string.ga_page_kmpt_select);
    }

    String logTag = "UiKmptSelectedRoute";
    GridView gridView;
    RoadInfoResponse routeData;

    @Override
    public void initViews() {
        super.initViews();
        gridView = (GridView) findViewById(R.id.gridView);
    }

    private void loadRouteData() {
        new AsyncTask() {
            @Override
            protected RoadInfoResponse doInBackground(Object... params) {
                return fetchRoadInfo(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleRoadInfo((RoadInfoResponse) o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Show the cached road info, or the bundled default, until the request returns
                String roadInfo = readDefaultRoadInfo();
                // Cached JSON is used if present, otherwise the bundled asset text read above.
                roadInfo = NaviSettings.KmptCache.getKmptRoadInfoOrDefault(getBaseContext(), roadInfo);
                // With no cached or bundled data, the grid stays empty until a successful
                // response.
                if (roadInfo == null || roadInfo.isEmpty())
                    return;

                RoadInfoResponse responseInfo = new RoadInfoResponse(roadInfo);
                setRouteData(responseInfo);

            }

            protected RoadInfoResponse fetchRoadInfo(Object... params) {
                return WebAgent.KmptApi.getKmptRoad(UiKmptRouteSelectedActivity.this);
            }

            protected void handleRoadInfo(RoadInfoResponse result) {
                super.onPostExecute(result);

                // A missing or unsuccessful response leaves both the list shown earlier and the
                // cache unchanged.
                if (result == null || !result.isSuccess())
                    return;

                String json = result.getJsonSource();
                NaviSettings.KmptCache.setKmptRoadInfo(getBaseContext(), json);

                setRouteData(result);
            }

            String readDefaultRoadInfo() {
                String roadInfo = null;
                try {
                    roadInfo = AssetReader.readAsset(UiKmptRouteSelectedActivity.this, "default_kmpt_road_info.json");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return roadInfo;
            }

        }.execute();
    }

    /**
     * Called up to twice per load, once with cached data and once with the response. Each call
     * builds a new adapter over that data's road list.
     */
    void setRouteData(RoadInfoResponse data) {

        routeData = data;
        IconTextAdapter adapter = new IconTextAdapter(this, routeData.getRoads());
        gridView.setAdapter(adapter);
    }

    @Override
    public void setListeners() {
        gridView.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (routeData == null)
                return;

            if (!AppUtils.checkNetwork(UiKmptRouteSelectedActivity.this)) {
                AppUtils.showToastResource(UiKmptRouteSelectedActivity.this, R.string.error_download_favorite);
                return;
            }

            try {
                // The item comes from the attached adapter, not from routeData, so it matches what
                // the grid shows when tapped.
                IconTextAdapter arrayAdapter = (IconTextAdapter) gridView.getAdapter();
                final IconTextItem item = (IconTextItem) arrayAdapter.getItem(position);

                int routeListId = item.getRouteListId();
                openRouteList(item, routeListId);


            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    };

    void openRouteList(IconTextItem item, int llid) {

        Intent intent = UiKmptRouteList.createIntent(this, item, llid);
        startActivity(intent);
    }
}
