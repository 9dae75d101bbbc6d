/*
 * Shows a grid of nearby-place categories built from the groups in KindRepository, with a "more"
 * cell added at the end. Tapping a category logs an analytics event and opens a search for that
 * category's title around projectLat/projectLon. Tapping the last cell opens the full category
 * list. Both onCreate calls use gridView, so it must already be found by the time super.onCreate
 * returns.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.tortafen.model.NearbyCategory;
import com.tortafen.navi.PoiSearch;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.GridAdapter;
import com.tortafen.utility.KindRepository;
import com.tortafen.utility.MapState;
import com.tortafen.utility.parking.ParkingRealTimeManager;
import com.tortafen.utility.realtime.GasStationsRealTimeManager;

import java.util.ArrayList;

public class UIInfoAroundQuick extends BaseActivity {

    GridView gridView;

    /**
     * Coordinates passed on to the search screens; -1 means none were supplied.
     */
    int projectLat = -1;
    int projectLon = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateColumnCount();
        loadCategories();
    }

    @Override
    public String getEventName() {
        return getString(R.string.ga_event_around_page);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.info_around_quick;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // These keys match the extras that createIntent writes; a missing key leaves the value
            // at -1.
            projectLat = savedInstanceState.getInt("mProjectLat", -1);
            projectLon = savedInstanceState.getInt("mProjectLon", -1);
        }
   }

    @Override
    public void initViews() {
        super.initViews();
        gridView = (GridView)findViewById(R.id.group_gridview_category);
    }

    @Override
    public void bindListeners() {

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The grid holds one cell per group plus the added "more" cell, so any position
                // past the groups is that cell: with 8 groups, positions 0 to 7 open categories,
                // while position 8 gives gridIndex 9, which exceeds 8.
                int gridIndex = position + 1;
                boolean isLastItem = gridIndex > KindRepository.getInstance(getApplicationContext()).getGroups().size();

                if (isLastItem) {
                    showAllAround();
                    return;
                }

                openCategory(position);
            }
        });
    }

    void showAllAround() {
        sendGaEvent(getString(R.string.ga_category_around), R.string.ga211_action_around_click_more);
        startActivity(UIInfoAroundAll.newIntent(this, projectLat, projectLon));
    }

    void openCategory(int position) {
        try {
            // The tapped cell's title is the search keyword. If the adapter is of another type,
            // the cast fails, the stack trace is printed and the tap is ignored.
            GridAdapter adapter = (GridAdapter) gridView.getAdapter();
            String keyword = adapter.getItemTitle(position);

            // The store category is refused with a toast when the map data is too old, before any
            // event is logged.
            if(keyword.equals(getString(R.string.autoking_store_title)) && !isStoreSupported(this)){
                Toast.makeText(this, R.string.autoking_store_not_support, Toast.LENGTH_SHORT).show();
                return;
            }

            String category = getString(R.string.ga_category_around);

            sendGaEvent(category, keyword);

            // The result screen shows offline data when either the parking manager or the
            // gas-station manager asks for it for this keyword.
            boolean isParkingOfflineShown = ParkingRealTimeManager.getInstance().shouldShowOfflineParking(this, keyword);
            boolean isGasOfflineShown = GasStationsRealTimeManager.getInstance().isOfflineGasStation(this, keyword);

            startActivity(
                    UIInfoSearchKindResult.KindResultIntents.createIntent(this, keyword, projectLat, projectLon, isParkingOfflineShown || isGasOfflineShown)
            );

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    void loadCategories() {
        ArrayList<NearbyCategory> data = PoiSearch.PairConverter.toNamedItems(
                KindRepository.getInstance(getApplicationContext()).getGroups()
        );

        appendMoreItem(data);

        GridAdapter adapter = new GridAdapter(this, data);
        gridView.setAdapter(adapter);
    }

    private void appendMoreItem(ArrayList<NearbyCategory> inputData) {
        // Reads the last title, so the list must hold at least one category. The cell is added
        // only when the list does not already end with the "more" label, so a repeated call cannot
        // add it twice.
        String lastItemTitle = inputData.get(inputData.size() - 1).getTitle();

        if (isNotMoreLabel(lastItemTitle)) {
            inputData.add(new NearbyCategory(getMoreLabel(), R.drawable.icon_near_more));
        }
    }

    boolean isNotMoreLabel(String lastItemTitle) {
        return !lastItemTitle.equals(getMoreLabel());
    }

    private void updateColumnCount() {
        // Three columns in landscape, four in portrait.
        int colCount = isLandscape(this) ? 3 : 4;
        gridView.setNumColumns(colCount);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

     public static Intent createIntent(Activity activity, int projectLat, int projectLon) {
        Intent intent = new Intent(activity, UIInfoAroundQuick.class);
        intent.putExtra("mProjectLat", projectLat);
        intent.putExtra("mProjectLon", projectLon);
        return intent;
    }

    public String getMoreLabel(){
        return getString(R.string.grid_name_more);
    }

    public boolean isStoreSupported(Context context){
        // The version is parsed as a whole number and compared with a fixed threshold. For
        // example, "20170101" passes, while a null or non-numeric value throws, is caught, and
        // leaves the result false.
        String mapVersion = MapState.readMapVersion(context);
        boolean isSupport = false;
        try {
            int mapVersionInt = Integer.valueOf(mapVersion).intValue();
            if(mapVersionInt >= 20161020){
                isSupport = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            //ignore this error
        }
        return isSupport;
    }
}
