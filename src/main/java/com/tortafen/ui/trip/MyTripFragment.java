/*
 * Shows the signed-in member's saved trips as a list of cards. Each card opens a trip preview, and
 * its shortcut icon opens a dialog listing that trip's points of interest by day, so one can be
 * passed to the navigation listener. On view creation it binds views and listeners, starts a
 * background sync when the user is a member and a network is available, and sizes thumbnails.
 * Every onResume reloads trips from local storage, drops those without a real update time, sorts
 * them newest first and picks which of four layouts is visible. The sync receives refreshCallback,
 * whose onPause reloads the list.
 */
package com.tortafen.ui.trip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortafen.model.PlanSummary;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.TargetPoint;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.ListItemAdapter;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.TripManager;
import com.tortafen.utility.LifecycleListener;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.adapter.ExpandableAdapterBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class MyTripFragment extends Fragment {

    /**
     * Shared by every card's shortcut icon; onBindViewHolder puts the trip's plan id on the icon
     * under tag_poi_name, and the dialog reads it back from there.
     */
    View.OnClickListener shortcutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPoiSelectDialog(v);
        }
    };

    /**
     * Lists the chosen trip's POIs grouped by day; picking one turns it into a TargetPoint for
     * poiSelectListener. The constructor order matters: findViews must run before setListeners and
     * loadPois, both of which use poiList.
     */
    class NaviDestinationDialog extends Dialog {
        public NaviDestinationDialog(Activity context, View anchor) {
            super(context);
            setContentView(R.layout.dialog_trip_select_poi_of_trip_to_navi);
            setCancelable(true);
            setTitle(R.string.alert_dia_titile_selete_navi_to_destination);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            findViews();
            setListeners();
            loadPois(context, anchor);
        }

        ExpandableListView poiList;
        /**
         * Maps the 0-based day index to a copy of that day's POIs; the adapter and the child-click
         * handler both index it by group position.
         */
        HashMap<Integer, ArrayList<PoiInfo>> poiMap;
        ArrayList<ArrayList<PoiInfo>> poiGroups;


        private void setListeners() {
            // Keeps at most one day open: expanding a group collapses every other index from 0 to
            // size-1. With three days, opening group 1 collapses groups 0 and 2.
            poiList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {

                    if (poiGroups == null || poiGroups.size() < 0) {
                        return;
                    }

                    int itemCount = poiGroups.size();
                    for (int i = 0; i < itemCount; i++) {
                        if (i != groupPosition) {
                            poiList.collapseGroup(i);
                        }
                    }
                }
            });

            poiList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    // Only acts when a listener came through the one-argument constructor;
                    // otherwise the click does nothing beyond the default handling.
                    if (poiSelectListener != null) {

                        if (getActivity() != null) {
                            // 從行程快速導航
                            ((BaseActivity) getActivity()).sendGaEventNoLabel(categoryName, R.string.ga612_action_trip_click_quick_navi);
                        }

                        // Group and child positions index poiMap directly, the same way the
                        // adapter reports its groups and children, so the picked entry is the row
                        // that was tapped.
                        PoiInfo poi = poiMap.get(groupPosition).get(childPosition);

                        // POI coordinates are scaled by one million, so dividing gives degrees;
                        // for example, 25033964 becomes about 25.03396.
                        float lat = (float) poi.lat / 1E6f;
                        float lon = (float) poi.lon / 1E6f;

                        TargetPoint tp = new TargetPoint(lat, lon, poi.poiName);
                        poiSelectListener.onPoiSelected(tp);

                    }

                    // Returning false leaves the click unconsumed, so ExpandableListView's default
                    // child-click handling still runs.
                    return false;
                }
            });

        }

        /**
         * Reads the plan id from the anchor, fetches the per-day POI groups, copies each day into
         * poiMap, installs the adapter and opens the first day. If TripManager returns null, no
         * adapter is set and the list stays empty.
         */
        private void loadPois(Activity context, View anchor) {
            // Requires the anchor to carry the tag_poi_name tag; calling toString on a null tag
            // throws NullPointerException.
            final String planId = anchor.getTag(R.id.tag_poi_name).toString();
            poiGroups = TripManager.getPoiGroups(context, planId);
            poiMap = new HashMap<>();
            if(null != poiGroups){
                for (int i = 0; i < poiGroups.size(); i++) {
                    ArrayList<PoiInfo> child = new ArrayList<>();
                    for (int j = 0; j < poiGroups.get(i).size(); j++) {
                        child.add(poiGroups.get(i).get(j));
                    }

                    poiMap.put(i, child);
                }
                // Passing poiGroups.size() as the group count matches the keys 0 to size-1 just
                // put in poiMap, so getChildrenCount finds an entry for every group.
                poiList.setAdapter(new MyTripFragment.TripPoiAdapter(getActivity(), poiGroups.size(), poiMap));
                if (poiGroups != null && poiGroups.size() > 0) {
                    // Expanding here also fires the expand listener, which collapses the other
                    // groups.
                    poiList.expandGroup(0);
                }
            }
        }

        public void findViews() {
            poiList = (ExpandableListView) findViewById(R.id.tripExpendableList);
        }
    }

    /**
     * Presents days as groups and POI names as children. The group count is fixed at construction,
     * and the children come from poiMap.
     */
    class TripPoiAdapter extends ExpandableAdapterBase {

        HashMap<Integer, ArrayList<PoiInfo>> poiMap;
        int groupCount;

        public TripPoiAdapter(Context context, int groupCount, HashMap<Integer, ArrayList<PoiInfo>> poiMap) {
            super(context);

            this.poiMap = poiMap;
            this.groupCount = groupCount;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            View view = convertView;

            if (convertView == null) {
                view = ListItemAdapter.inflateView(MyTripFragment.this.getActivity(), R.layout.expendlist_group_item);
            }
            TextView title;
            // getGroup calls getString, which needs the fragment attached; when it is detached,
            // the row is returned without text.
            if (MyTripFragment.this.isAdded()) {
                TextView countText;
                title = (TextView) view.findViewById(R.id.exp_list_group_title);
                title.setText((String) getGroup(groupPosition));
                countText = (TextView) view.findViewById(R.id.exp_list_group_count);

                int count = getChildrenCount(groupPosition);
                countText.setText(String.valueOf(count));

                updateGroupIndicator(isExpanded, view, title);
            }

            return view;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Builds the label from trip_which, the 1-based day number and trip_day; group 0 shows
            // day 1.
            return MyTripFragment.this.getString(R.string.trip_which) + (groupPosition + 1) + MyTripFragment.this.getString(R.string.trip_day);
        }

        @Override
        public int getGroupCount() {
            return groupCount;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            String title = (String) getChild(groupPosition, childPosition);
            // The item icon is hidden, so each child row shows only the POI name.
            LinearLayout layout = ListItemAdapter.getKindView(context, childPosition, title, convertView);
            ImageView imageIcon = (ImageView) layout.findViewById(R.id.item_icon);
            imageIcon.setVisibility(View.GONE);

            return layout;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The child object is the POI name, which getChildView casts back to String.
            return poiMap.get(groupPosition).get(childPosition).poiName;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Throws NullPointerException for a group position with no poiMap entry; loadPois
            // fills every index below groupCount.
            return poiMap.get(groupPosition).size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
    }

    RecyclerView tripGridView;
    TripListAdapter tripAdapter;

    Button addTripButton;
    Button loginButton;
    LinearLayout rootLayout;

    LinearLayout hasTripLayout;
    LinearLayout noTripLayout;
    LinearLayout notLoginLayout;
    LinearLayout needNetworkLayout;
    /**
     * The same list object is handed to the adapter in showTrips, so itemClickListener's position
     * lookups match the sorted rows on screen.
     */
    ArrayList<PlanSummary> trips;

    MyTripFragment.MemberTripUpdateTask updateTask;

    /**
     * The last value passed to showState, reapplied in onConfigurationChanged.
     */
    int state;
    ProgressDialog progressDialog;

    LifecycleListener refreshCallback;
    LifecycleListener downloadCallback;

    public interface OnPoiSelectedListener {
        void onPoiSelected(TargetPoint poi);
    }

    /**
     * Set only by the one-argument constructor; with the no-argument constructor it stays null and
     * POI picks do nothing.
     */
    OnPoiSelectedListener poiSelectListener;

    // 我的行程 Google Analytics 用
    private String categoryName;

    private void initCategoryName() {
        categoryName = getActivity().getString(R.string.ga_category_my_trip);
    }

    public MyTripFragment() {
    }

    /**
     * Fragments the system re-creates are built with the no-argument constructor, so such an
     * instance has a null poiSelectListener.
     */
    @SuppressLint("ValidFragment")
    public MyTripFragment(OnPoiSelectedListener listener) {
        poiSelectListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.trip_my_fragment, null);
        return rootLayout;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: views must be found before listeners are set or showState runs, and
        // refreshCallback must exist before checkAndUpdate starts the sync that receives it.
        // adjustAdapterSize does nothing here unless an adapter already exists.
        findViews();
        setButtonListeners();
        initCallbacks();
        checkAndUpdate();
        initCategoryName();
        adjustAdapterSize();
    }

    /**
     * Sizes thumbnails from the display width: width / 4.5 in landscape and width / 2.7 in
     * portrait, truncated to int. For example, a 1080 px portrait display gives 400 px. The height
     * then scales that width by MAX_ROUTE_COUNT / PAGE_SIZE.
     */
    void adjustAdapterSize() {

        if (tripAdapter == null) {
            return;
        }

        int displayWidth = AppUtils.getDisplaySize(getActivity()).x;
        int thumbWidth = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            float itemWidth = (float) displayWidth / 4.5f;
            thumbWidth = (int) itemWidth;
        } else {
            float itemWidth = (float) displayWidth / 2.7f;
            thumbWidth = (int) itemWidth;
        }

        // Multiplying before dividing in float keeps the ratio from truncating to an integer
        // first.
        int thumbHeight = (int) ((float) thumbWidth * TripManager.MAX_ROUTE_COUNT / TripManager.PAGE_SIZE);

        tripAdapter.setImageSize(thumbWidth, thumbHeight);
        // Rebinding makes loadThumbnail apply the new size to rows already on screen.
        tripAdapter.notifyDataSetChanged();

    }

    /**
     * Needs getView() to be non-null, so it can only run after onCreateView has returned the root
     * layout.
     */
    void findViews() {

        noTripLayout = (LinearLayout) getView().findViewById(R.id.groupViewNoTrip);
        tripGridView = (RecyclerView) getView().findViewById(R.id.myTripGridView);
        addTripButton = (Button) getView().findViewById(R.id.buttonAddNewTrip);
        hasTripLayout = (LinearLayout) getView().findViewById(R.id.groupViewHasTrip);
        notLoginLayout = (LinearLayout) getView().findViewById(R.id.groupViewNotLogin);
        needNetworkLayout = (LinearLayout) getView().findViewById(R.id.groupViewNeedNetwork);
        loginButton = (Button) getView().findViewById(R.id.buttonLogin);
    }

    void setButtonListeners() {

        addTripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = UITripCreate.createIntent(getActivity(), new String[]{"", "", ""});
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = UILoginMain.createLoginIntent(getActivity(), 3);
                startActivity(intent);
            }
        });
    }

    void showPoiSelectDialog(View anchor) {
        MyTripFragment.NaviDestinationDialog dialog = new MyTripFragment.NaviDestinationDialog(getActivity(), anchor);
        dialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a rotation, thumbnail sizes are recomputed for the new width, and the saved state
        // is reapplied so the same layout stays visible.
        super.onConfigurationChanged(newConfig);

        adjustAdapterSize();
        findViews();
        showState(state);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up trips added or changed while another screen was in
        // front.
        loadTrips();
    }


    void startUpdateTask() {
        updateTask = new MyTripFragment.MemberTripUpdateTask();
        // Runs on its own cached thread pool rather than AsyncTask's default serial executor, so
        // it doesn't wait behind other AsyncTasks.
        updateTask.executeOnExecutor(Executors.newCachedThreadPool());

    }

    void cancelUpdateTask() {

        if (updateTask != null) {
            // Passing true lets the cancel interrupt the thread running the sync.
            updateTask.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the sync started from onViewCreated once the fragment is destroyed.
        cancelUpdateTask();
    }


    void loadTrips() {

        // loadTrips is reached from sync callbacks as well as onResume, so it returns when there
        // is no activity to read storage or resources through.
        if (getActivity() == null) {
            return;
        }

        if (!MemberHelper.isMember(getActivity().getApplicationContext())) {
            showState(142);

        } else {

            trips = new ArrayList<PlanSummary>();
            trips = loadLocalTrips();

            // An empty or null result shows state 140, the no-trip layout; a non-member gets 142,
            // the not-logged-in layout.
            if (trips != null && trips.size() > 0) {
                sortTrips();
                showState(141);
                showTrips(trips);
            } else {
                showState(140);
            }
        }
    }
    
    /**
     * Orders trips by timestamp, largest first; for example, 100, 300, 200 sorts to 300, 200, 100.
     * Equal timestamps compare as 0, and Collections.sort is stable, so ties keep their load
     * order.
     */
    static Comparator<PlanSummary> tripOrderComparator = new Comparator<PlanSummary>() {

        @Override
        public int compare(PlanSummary lhs, PlanSummary rhs) {
            return compareByTimestamp(lhs, rhs);
        }

        public int compareByTimestamp(PlanSummary o1, PlanSummary o2) {
            // Comparing with == and > rather than subtracting avoids the overflow that subtracting
            // large values could cause.
            if (o1.timestamp == o2.timestamp) return 0;
            return o1.timestamp > o2.timestamp ? -1 : 1;
        }
    };

    void sortTrips() {
        if (trips != null && trips.size() > 0) {
            Collections.sort(trips, tripOrderComparator);
        }
    }


    /**
     * Keeps only trips with a positive updateTimeUtcReal. Each other trip is deleted from the
     * store by its plan id, one call per trip, so it won't appear on later loads either.
     */
    ArrayList<PlanSummary> loadLocalTrips() {

        ArrayList<PlanSummary> tmpTrips = TripManager.TripDataStore.loadAllPlans(getActivity());
        ArrayList<PlanSummary> realTrips = new ArrayList<PlanSummary>();
        for (PlanSummary trip : tmpTrips) {

            if (trip.updateTimeUtcReal > 0) {
                realTrips.add(trip);
            } else {
                // 刪除無 updateTime 的行程
                ArrayList<String> planIds = new ArrayList<String>();
                planIds.add(trip.planId);
                TripManager.TripDataStore.deletePlanIds(getActivity(), planIds);
            }
        }

        return realTrips;
    }


    /**
     * For a non-member, shows the not-logged-in layout and starts no sync. For a member without
     * network, nothing changes here, and onResume's loadTrips shows the locally stored trips.
     */
    void checkAndUpdate() {
        if (!MemberHelper.isMember(getActivity())) {
            showState(142);
        } else if (AppUtils.checkNetwork(getActivity().getApplicationContext())) {
            startUpdateTask();
        }
    }


    void initCallbacks() {

        // Only onPause does any work: it reloads the list from local storage when the sync reports
        // through this callback.
        refreshCallback = new LifecycleListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
                loadTrips();
            }

            @Override
            public void onStop() {

            }
        };

        // Drives a progress dialog. onStart shows it, onPause reloads trips and dismisses it, and
        // onStop switches to the need-network layout (143) and dismisses it.
        downloadCallback = new LifecycleListener() {

            @Override
            public void onStart() {
                // Created once, made non-cancellable, and reused on later onStart calls.
                if (progressDialog == null) {
                    progressDialog = AppUtils.createCancellableProgressDialog(getActivity(), R.string.trip_downloading, R.string.ui_dialog_body_msg_wait, null);
                    progressDialog.setCancelable(false);
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                    progressDialog.setIndeterminate(false);
                }
            }

            @Override
            public void onPause() {
                loadTrips();
                // onPause and onStop rely on onStart having run first, because progressDialog is
                // only created there.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onStop() {
                showState(143);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        };
    }


    /**
     * Builds a fresh adapter and a vertical LinearLayoutManager on each call. A new adapter starts
     * at a 0 by 0 image size, and loadThumbnail skips images until adjustAdapterSize sets a real
     * size.
     */
    void showTrips(ArrayList<PlanSummary> trips) {

        tripAdapter = new TripListAdapter(trips);

        tripGridView.setLayoutManager(new LinearLayoutManager(getContext()));
        tripGridView.setAdapter(tripAdapter);

        adjustAdapterSize();

    }

    /**
     * Hides all four layouts, then shows the one for newState: 140 no trips, 141 trip list, 142
     * not logged in, 143 needs network. Any other value leaves all four hidden.
     */
    public void showState(int newState) {

        state = newState;
        noTripLayout.setVisibility(View.GONE);
        hasTripLayout.setVisibility(View.GONE);
        notLoginLayout.setVisibility(View.GONE);
        needNetworkLayout.setVisibility(View.GONE);

        switch (newState) {
            case 140: {
                noTripLayout.setVisibility(View.VISIBLE);
                break;
            }

            case 142: {
                notLoginLayout.setVisibility(View.VISIBLE);
                break;
            }

            case 141: {
                hasTripLayout.setVisibility(View.VISIBLE);
                break;
            }

            case 143: {
                needNetworkLayout.setVisibility(View.VISIBLE);
                break;
            }

            default: {
                break;
            }
        }
    }

    public class TripListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * An updateTimeUtcReal below this value is shown as the raw updateTime string instead of a
         * formatted date.
         */
        int countThreshold = 10000;
        int imageWidth = 0;
        int imageHeight = 0;

        ArrayList<PlanSummary> trips;

        public TripListAdapter(ArrayList<PlanSummary> trips) {
            this.trips = trips;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_trip_my_item, parent, false);
            return new TripViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TripViewHolder tripHolder = (TripViewHolder) holder;
            // The position tag lets the shared itemClickListener find the trip, and the plan id on
            // the shortcut icon is what the POI dialog reads.
            tripHolder.layoutAll.setTag(position);
            tripHolder.layoutAll.setOnClickListener(itemClickListener);
            tripHolder.titleView.setText(getTitle(position));
            tripHolder.dayView.setText(getDayText(position));
            tripHolder.dateView.setText(getDateText(position));
            // INVISIBLE rather than GONE keeps the badge's space, so row layouts stay aligned.
            tripHolder.couponView.setVisibility(hasCoupon(position) ? View.VISIBLE : View.INVISIBLE);
            tripHolder.shortcutIcon.setOnClickListener(shortcutClickListener);
            tripHolder.shortcutIcon.setTag(R.id.tag_poi_name, trips.get(position).planId);
            loadThumbnail(holder, position);
        }

        @Override
        public int getItemCount() {
            return trips.size();
        }

        private String getTitle(int index) {
            return trips.get(index).name;
        }

        private String getDayText(int index) {
            return trips.get(index).planDays + getString(R.string.trip_day);
        }

        public void setImageSize(int width, int height) {
            imageWidth = width;
            imageHeight = height;
        }


        /**
         * For example, an updateTimeUtcReal of 5000 returns updateTime as stored, while 20000 goes
         * through FormatUtil.formatDate with true.
         */
        private String getDateText(int index) {

            if (trips.get(index).updateTimeUtcReal < countThreshold) {
                return trips.get(index).updateTime;
            }

            return FormatUtil.formatDate(trips.get(index).updateTimeUtcReal, true);
        }

        private boolean hasCoupon(int index) {
            return trips.get(index).haveCp;
        }

        private String getImageUrl(int index) {
            return trips.get(index).planImageUrl;
        }

        /**
         * Sizes the icon frame and loads the image at exactly imageWidth by imageHeight, and skips
         * both until setImageSize has given nonzero dimensions.
         */
        void loadThumbnail(RecyclerView.ViewHolder holder, int index) {

            if (imageWidth == 0 || imageHeight == 0) {
                return;
            }

            TripViewHolder tripHolder = (TripViewHolder) holder;
            tripHolder.iconLayout.getLayoutParams().width = imageWidth;
            tripHolder.iconLayout.getLayoutParams().height = imageHeight;

            // load thumbnail
            if (!getImageUrl(index).isEmpty()) {
                Glide.with(getActivity())
                        .load(getImageUrl(index))
                        .apply(new RequestOptions().override(imageWidth, imageHeight))
                        .into(tripHolder.mainIcon);
            } else {
                // Clearing the Glide request and the drawable keeps a recycled holder from showing
                // a previous trip's image, or having it arrive late.
                Glide.with(getActivity()).clear(tripHolder.mainIcon);
                tripHolder.mainIcon.setImageDrawable(null);
            }
        }

        @Override
        public long getItemId(int position) {
            return 0l;
        }

        public class TripViewHolder extends RecyclerView.ViewHolder {
            LinearLayout layoutAll;
            TextView titleView;
            TextView dayView;
            TextView dateView;
            TextView couponView;
            ImageView mainIcon;
            FrameLayout iconLayout;
            ImageView shortcutIcon;

            public TripViewHolder(View view) {
                super(view);

                layoutAll = (LinearLayout) view.findViewById(R.id.layout_all);
                iconLayout = (FrameLayout) view.findViewById(R.id.icon_layout);
                titleView = (TextView) view.findViewById(R.id.trip_title);
                dayView = (TextView) view.findViewById(R.id.trip_day);
                dateView = (TextView) view.findViewById(R.id.trip_date);
                couponView = (TextView) view.findViewById(R.id.trip_hasCoupon);
                mainIcon = (ImageView) view.findViewById(R.id.main_icon);
                shortcutIcon = (ImageView) view.findViewById(R.id.imageViewShortCut);
            }
        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // onBindViewHolder stores the position as an Integer tag, which is unboxed here to
            // index trips.
            int position = (int) v.getTag();

			String gaLabel = trips.get(position).name;
            ((BaseActivity) getActivity()).sendGaEvent(categoryName, R.string.ga60_action_trip_click_trip, gaLabel);


            String selectedTripId = trips.get(position).planId;

            Intent intent = UITripPreview.createIntent(getActivity(), selectedTripId, 2);
            startActivity(intent);

        }
    };

    /**
     * Runs the member-trip sync off the main thread, passing refreshCallback so the sync can make
     * the fragment reload its list.
     */
    public class MemberTripUpdateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            DebugLog.logDebug("TripMyFragment", "UpdateMemberTripDataInBackground start");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Calls getActivity() on the background thread to obtain the application context for
            // the sync.
            TripManager.TripSyncTasks.syncMemberTrips(getActivity().getApplicationContext(), refreshCallback);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

}
