/*
 * Shows a grid of urban road items and opens a route list for the tapped one. onViewCreated finds
 * the views, attaches the click listener and then starts loadData. With a network, an AsyncTask
 * first fills the grid from stored JSON, with the bundled asset as fallback, and then replaces it
 * with freshly downloaded data, which it also stores for next time. Without a network, only the
 * needs-network group is shown. showState switches between the loading, data and needs-network
 * groups, and onDetach cancels the pending task.
 */
package com.tortafen.ui.kmpt;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.tortafen.json.WebAgent;
import com.tortafen.naviking.std.R;
import com.tortafen.response.road.IconTextItem;
import com.tortafen.response.road.RoadInfoResponse;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.storage.AssetReader;
import com.tortafen.widget.GridViewWithHeaderAndFooter;
import com.tortafen.widget.IconTextAltAdapter;

import java.io.IOException;

public class KmptUrbanRoadFragment extends Fragment
{
    class GridHolder
    {
        GridViewWithHeaderAndFooter gridView;
    }

    GridHolder gridHolder = new GridHolder();
    LinearLayout loadingView;
    LinearLayout hasDataView;
    LinearLayout needNetworkView;
    /**
     * Null until stored, bundled or downloaded JSON has been parsed. Both onPreExecute and
     * onPostExecute replace it, and the item listener ignores taps while it is null.
     */
    RoadInfoResponse roadInfo;
    IconTextAltAdapter adapter;
    String categoryName;
    /**
     * Kept so onDetach can cancel the download. It stays null when there was no network at load
     * time.
     */
    AsyncTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initCategory();
    }

    private void initCategory()
    {
        categoryName = getActivity().getString(R.string.ga_category_kmpt_select_urban_road);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent. The returned view becomes getView(), which findViews reads.
        return (LinearLayout) inflater.inflate(R.layout.kmpt_main_highway, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, because both the listener setup and loadData use gridView and
        // the three state groups.
        findViews();
        setItemClickListener();
        loadData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Landscape gets 6 columns and portrait gets 4. Any other orientation value keeps the
        // current column count.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            gridHolder.gridView.setNumColumns(6);
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            gridHolder.gridView.setNumColumns(4);
    }

    void findViews()
    {
        gridHolder.gridView = (GridViewWithHeaderAndFooter) getView().findViewById(R.id.gridView);
        loadingView = (LinearLayout) getView().findViewById(R.id.groupViewLoading);
        hasDataView = (LinearLayout) getView().findViewById(R.id.groupViewHasKmpt);
        needNetworkView = (LinearLayout) getView().findViewById(R.id.groupViewNeedNetwork);
    }

    void setItemClickListener()
    {
        gridHolder.gridView.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // 資料還沒準備好就return
            if (roadInfo == null) return;
            // Offline, a toast is shown and nothing opens, even though the grid may be showing
            // cached roads.
            if (!AppUtils.checkNetwork(getActivity()))
            {
                AppUtils.showToastResource(getActivity(), R.string.error_download_favorite);
                return;
            }

            try
            {

                // Guards the index. For example, with 5 roads a tap at position 5 fails size() >
                // position, so nothing opens.
                if (roadInfo != null && roadInfo.getRoads() != null
                        && roadInfo.getRoads().size() > position)
                {
                    IconTextItem itemData = roadInfo.getRoads().get(position);
                    // The list id is read from the tapped item and passed to openRouteList along
                    // with the item itself.
                    int listId = itemData.getListId();
                    openRouteList(itemData, listId);
                }
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener freewayClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getActivity().getString(R.string.info_kmpt_freeway_url)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
    };

    void setupAdapter()
    {
        // Builds a new adapter over the current roads on every call. It runs once for cached data
        // and again after the download, so the fresh list replaces the cached one.
        adapter = new IconTextAltAdapter(getActivity(), roadInfo.getRoads());
        gridHolder.gridView.setAdapter(adapter);
    }

    private void loadData()
    {
        // The check uses the application context.
        if (AppUtils.checkNetwork(getActivity().getApplicationContext()))
        {
            // Runs only with a network. Offline, neither cached nor bundled data is shown, and the
            // fragment goes straight to showState(161).
            loadTask = new AsyncTask<Void, Void, RoadInfoResponse>()
            {
                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                    // onPreExecute runs on the UI thread before doInBackground, so stored or
                    // bundled JSON fills the grid before the download starts. readDefaultAsset
                    // yields null if the asset cannot be read.
                    String defVal = readDefaultAsset();
                    String cached = NaviSettings.KmptCache.getKmptCityRoadInfoOrDefault(getActivity(), defVal);

                    // If there is no usable string, the loading group stays up until onPostExecute
                    // shows the data.
                    if (cached != null && !cached.isEmpty())
                    {
                        RoadInfoResponse joCached = new RoadInfoResponse(cached);

                        roadInfo = joCached;
                        showState(162);
                        setupAdapter();
                    }
                    else
                        showState(160);
                }

                @Override
                protected RoadInfoResponse doInBackground(Void... voids)
                {
                    // Runs off the UI thread. Its result is handed to onPostExecute.
                    return WebAgent.KmptApi.getKmptRoadCity(getActivity());
                }

                @Override
                protected void onPostExecute(RoadInfoResponse result)
                {
                    super.onPostExecute(result);
                    String jsonSource = result.getJsonSource();

                    // After the fragment detaches, getActivity() returns null. The method then
                    // returns before caching anything or touching the views.
                    if (getActivity() == null)
                    {
                        return;
                    }

                    // The raw JSON is stored so the next loadData can show it at once in
                    // onPreExecute.
                    NaviSettings.KmptCache.setKmptCityRoadInfo(getActivity(), jsonSource);
                    roadInfo = result;
                    setupAdapter();
                    showState(162);
                }

                String readDefaultAsset()
                {
                    String defKmpt = null;

                    try
                    {
                        defKmpt = AssetReader.readAsset(getActivity(), "default_kmpt_city_road_info.json");
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    return defKmpt;
                }
            }.execute();
        }
        else
        {
            // 161 shows the needs-network group
            showState(161);
        }
    }

    /**
     * 調整UI顯示狀態
     */
    public void showState(int state)
    {
        // All three groups are hidden first, so at most one ends up visible. A code other than
        // 160, 161 or 162 leaves all of them hidden.
        loadingView.setVisibility(View.GONE);
        hasDataView.setVisibility(View.GONE);
        needNetworkView.setVisibility(View.GONE);

        switch (state)
        {
            case 160: // loading
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 161: // needs network
                needNetworkView.setVisibility(View.VISIBLE);
                break;
            case 162: // data ready
                // The data state also forces the grid itself visible, not just its container
                // group.
                gridHolder.gridView.setVisibility(View.VISIBLE);
                hasDataView.setVisibility(View.VISIBLE);
                break;
        }
    }


    void openRouteList(IconTextItem road, int listId)
    {
        Intent intent = UiKmptUrbanRoadRouteList.createIntent(getActivity(), road, listId);
        startActivity(intent);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        if (loadTask != null)
        {
            // cancel(true) may interrupt the background fetch. A cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so roadInfo and the stored JSON are not
            // updated after this point.
            loadTask.cancel(true);
        }
    }
}
