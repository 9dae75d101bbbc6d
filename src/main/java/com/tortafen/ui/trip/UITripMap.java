/*
 * Shows a saved trip plan on the map, one day at a time, with one action-bar tab for each day. The
 * day lists come from TripManager into dailyPlaces. Choosing a tab calls selectDay, which draws
 * numbered search marks for that day, binds one place through applyMapPoint and fills the info
 * panel through refreshViews. A tap on a mark goes through onMapTapped to showSelectedPoint. The
 * picked PickedMapInfo is kept across configuration changes, with the point index in pickX and the
 * day index in pickY, and onCreate reads it back before the data loads.
 */
package com.tortafen.ui.trip;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.tortafen.searchresult.IconLoader;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PickedMapInfo;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.model.PoiSummary;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.info.BaseMapActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.PoiListItem;
import com.tortafen.utility.TripManager;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UITripMap extends BaseMapActivity {

    ViewPager pager;
    TabHost tabHost;
    PoiSummary tripPlan;
    String planId;
    int dayIndex;
    /**
     * Outer index is the day and inner index is the place order within that day. An entry may be
     * null, so callers check for null as well as for an empty list.
     */
    ArrayList<ArrayList<PoiInfo>> dailyPlaces;
    /**
     * Current pick. Its pickX holds the place index and its pickY the day index. Null means
     * nothing is picked, and onDragStateChanged then hides the info panel.
     */
    PickedMapInfo mapMark;
    /**
     * Set to the picked place's ukCode only when that place has route results, and reset by
     * clearPick. While it is non-null, showExtraInfo shows the extra icons and showRoute may load
     * ratings.
     */
    String selectedCode;
    /**
     * Zero-based place index within the current day, or -1 after clearPick.
     */
    int pointIndex;



    /**
     * Keeps the pager and the map in step with the action-bar tabs. Unselect and reselect events
     * are ignored.
     */
    ActionBar.TabListener tabListener = new ActionBar.TabListener() {
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            pager.setCurrentItem(tab.getPosition());
            selectDay(tab.getPosition());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before restoreState, which reads the point and day indexes from the restored
        // mark.
        mapMark = restoreSavedPoint(savedInstanceState);
        restoreState();
        initData();
        // Needs dailyPlaces already loaded, because one tab is added for each day list.
        setupActionBar();
    }

    void restoreState() {
        if (isNotNull(mapMark)) {
            pointIndex = mapMark.pickX;
            dayIndex = mapMark.pickY;
        }

        // A negative day index falls back to the first place of the first day.
        if (dayIndex < 0) {
            pointIndex = 0;
            dayIndex = 0;
        }
    }

    void initData() {
        loadDailyPlaces();
    }

    void refreshViews() {
        updateInfoText();
        onInitComplete();
        showExtraInfo();
        updateTripPlan(tripPlan);
        showRoute();
        updateFavoriteButton(favoriteButton);
    }

    void showSearchMarks() {
        EvvovoApi.Map.clearSearchMark();

        // Place to highlight: pickX of the current mark, or 0 when there is none.
        int index = mapMark != null ? mapMark.pickX : 0;

        // A null or empty day draws no marks, but the zoom below still runs.
        if (dailyPlaces.get(dayIndex) != null && dailyPlaces.get(dayIndex).size() > 0) {

            // Marks are numbered from 1, so list position 2 is drawn as mark 3. onMapTapped undoes
            // this offset.
            for (int i = dailyPlaces.get(dayIndex).size() - 1; i >= 0; i--) {
                PoiInfo poi = dailyPlaces.get(dayIndex).get(i);
                Point mapPoint = EvvovoApi.convertWgs84LonLatToMap(poi.lon, poi.lat);

                // Only the matching mark is drawn highlighted. mapMark is rebuilt from that place,
                // and pickX is set to 0 before applyMapPoint, which takes its place from that
                // index.
                if (i == index) {
                    EvvovoApi.Map.addSearchMark(i + 1, mapPoint.x, mapPoint.y, true);
                    mapMark = toSearchMark(poi);
                    mapMark.pickX = 0;
                    applyMapPoint(mapMark);
                    refreshViews();
                } else {
                    EvvovoApi.Map.addSearchMark(i + 1, mapPoint.x, mapPoint.y, false);
                }
            }
        }
        EvvovoApi.Map.zoomAllSearchMark();
    }

    /**
     * Also sets the base fields wgs84Position and targetName as a side effect. Place coordinates
     * are in micro-degrees, so a lat of 37566000 becomes 37.566.
     */
    PickedMapInfo toSearchMark(PoiInfo poi) {
        wgs84Position = GeoPoint.fromMicroDegrees(poi.lat, poi.lon);
        targetName = poi.poiName;
        Point mapPosition = EvvovoApi.convertWgs84LonLatToMap(poi.lon, poi.lat);
        PickedMapInfo info = new PickedMapInfo();
        info.map_x = mapPosition.x;
        info.map_y = mapPosition.y;
        info.lat = wgs84Position.getLatitude();
        info.lon = wgs84Position.getLongitude();
        info.name = poi.poiName;
        return info;
    }


    void loadDailyPlaces() {
        dailyPlaces = TripManager.loadSortedPois(this, planId);
    }

    /**
     * The mark returned here is handed back by getLastCustomNonConfigurationInstance in
     * restoreSavedPoint after a recreate.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mapMark;
    }

    private PickedMapInfo restoreSavedPoint(Bundle savedInstanceState) {
        // With no saved state this is a fresh start, so any retained object is ignored.
        if (savedInstanceState == null) return null;

        Object retainedObject = getLastCustomNonConfigurationInstance();
        if (retainedObject == null) return null;

        PickedMapInfo mapPosition = null;
        // A retained object of another type is logged and treated as no mark.
        try {
            mapPosition = (PickedMapInfo) getLastCustomNonConfigurationInstance();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return mapPosition;
    }

    @Override
    public String getPageName() {
        return getString(R.string.ga_page_view_trip_map);
    }

    @Override
    public void initViews() {
        super.initViews();
        pager = (ViewPager) findViewById(R.id.pager);
        tabHost = (TabHost) findViewById(R.id.tabhost);
        ViewGroup content = (ViewGroup) findViewById(R.id.layout_ui_map);
        poiHelper = PoiListItem.create(getApplicationContext(), content);
        poiInfoLayout = (LinearLayout) findViewById(R.id.layout_poi_info);
    }

    @Override
    public String getPoiId() {
        return null;
    }

    @Override
    public String getShareTitle() {
        return getFavoriteName();
    }

    @Override
    public String getShareText() {
        return getAddressText();
    }

    void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) return;

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        addDayTabs(actionBar);
    }

    private void addDayTabs(ActionBar actionBar) {
        int currentIndex = dayIndex;
        // Tab titles join the two string resources around the one-based day number, such as day 3
        // for i = 2.
        for (int i = 0; i < dailyPlaces.size(); i++) {

            String title = getString(R.string.trip_which) + (i + 1) + getString(R.string.trip_day);

            ActionBar.Tab tab = actionBar.newTab().setText(title)
                    .setTabListener(tabListener);

            actionBar.addTab(tab);
        }
        // Adding the first tab selects it, which runs onTabSelected and selectDay(0) and
        // overwrites dayIndex. So the saved index is restored here and selected explicitly.
        dayIndex = currentIndex;
        pager.setCurrentItem(dayIndex);
        actionBar.setSelectedNavigationItem(dayIndex);
        selectDay(dayIndex);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActionBar actionBar = getActionBar();
        if (actionBar == null) return;
        // Tabs are rebuilt from scratch, and setupActionBar reselects the current dayIndex.
        actionBar.removeAllTabs();
        setupActionBar();
    }

    private boolean isDayEmpty(int day) {
        return dailyPlaces.get(day) == null || dailyPlaces.get(day).size() == 0;
    }

    /**
     * Starts a fresh mark that carries only the day, so showSearchMarks highlights by that mark's
     * pickX. The panel is then shown or hidden depending on whether the day has any places.
     */
    private void selectDay(int day) {
        poiHelper.show();
        mapMark = new PickedMapInfo();
        dayIndex = day;
        mapMark.pickY = dayIndex;
        showSearchMarks();
        refreshViews();
        if (isDayEmpty(day)) {
            hidePoiInfo();
        } else {
            showPoiInfo();
        }
    }

    private void hidePoiInfo() {
        poiHelper.hide();
        favoriteButton.setVisibility(View.GONE);
        gotoButton.setVisibility(View.GONE);
    }

    private void showPoiInfo() {
        poiHelper.show();
        favoriteButton.setVisibility(View.VISIBLE);
        gotoButton.setVisibility(View.VISIBLE);
    }

    private void updateInfoText() {
        String favoriteName = getFavoriteName();
        String address = getAddressText();
        String distance = getDistanceText();
        poiHelper.nameText.setText(favoriteName);
        poiHelper.addressText.setText(address);
        poiHelper.distanceText.setText(distance);
    }


    private void showExtraInfo() {
        // Only ever makes the extra icons visible; nothing here hides them again.
        if (selectedCode != null) {
            poiHelper.extraIconLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateTripPlan(PoiSummary tripPlan) {
        if (tripPlan != null) {
            poiHelper.setExtraInfo(
                    String.valueOf(this.tripPlan.getRating()),
                    String.valueOf(this.tripPlan.getReviewsCountValue())
            );
        }
    }

    /**
     * Ratings are fetched by code only when there is no trip plan summary to take them from.
     */
    public void showRoute() {
        if (selectedCode != null) {
            if (tripPlan == null) {
                poiHelper.loadRatings(this, selectedCode);
            }
        }
    }

    /**
     * Priority: a non-empty edited name first, then the detail name on the NDB path, then
     * targetName.
     */
    @Override
    protected String getFavoriteName() {
        String editName = dataManager.getName();
        if (editName != null && editName.length() > 0) {
            return editName;
        }
        if (isNdbData()) {
            return poiResult.name;
        }
        return targetName;
    }

    @Override
    public void onMapTapped(int x, int y) {
        // Returns the number of the mark under the tap, and a value of 0 or less means no mark was
        // hit. A tap on mark 3 gives pointIndex 2.
        pointIndex = EvvovoApi.Map.getSearchResultOnPick(x, y);
        if (pointIndex > 0) {
            // search marks are numbered from 1
            pointIndex -= 1;
            showSelectedPoint();
            EvvovoApi.Map.clearFlag();
        } else {
            // Clearing the mark lets onDragStateChanged hide the info panel.
            mapMark = null;
        }
    }

    void showSelectedPoint() {
        // Storing both indexes lets the pick survive a configuration change through
        // onRetainCustomNonConfigurationInstance.
        mapMark = toSearchMark(dailyPlaces.get(dayIndex).get(pointIndex));
        mapMark.pickY = dayIndex;
        mapMark.pickX = pointIndex;
        applyMapPoint(mapMark);
        showPoiInfo();
        EvvovoApi.Map.clearFlag();
    }

    @Override
    protected void onMapTouchDown() {

    }


    public void applyMapPoint(PickedMapInfo mapMark) {
        // Resets the previous pick first, so nothing from it leaks into the new binding.
        clearPick();

        // The place is bound only when pickX is within the day's list; otherwise only the name is
        // shown.
        if (dailyPlaces.get(dayIndex) != null)
            if (dailyPlaces.get(dayIndex).size() - 1 >= mapMark.pickX) {
                PoiInfo poi = dailyPlaces.get(dayIndex).get(mapMark.pickX);
                // A POI with route results takes the NDB path (dataDisplayType 0), so
                // getTargetInfo builds the favorite from poiResult. Any other POI takes the
                // coordinate path (dataDisplayType 1) and uses name and position instead.
                if (AppUtils.hasRouteResults(poi.ukCode)) {
                    selectedCode = poi.ukCode;
                    ArrayList<NDB_RESULT> results = PoiSearch.searchByName(poi.ukCode);
                    wgs84Position = null;
                    dataDisplayType = 0;
                    // Only the first result of the name search is used.
                    ndbResult = results.get(0);
                    poiResult = PoiSearch.buildDetail(ndbResult);
                    poiHelper.bindPickedPoi(this, mapMark, poiResult);
                } else {
                    poiResult = null;
                    ndbResult = null;

                    // A zero map coordinate skips the conversion, leaving wgs84Position as
                    // toSearchMark set it.
                    if (mapMark.map_x != 0 && mapMark.map_y != 0)
                        wgs84Position = EvvovoApi.PROJ_MaptoWGS84(mapMark.map_x, mapMark.map_y);

                    targetName = poi.poiName;
                    dataDisplayType = 1;
                    poiHelper.bindPoi(mapMark);
                }
            }
        showPickedName(mapMark);
    }

    @Override
    public void clearPick() {
        selectedCode = null;
        icon = null;
        iconDisplayType = -1;
        ndbResult = null;
        poiResult = null;
        // -1 marks that no point is picked.
        pointIndex = -1;
    }

    @Override
    protected String getAddressText() {
        // Each later check overrides the earlier ones, so the NDB path wins, then WGS84, then
        // position data. With none of them the address is empty.
        String address = isPositionData() ? PoiSearch.AddressFormatter.getAddressForLocation(wgs84Position) : "";
        address = isWgs84Data() ? PoiSearch.AddressFormatter.getAddressForLocation(wgs84Position) : address;
        address = isNdbData() ? resolveName(poiResult) : address;
        return address;
    }

    String resolveName(PoiSearchResult result) {
        // A non-empty telephone field is shown in place of an address.
        if (result.telephone != null && result.telephone.length() > 0) {
            return result.telephone;
        } else {
            return resolveAddress(poiResult);
        }
    }

    String resolveAddress(PoiSearchResult detail) {
        String address = poiResult.telephone;
        // A telephone value containing a comma is returned unformatted.
        if(address!=null && address.contains(","))
            return address;

        // Unless the value is a six-digit code, the memo text is used instead.
        if (!PoiSearch.AddressFormatter.isSixDigitCode(address)) {
            try {
                address = poiResult.memo;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return PoiSearch.AddressFormatter.formatAddress(address);
    }



    String getDistanceText() {
        String text = "";
        // NDB results carry their own distance. Otherwise the distance is computed from the
        // current location to wgs84Position, and the text stays empty when neither exists.
        if (isNdbData()) {
            text = FormatUtil.formatDistance(poiResult.result.distance);
        } else if (wgs84Position != null) {
            int distance = EvvovoApi.calcDistanceByWGS84(LocationService.getCurrentGeoPoint(this), wgs84Position);
            text = FormatUtil.formatDistance(distance);
        }

        return text;
    }

    /**
     * Icon precedence: a bitmap icon, then a resource id in iconDisplayType (-1 means none), then
     * a kind and brand icon from the NDB detail, then the axis icon when a mark exists, and the
     * car icon last.
     */
    @Override
    public void onInitComplete() {
        Bitmap defaultIcon = null;

        if (icon != null) {
            poiHelper.iconImage.setImageBitmap(icon);
            return;
        }

        if (iconDisplayType != -1) {
            poiHelper.iconImage.setImageResource(iconDisplayType);
            return;
        }

        if (poiResult != null) {
            if (poiResult.kindInfo != null) {
                int kindCode = poiResult.kindInfo.kind_code;
                int brandCode = poiResult.result.brd_code;
                defaultIcon = IconLoader.getIconWithFallback(kindCode, brandCode);

            }
        }

        if (defaultIcon != null) {
            poiHelper.iconImage.setImageBitmap(defaultIcon);
        } else if (isNotNull(mapMark)) {
            poiHelper.iconImage.setImageResource(R.drawable.icon_search_axis);
        } else {
            poiHelper.iconImage.setImageResource(R.drawable.poi_cat_car);
        }
    }

    @Override
    public void readIntentExtras(Bundle extras) {
        boolean hasExtras = extras != null ? true : false;

        if (hasExtras) {
            // Missing keys default to an empty plan id and the first day.
            planId = extras.getString("trip_plan_id", "");
            dayIndex = extras.getInt("trip_daily_page_index", 0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.trip_map;
    }

    @Override
    protected void resumeMap() {
        EngineApi.MV3D_WaitRendering(false);
    }

    @Override
    protected void pauseMap() {
        // Rendering is put on hold while paused and released again in resumeMap.
        EngineApi.MV3D_WaitRendering(true);
    }

    @Override
    public void onMapResumed() {
        // Centers the map on the first place of the current day. Micro-degrees are divided by
        // 1,000,000, so a lon of 126978000 becomes 126.978.
        if (isDayEmpty(dayIndex)) return;
        PoiInfo poi = dailyPlaces.get(dayIndex).get(0);
        GeoPoint poiPosition = new GeoPoint(poi.lat / 1000000.0d, poi.lon / 1000000.0d);
        NaviEngine.MapDisplayHelper.navigateToWgs(
                poiPosition,
                poi.poiName,
                -1
        );
    }

    @Override
    public FavoriteItem getTargetInfo() {
        // Type 0 is the NDB path set in applyMapPoint. Any other type builds the item from the
        // name, the position and the address resolved from pickInfo.
        if (dataDisplayType == 0) {
            return new FavoriteItem(poiResult);
        } else {
            String address = poiHelper.resolveAddress(pickInfo);
            return new FavoriteItem(getFavoriteName(),
                    wgs84Position,
                    address,
                    4);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        EvvovoApi.Map.pauseMoveCenter();
    }

    @Override
    protected void onDragStateChanged(boolean dragInProgress) {
        super.onDragStateChanged(dragInProgress);

        // Dragging drops the pick. The panel is made INVISIBLE rather than GONE, so its layout
        // space is kept.
        if (dragInProgress) {
            mapMark = null;
        }

        if (mapMark != null) {
            poiInfoLayout.setVisibility(View.VISIBLE);
        } else {
            poiInfoLayout.setVisibility(View.INVISIBLE);
        }
    }
}
