/*
 * Shows suggested trip plans in a grid, one column in portrait and two in landscape, with separate
 * layouts for the no-trip and need-network cases. When the view is created it checks the network.
 * Offline, or online with no usable stored plan ids, it builds the grid straight from locally
 * stored plans. Otherwise it fetches details for known suggested plan ids, or the whole suggested
 * list from the server, and a LifecycleListener drives a progress dialog and shows the result.
 * Only stored plans with plan JSON are listed, and tapping a card logs an analytics event and
 * opens the plan preview.
 */
package com.tortafen.ui.trip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tortafen.model.PlanSummary;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.LifecycleListener;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.TripManager;

import java.util.ArrayList;
import java.util.Arrays;

public class TripSuggestFragment extends Fragment
{
    /**
     * These values go to showState to pick which of the three layouts is visible.
     */
    final int STATE_NO_TRIP = 140;
    final int STATE_SUGGEST_LIST = 141;
    final int STATE_NO_NETWORK = 143;

    RecyclerView recyclerView;

    /**
     * Analytics category label, read in onCreate and used when a card is tapped.
     */
    String category;
    LifecycleListener downloadListener;
    ProgressDialog progressDialog;

    /**
     * Filtered plans shown in the grid; replaced on each showTripsOrEmpty call and indexed by each
     * card's position tag.
     */
    ArrayList<PlanSummary> trips;

    LinearLayout noTripLayout;
    LinearLayout hasTripLayout;
    LinearLayout needNetworkLayout;

    SuggestTripAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initCategory();
    }

    private void initCategory()
    {
        category = getActivity().getString(R.string.ga_category_suggest_trip);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated with no parent, so layout attributes on its root element are not
        // applied.
        return (LinearLayout) inflater.inflate(R.layout.trip_main_suggest, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before loadTrips, because both the offline path and the listener
        // callbacks call showState on them.
        bindViews();
        initPlaceholder();
        loadTrips();

        // This only resizes when loadTrips already built the adapter synchronously; otherwise
        // setupRecycler calls it once the list is ready.
        updateGridSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Column count follows orientation; any other orientation value keeps the current layout
        // manager.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        }

        updateGridSize();
    }

    void updateGridSize()
    {
        if (adapter != null)
        {
            // The full display width is used, halved in landscape so each item fills one of the
            // two columns.
            int screenWidth = AppUtils.getRealDisplaySize(getActivity()).x;

            // landscape shows two columns, so each item gets half the width
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                screenWidth = screenWidth / 2;

            int w = screenWidth;
            // Height keeps the width scaled by MAX_ROUTE_COUNT / PAGE_SIZE, computed in float so
            // the ratio is not cut off by integer division before the multiply. For example, a
            // 1080-pixel landscape display gives w = 540, and h is 540 times that ratio, truncated
            // to an int.
            int h = (int) ((float) w * TripManager.MAX_ROUTE_COUNT / TripManager.PAGE_SIZE);
            adapter.setItemSize(w, h);
            // Rebinding is needed because bindImage reads itemWidth and itemHeight during
            // onBindViewHolder.
            adapter.notifyDataSetChanged();
        }
    }

    void bindViews()
    {
        // Uses getView(), so this works only after onCreateView has returned the layout.
        recyclerView = (RecyclerView) getView().findViewById(R.id.gridView);
        noTripLayout = (LinearLayout) getView().findViewById(R.id.groupViewNoTrip);
        hasTripLayout = (LinearLayout) getView().findViewById(R.id.groupViewHasTrip);
        needNetworkLayout = (LinearLayout) getView().findViewById(R.id.groupViewNeedNetwork);
    }

    void initPlaceholder()
    {

    }

    void setupRecycler()
    {
        // A new adapter is built each time the list is shown, holding the same list object as the
        // trips field.
        adapter = new SuggestTripAdapter(trips);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        }

        recyclerView.setAdapter(adapter);

        updateGridSize();
    }

    void loadTrips()
    {
        // Online, the listener is created first, because both fetch calls report through it.
        if (AppUtils.checkNetwork(getActivity().getApplicationContext()))
        {
            createDownloadListener();

            // Once the server suggest list has been fetched, only plan details for the stored
            // type-1 ids are requested; before that, the whole suggested list is fetched.
            if (NaviSettings.TripPlanState.isTripHasGetServerSuggestList(getActivity()))
            {
                String[] planIds = TripManager.PlanIdList.getPlanIdsByType(getActivity(), 1);

                // No ids, an empty first id, or an array that prints as [] counts as nothing to
                // fetch, and the stored plans are shown instead.
                if(planIds.length <= 0 || planIds[0].equals("") || Arrays.toString(planIds).equals("[]"))
                    showTripsOrEmpty();
                else
                    TripManager.TripSyncTasks.fetchPlanDetails(getActivity().getApplicationContext(), planIds, downloadListener);
            } else
                TripManager.TripSyncTasks.fetchSuggestedPlans(
                        getActivity().getApplicationContext(), downloadListener, true);
        } else
        {
            // offline: show locally stored trips only
            showTripsOrEmpty();
        }
    }

    void createDownloadListener()
    {
        // onStart shows a progress dialog, onPause shows the loaded plans and onStop shows the
        // need-network layout; the dialog is created once and reused on later starts.
        downloadListener = new LifecycleListener() {
            @Override
            public void onStart()
            {
                if (progressDialog == null)
                {
                    progressDialog = AppUtils.createCancellableProgressDialog(getActivity(), R.string.trip_downloading, R.string.ui_dialog_body_msg_wait, null);
                    // Made non-cancellable after creation, so the user cannot back out of the
                    // download.
                    progressDialog.setCancelable(false);
                }

                if (!progressDialog.isShowing())
                {
                    progressDialog.show();
                    progressDialog.setIndeterminate(false);
                }

            }

            @Override
            public void onPause()
            {
                // HACK: check if activity is available
                if (getActivity() == null)
                {
                    if (progressDialog.isShowing())
                    progressDialog.dismiss();
                    return;
                }

                // Clears the stored redownload plan id before showing the refreshed list.
                NaviSettings.TripPlanState.setTripSuggestRedownloadPlanId(getActivity(), "");
                showTripsOrEmpty();

                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onStop()
            {
                // Unlike onPause, this shows the need-network layout rather than loading stored
                // plans.
                showState(STATE_NO_NETWORK);

                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        };
    }

    void showTripsOrEmpty()
    {
        trips = loadValidTrips();

        // A null or empty result shows the need-network layout, not the no-trip one, and leaves
        // the grid as it was.
        if (trips == null || trips.size() <= 0)
        {
            showState(STATE_NO_NETWORK);
            return;
        }

        showState(STATE_SUGGEST_LIST);
        // The grid is rebuilt with a new adapter for the freshly loaded list.
        setupRecycler();
    }

    ArrayList<PlanSummary> loadValidTrips()
    {
        // Plans whose details were never downloaded have null or empty plan JSON and are skipped,
        // so positions in trips match the cards shown.
        ArrayList<PlanSummary> allTrips = TripManager.TripDataStore.loadSuggestedPlans(getActivity());
        ArrayList<PlanSummary> validTrips = new ArrayList<PlanSummary>();

        // A null from the store becomes an empty list, which showTripsOrEmpty treats as no trips.
        if (allTrips == null)
            return validTrips;

        for (PlanSummary trip : allTrips)
        {
            if (trip.planJson == null || trip.planJson.equals("")) // suppress detail not retrieved
                continue;
            validTrips.add(trip);
        }

        return validTrips;
    }

    /**
     * One listener is shared by all cards; the position tag set in onBindViewHolder selects the
     * plan.
     */
    View.OnClickListener tripClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int pos = (Integer) v.getTag();

            String name = trips.get(pos).name;

            ((BaseActivity)getActivity()).trackEvent(category, R.string.ga60_action_trip_click_trip, name);

            String planId = trips.get(pos).planId;

            Intent intent = UITripPreview.createIntent(getActivity(), planId, 1);
            startActivity(intent);
        }
    };

    public void showState(int state)
    {
        // All three layouts are hidden first, so exactly one shows after a known state and none
        // after an unknown one.
        noTripLayout.setVisibility(View.GONE);
        hasTripLayout.setVisibility(View.GONE);
        needNetworkLayout.setVisibility(View.GONE);

        switch (state)
        {
            case STATE_NO_NETWORK:
                needNetworkLayout.setVisibility(View.VISIBLE);
                break;

            case STATE_SUGGEST_LIST:
                hasTripLayout.setVisibility(View.VISIBLE);
                break;

            case STATE_NO_TRIP:
                noTripLayout.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    class SuggestTripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        /**
         * The same list object as the fragment's trips field, so positions here and in
         * tripClickListener agree.
         */
        ArrayList<PlanSummary> trips;

        /**
         * Zero until setItemSize runs; bindImage does nothing while either size is zero.
         */
        public int itemWidth = 0;
        public int itemHeight = 0;

        public SuggestTripAdapter(ArrayList<PlanSummary> trips)
        {
            this.trips = trips;
        }

        public String getTitle(int position)
        {
            return trips.get(position).name;
        }

        public String getDayLabel(int position)
        {
            // The day count followed by a localized suffix string.
            return trips.get(position).planDays + getString(R.string.trip_space_before_day);
        }

        public String getUpdateTimeText(int position)
        {
            return FormatUtil.formatDate(trips.get(position).updateTimeUtcReal, true);
        }

        public boolean hasCoupon(int position)
        {
            return trips.get(position).haveCp;
        }

        public String getImageUrl(int position)
        {
            return trips.get(position).planImageUrl;
        }

        public void setItemSize(int width, int height)
        {
            itemWidth = width;
            itemHeight = height;
        }

        class TripViewHolder extends RecyclerView.ViewHolder
        {
            public TextView titleView;
            public TextView dayView;
            public TextView couponView;
            public TextView updateTimeView;
            public ImageView iconView;

            LinearLayout mainLayout;

            public TripViewHolder(View view)
            {
                super(view);
                mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
                titleView = (TextView) view.findViewById(R.id.trip_title);
                couponView = (TextView) view.findViewById(R.id.coupon);
                dayView = (TextView) view.findViewById(R.id.day);
                updateTimeView = (TextView) view.findViewById(R.id.update_time);
                iconView = (ImageView) view.findViewById(R.id.main_icon);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_trip_item, parent, false);
            return new TripViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            TripViewHolder vh = (TripViewHolder) holder;
            vh.titleView.setText(getTitle(position));
            vh.dayView.setText(getDayLabel(position));
            // INVISIBLE rather than GONE keeps the coupon label's space in the layout either way.
            vh.couponView.setVisibility(hasCoupon(position) ? View.VISIBLE : View.INVISIBLE);
            vh.updateTimeView.setText(getUpdateTimeText(position));
            // Rows are recycled, so a pending load is cancelled and the default icon is reset
            // before any image load. Otherwise a row could keep the previous trip's picture.
            Glide.with(getActivity()).clear(vh.iconView);
            vh.iconView.setImageResource(R.drawable.trip_default);
            vh.mainLayout.setOnClickListener(tripClickListener);
            // The position tag is read back by tripClickListener to find the tapped plan.
            vh.mainLayout.setTag(position);

            bindImage(holder, position);
        }

        @Override
        public int getItemCount()
        {
            return trips.size();
        }

        void bindImage(RecyclerView.ViewHolder holder, int position)
        {
            // Without a size, neither the card resize nor the image load happens, so the default
            // icon set in onBindViewHolder stays.
            if (itemWidth == 0 || itemHeight == 0)
                return;

            TripViewHolder vh = (TripViewHolder) holder;

            applyItemSize(vh.mainLayout);

            // An empty URL keeps the default icon; a real one is loaded at the item size through
            // the override option.
            if (!getImageUrl(position).isEmpty())
            {
                Glide.with(getActivity()).load(getImageUrl(position))
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .override(itemWidth, itemHeight))
                        .into(vh.iconView);
            }
        }

        private void applyItemSize(LinearLayout layout)
        {
            if (layout != null)
            {
                // Creates params when the layout has none, otherwise edits the existing ones in
                // place.
                if (layout.getLayoutParams() == null)
                {
                    layout.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
                } else
                {
                    layout.getLayoutParams().width = itemWidth;
                    layout.getLayoutParams().height = itemHeight;
                }
            }
        }

    }
}
