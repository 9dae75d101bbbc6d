/*
 * Shows a grid of highway roads to pick from, first from cached or bundled road JSON and then from
 * a fresh request, and opens the route list for a tapped road. onViewCreated finds the views,
 * binds the click listener and starts loadRouteData. Its AsyncTask fills routeData in onPreExecute
 * and again when the request returns, and both paths go through setViewState and bindAdapter. The
 * item listener reads routeData, so taps do nothing until some road data is loaded. onDetach
 * cancels the running task.
 */
package com.tortafen.ui.kmpt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortafen.response.road.IconTextItem;
import com.tortafen.response.road.RoadInfoResponse;
import com.tortafen.json.WebAgent;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.info.UIBrowser;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.storage.AssetReader;
import com.tortafen.widget.GridViewWithHeaderAndFooter;
import com.tortafen.widget.IconTextAdapter;

import java.io.IOException;

public class UiKmptHighwayFragment extends Fragment {

    /**
     * Road list from the latest cache or network load. It stays null until onPreExecute or
     * handleRoadInfo sets it, which the item listener checks before using it.
     */
    RoadInfoResponse routeData;
    IconTextAdapter routeAdapter;
    String categoryName;
    GridHolder holder = new GridHolder();
    LinearLayout loadingGroup;
    LinearLayout hasKmptGroup;
    LinearLayout needNetworkGroup;
    /**
     * Kept so onDetach can cancel it. It stays null when loadRouteData stops early for lack of
     * network.
     */
    AsyncTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCategoryName();


    }

    private void initCategoryName() {
        categoryName = getActivity().getString(R.string.ga_category_kmpt_select_highway);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and returned as is; the cast below requires the layout's root
        // to be a LinearLayout.
        View v = inflater.inflate(R.layout.kmpt_main_highway, null);
        return (LinearLayout) v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: loadRouteData calls setViewState, which needs the group views found by
        // initViews. Those lookups use getView(), which is only non-null once onCreateView has
        // returned.
        initViews();
        bindListeners();
        loadRouteData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gets 6 columns and portrait 4; any other orientation value leaves the count
        // unchanged. holder.gridView must already have been set by initViews.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            holder.gridView.setNumColumns(6);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            holder.gridView.setNumColumns(4);
        }
    }

    class GridHolder {
        GridViewWithHeaderAndFooter gridView;
    }

    void initViews() {
        // The header layout is inflated without a parent only to take its news button out of it.
        // That button becomes the grid's header and opens the freeway news page in UIBrowser.
        View v = getActivity().getLayoutInflater().inflate(R.layout.inflate_freeway_news, null);

        RelativeLayout newsButton = (RelativeLayout) v.findViewById(R.id.freeway_news);
        newsButton.setOnClickListener(newsClickListener);

        holder.gridView = (GridViewWithHeaderAndFooter) getView().findViewById(R.id.gridView);
        holder.gridView.addHeaderView(newsButton);

        loadingGroup = (LinearLayout) getView().findViewById(R.id.groupViewLoading);
        hasKmptGroup = (LinearLayout) getView().findViewById(R.id.groupViewHasKmpt);
        needNetworkGroup = (LinearLayout) getView().findViewById(R.id.groupViewNeedNetwork);
    }

    void bindListeners() {
        holder.gridView.setOnItemClickListener(itemClickListener);
    }

    void bindAdapter() {
        routeAdapter = new IconTextAdapter(getActivity(), routeData.getRoads());
        holder.gridView.setAdapter(routeAdapter);
    }

    private void loadRouteData() {
        // Without a network the network-needed group (161) is shown and no task starts, so neither
        // the cached nor the bundled list is shown.
        boolean dataAvailable = AppUtils.checkNetwork(getActivity().getApplicationContext());
        if (!dataAvailable) {
            setViewState(161);
            return;
        }


        // Raw AsyncTask: doInBackground returns Object at runtime, so onPostExecute casts it back
        // to RoadInfoResponse before handing it on.
        loadTask = new AsyncTask() {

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
                // Cached JSON is used if present; the asset text read above is only the fallback
                // passed in.
                roadInfo = NaviSettings.KmptCache.getKmptRoadInfoOrDefault(getActivity(), roadInfo);
                if (roadInfo == null || roadInfo.isEmpty()) {
                    // With neither cached nor bundled data, the loading group (160) stays up until
                    // a result arrives.
                    setViewState(160);
                    return;
                }

                RoadInfoResponse responseInfo = new RoadInfoResponse(roadInfo);
                routeData = responseInfo;
                setViewState(162);

                bindAdapter();
            }

            protected RoadInfoResponse fetchRoadInfo(Object... params) {
                return WebAgent.KmptApi.getKmptRoad(getActivity());
            }

            protected void handleRoadInfo(RoadInfoResponse result) {
                super.onPostExecute(result);

                // A null result leaves whatever state onPreExecute set, for example 160 with no
                // data or 162 with the cached list.
                if (result == null) return;

                String json = result.getJsonSource();
                // The fragment may have been detached while the request ran. Without an activity,
                // the cache write and the adapter below can't run.
                if (getActivity() == null) return;

                // Any non-null result replaces the cache, so the next load's onPreExecute shows it
                // at once.
                NaviSettings.KmptCache.setKmptRoadInfo(getActivity(), json);
                routeData = result;

                setViewState(162);

                bindAdapter();
            }

            String readDefaultRoadInfo() {
                String roadInfo = null;
                try {
                    // A missing or unreadable asset yields null, which onPreExecute treats like an
                    // empty cache.
                    roadInfo = AssetReader.readAsset(getActivity(), "default_kmpt_road_info.json");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return roadInfo;
            }

        }.execute();
    }

    // 160: loading, 161: network needed, 162: road list shown; any other value hides all groups
    public void setViewState(int state) {
        // All three groups are hidden first, so at most one shows. The grid itself is only ever
        // made visible here, never hidden.
        loadingGroup.setVisibility(View.GONE);
        hasKmptGroup.setVisibility(View.GONE);
        needNetworkGroup.setVisibility(View.GONE);

        switch (state) {
            case 160:
                loadingGroup.setVisibility(View.VISIBLE);
                break;

            case 161:
                needNetworkGroup.setVisibility(View.VISIBLE);
                break;

            case 162:
                holder.gridView.setVisibility(View.VISIBLE);
                hasKmptGroup.setVisibility(View.VISIBLE);
                break;

        }
    }

    View.OnClickListener newsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = UIBrowser.newIntent(getActivity(), getActivity().getString(R.string.ui_navi_menu_kmpt), getActivity().getString(R.string.info_kmpt_freeway_url));
            getActivity().startActivity(intent);
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (routeData == null) return;

            // Opening a route list needs the network, so an offline tap shows a toast and stops.
            if (!AppUtils.checkNetwork((Context) getActivity())) {
                AppUtils.showToastResource(getActivity(), R.string.error_download_favorite);
                return;
            }

            try {
                // A position at or beyond the size of the road list is ignored rather than read.
                if (routeData != null && routeData.getRoads() != null && routeData.getRoads().size() > arg2) {

                    IconTextItem item = routeData.getRoads().get(arg2);

                    int routeListId = item.getRouteListId();
                    openRouteList(item, routeListId);
                }

            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    };

    void openRouteList(IconTextItem item, int llid) {
        Intent intent = UiKmptRouteList.createIntent(getActivity(), item, llid);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // cancel(true) interrupts the background request and keeps onPostExecute from running
        // afterwards, so no result reaches the detached fragment.
        if (loadTask != null) loadTask.cancel(true);
    }
}
