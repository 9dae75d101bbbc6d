/*
 * Shows the search hub: a grid of entry points plus keyword and address search rows, each of which
 * opens its own search screen and logs an analytics event. buildMenuItems makes a fresh list on
 * every call, and the grid adapter, the click logger and the click handler each rebuild it. An
 * index from one therefore matches the others only while the list order and the map-date check
 * stay the same. The title comes from the BUNDLE_LABEL extra, which readIntentExtras stores and
 * onCreate applies.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortafen.model.NearbyCategory;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.AccommodationHelper;
import com.tortafen.utility.GridAdapter;
import com.tortafen.utility.MapState;
import com.tortafen.utility.PoiUtils;
import com.tortafen.utility.SearchSupport;
import com.tortafen.widget.DrawableButton;

import java.util.ArrayList;

public class UIInfoMain extends BaseActivity {

    private DrawableButton keywordSearchButton;
    private DrawableButton addressSearchButton;
    private GridView gridView;

    /**
     * Analytics category for this screen; it is assigned at the end of onCreate and read only by
     * the click handlers.
     */
    private String category;

    /**
     * Label from the BUNDLE_LABEL extra; while null, the default title is kept.
     */
    private String customTitle = null;


    public static Intent createIntentWithLabel(Context context, int labelId) {
        Intent intent = new Intent(context, UIInfoMain.class);
        // The label is resolved to a string here, so the extra holds text rather than a resource
        // id.
        intent.putExtra("BUNDLE_LABEL", context.getString(labelId));
        return intent;
    }

    public static Intent createIntent(Context context) {
        return createIntentWithLabel(context, R.string.ui_name_info_main);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOptions(8);

        setupGrid();
        applyTitle();
        initCategory();
    }

    private void initCategory() {
        category = getString(R.string.ga_category_search);
    }

    private void applyTitle() {
        // Depends on readIntentExtras having stored the label before onCreate reaches this point;
        // a null value leaves the activity's default title.
        if (customTitle == null)
            return;

        setTitle(customTitle);
    }

    @Override
    public String getAnalyticsPageName() {
        return getString(R.string.ga_event_search_page);
    }

    @Override
    public void bindViews() {
        super.bindViews();

        gridView = findViewById(R.id.info_main_gridview);
        keywordSearchButton = findViewById(R.id.btn_keyword_search);
        addressSearchButton = findViewById(R.id.btn_search_address);
    }

    @Override
    public void bindListeners() {

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // Logging runs first and rebuilds the menu list to map the clicked position to its
                // analytics value.
                logItemClick(i);
                onMenuItemSelected(i);
            }
        });

        ((View) keywordSearchButton.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This handler is attached to the button's parent view, so a tap anywhere in that
                // row opens the POI keyword search.
                logAnalyticsEvent(category, R.string.ga18_1_action_search_click_poi);
                Intent intent = UiInfoPoiSearch.createPoiSearchIntent(UIInfoMain.this);
                startActivity(intent);
            }
        });

        ((View) addressSearchButton.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The address row uses the same pattern and opens the address search.
                logAnalyticsEvent(category, R.string.ga18_2_action_search_click_address);
                Intent intent = UiInfoPoiSearch.createAddressSearchIntent(UIInfoMain.this);
                startActivity(intent);
            }
        });
    }

    private void logItemClick(int i) {
        ArrayList<NearbyCategory> items = buildMenuItems(UIInfoMain.this);
        // The local category shadows the field: the entry's own value is logged under the screen's
        // category held in this.category.
        NearbyCategory item = items.get(i);
        int category = item.getCategory();
        logAnalyticsEvent(this.category, category);
    }

    private ArrayList<NearbyCategory> buildMenuItems(Activity context) {
        ArrayList<NearbyCategory> items = new ArrayList<NearbyCategory>();

        // There are eight fixed entries at positions 0 to 7, and their order decides both the grid
        // layout and the index check in onMenuItemSelected.
        items.add(new NearbyCategory(context.getString(R.string.ui_name_info_myfav), R.string.ga11_action_search_click_favorite, R.drawable.icon_fav, UIInfoFavTag.class));
        items.add(new NearbyCategory(context.getString(R.string.ui_name_history), R.string.ga18_3_action_search_click_history, R.drawable.icon_history, UIInfoHistory.class));
        items.add(new NearbyCategory(context.getString(R.string.ui_name_info_around), R.string.ga12_action_search_click_around, R.drawable.icon_cat, UIInfoAroundQuick.class));
        items.add(new NearbyCategory(context.getString(R.string.ui_name_info_intersection), R.string.ga13_action_search_click_intersection, R.drawable.icon_cross, UIInfoIntersection.class));
        items.add(new NearbyCategory(context.getString(R.string.ui_name_info_gps_photo), R.string.ga14_action_search_click_gps_photo, R.drawable.icon_gpsphoto, UIInfoGPSPhoto.class));
        items.add(new NearbyCategory(context.getString(R.string.ui_name_info_contact), R.string.ga15_action_search_click_contacts, R.drawable.icon_contacts, UIInfoContact.class));
        items.add(new NearbyCategory(context.getString(R.string.ui_name_info_phone), R.string.ga16_action_search_click_phone, R.drawable.icon_phone, UIInfoPhone.class));
        items.add(new NearbyCategory(context.getString(R.string.ui_name_info_location_title), R.string.ga17_action_search_click_location, R.drawable.icon_coordinate, UIInfoLocation.class));

        // The booking entry is appended only when the map is newer than 2019, which puts it at
        // position 8; otherwise the list has eight items and that index never occurs.
        if (MapState.isMapNewerThan2019(this)) {
            items.add(new NearbyCategory(context.getString(R.string.ui_name_info_booking), R.string.ga17_action_search_click_booking, R.drawable.icon_searchmenu_booking, UIInfoSearchKindResult.class));
        }
        return items;
    }

    protected void onMenuItemSelected(int i) {
        ArrayList<NearbyCategory> items = buildMenuItems(this);
        Class activityClass = items.get(i).getActivityClass();
        if (activityClass == null)
            return;

        // index 8 is the booking entry
        if (i == 8) {

            // Booking skips the stack handling below and opens the kind-result list directly.
            openBookingOrder();
        } else {
            // When this hub is finishing, a new hub is started with CLEAR_TOP before the chosen
            // screen is opened.
            if (!isMainActivityActive()) {
                Intent intent = new Intent(this, UIInfoMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            Class target = resolveActivityClass(activityClass);
            Intent intent = new Intent(this, target);

            startActivity(intent);
        }

    }

    // The hub is active while it is not closing.
    boolean isMainActivityActive() {
        return !isFinishing();
    }

    private void openBookingOrder() {
        logAnalyticsEvent(category, R.string.ga_action_main_menu_booking_order);

        String categoryId = AccommodationHelper.getAccommodationCategoryName();
        // The final intent flag is true when either the offline parking check or the offline gas
        // station check holds for the accommodation category.
        boolean shouldShowParking = SearchSupport.ParkingRealTimeManager.getInstance().shouldShowOfflineParking(this, categoryId);
        boolean shouldShowGasStation = PoiUtils.GasStationsRealTimeManager.getInstance().isOfflineGasStation(this, categoryId);

        Intent intent = UIInfoSearchKindResult.KindResultIntents.createIntent(this, categoryId, -1, -1, shouldShowParking || shouldShowGasStation);

        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_main;
    }

    private void setupGrid() {

        try {

            // Any exception while building the items or setting the adapter is printed and
            // swallowed, leaving the grid without an adapter.
            ArrayList<NearbyCategory> items = buildMenuItems(this);

            GridAdapter adapter = new GridAdapter(this, items);
            gridView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void readIntentExtras(Bundle intent) {
        if (intent == null)
            return;

        String passedTitle = intent.getString("BUNDLE_LABEL");
        // A missing or empty label is ignored, so customTitle stays null and applyTitle does
        // nothing.
        boolean hasTitle = passedTitle != null && !passedTitle.isEmpty();
        if (hasTitle)
            customTitle = passedTitle;
    }

}
