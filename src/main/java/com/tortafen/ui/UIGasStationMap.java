/*
 * Shows a set of gas stations, passed in as engine search results in the intent extras, as markers
 * on the engine map, and lets the user pick one to see its name, address text, distance, icon and
 * any cached price summary. onCreate loads the real-time price cache, which sets the starting menu
 * mode. When the map surface is created, showPoisOnMap draws the markers. Taps and drags then
 * change the selection and the info panel. selectStation rebuilds the picked station's detail from
 * a name search on its ubcode and sets the shared ndbResult and selectedStation fields that the
 * text and icon getters read. A price fetch goes through the real-time manager, and on success the
 * screen switches to mode 512 and redraws.
 */
package com.tortafen.ui;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortafen.model.ExtendedPickInfo;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GasPriceInfo;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.navi.PoiSearch;
import com.tortafen.searchresult.IconLoader;
import com.tortafen.ui.info.BaseMapActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.KindRepository;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.PoiListItem;
import com.tortafen.utility.realtime.GasStationsRealTimeManager;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UIGasStationMap extends BaseMapActivity {

    public static final Boolean DEBUG = DebugLog.debugGasStationMap;

    /**
     * Title taken from the "kind_name" extra; when it is null, updateTitle leaves the title
     * unchanged.
     */
    String kindName;
    // brand code of the station mark being added
    int brdCode;

    // data
    ArrayList<NDB_RESULT> dbResultList;
    /**
     * Built one entry per dbResultList item in readIntentExtras; a station's position in this list
     * is also its marker id and its pickIndex.
     */
    ArrayList<PoiSearchResult> stations;

    /**
     * Price snapshot keyed by ubcode; null means no prices are cached yet, and initFreshStart then
     * starts in mode 516.
     */
    HashMap<String, GasPriceInfo> gasStationInfoMap;

    /**
     * Current pick; null means nothing is selected, and showPoisOnMap and onDragStateChanged then
     * hide the info panel.
     */
    ExtendedPickInfo selectedPoi;
    /**
     * Detail of the selected station, built in selectStation and cleared by clearPick;
     * getTargetInfo and the NDB text branches read it.
     */
    PoiSearchResult selectedStation;
    PoiListItem poiListItem;

    /**
     * Static, so the mode survives activity recreation and is read again by setMenuMode and
     * refreshSearchList; initFreshStart sets it only on a fresh start.
     */
    static int currentMode;
    /**
     * Map zoom factor kept across recreation; -1 means no zoom has been read yet, so the next
     * marker draw records the zoom it gets from fitting all markers.
     */
    static int zoomLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initFreshStart, which picks the mode from whether this cache is null.
        loadGasStationCache();
        EvvovoApi.Map.pauseMoveCenter();
        // Only a fresh start picks the mode and selects the first station; on recreation the
        // selection comes back from the retained object, and the static mode and zoom keep their
        // values.
        if (savedInstanceState == null) {
            initFreshStart();
        } else {
            selectedPoi = restoreSelectedPoi(savedInstanceState);
        }

        setMenuMode(currentMode);
        updateTitle();
    }

    void initFreshStart() {
        DebugLog.logDebug(DEBUG, "UIGasStationsMap", "initView()");
        // Resetting to -1 makes the first addGasStationMarks store the zoom that fits all markers
        // instead of reapplying an old one.
        zoomLevel = -1;
        // Needs stations to hold at least one entry, because initSelectedPoi reads
        // stations.get(0).
        initSelectedPoi();
        if (gasStationInfoMap == null) {
            currentMode = 516;
        } else {
            currentMode = 512;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the station markers and puts the map back on the current position when leaving;
        // surfaceCreated redraws the markers through showPoisOnMap.
        EvvovoApi.Map.clearGasStationMark();
        EngineApi.UI_SetMapMoveMode((byte) 0, true, true);
        EngineApi.UI_GoCurrent();
    }

    void updateTitle() {
        if (kindName != null) {
            setTitle(kindName);
        }
    }

    // menu item 512 closes the map, 516 fetches the price info
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the base class handle the item first and returns true for every item, including ids
        // not listed here.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 512:
                finish();
                break;
            case 516:
                currentMode = 516;
                fetchPriceInfo();
                break;
        }
        return true;
    }

    /**
     * Draws all markers first, then either reselects the stored pick, which also fills and shows
     * the info panel, or hides the panel.
     */
    void showPoisOnMap(int mode) {
        DebugLog.logDebug(DEBUG, "UIGasStationsMap", "setCurrentPoisOnMap()");

        addGasStationMarks(mode);

        if (isSelected(selectedPoi)) {
            selectStation(selectedPoi.pickIndex);
        } else {
            hidePoiInfo();
        }
    }

    void hidePoiInfo() {
        poiInfoLayout.setVisibility(View.INVISIBLE);
    }

    void showPoiInfo() {
        poiInfoLayout.setVisibility(View.VISIBLE);
        showDetailButton();
    }

    /**
     * Fills the texts, then the icon, then redraws the markers with currentMode so that the
     * current pick is drawn highlighted.
     */
    void updatePoiInfoViews() {
        setInfoTexts();
        onInitComplete();
        addGasStationMarks(currentMode);
    }

    void initSelectedPoi() {

        // The default selection is the first station, with marker index 0, its engine coordinates
        // and its name.
        PoiSearchResult station = stations.get(0);

        selectedPoi = new ExtendedPickInfo();
        selectedPoi.map_x = station.result.x;
        selectedPoi.map_y = station.result.y;
        selectedPoi.name = station.name;
        selectedPoi.pickIndex = 0;

        targetName = station.name;
    }

    void addGasStationMarks(int mode) {

        // -1 means no selection, so no marker gets the highlighted flag.
        int selectedIndex;
        if (selectedPoi == null) {
            selectedIndex = -1;
        } else {
            selectedIndex = selectedPoi.pickIndex;
        }
        int selectedBrdCode = 0;
        int selectedX = 0;
        int selectedY = 0;

        // clear the previous markers
        EvvovoApi.Map.clearGasStationMark();

        HashMap<String, GasPriceInfo> map = GasStationsRealTimeManager.getInstance().getGasStations();
        // Walks the list from the end down to index 0 and passes i as the marker id, so a later
        // pick returns an index into stations.
        for (int i = stations.size() - 1; i >= 0; i--) {
            PoiSearchResult station = stations.get(i);

            // Overwritten on every pass; after the loop it holds the classified brand of
            // stations.get(0), because index 0 is handled last.
            brdCode = KindRepository.classifyCode(stations.get(i).result.brd_code);

            if(map != null && map.get(station.getUbcode()) != null) {
                GasPriceInfo gasPriceInfo = map.get(station.getUbcode());
            }

            // The selected station is held back here; its brand, coordinates and name are saved,
            // and targetName follows the selection.
            if (i == selectedIndex) {
                // delay setting up the selected item
                selectedBrdCode = brdCode;
                targetName = station.name;
                selectedX = station.result.x;
                selectedY = station.result.y;
            } else {
                EvvovoApi.Map.addGasStationMark(i, brdCode, station.result.x, station.result.y, false);
            }

        }

        // Only a non-negative selection index adds a marker with the highlight flag set to true.
        if ( selectedIndex >= 0 ) {
            // add the selected item last
            EvvovoApi.Map.addGasStationMark(selectedIndex, selectedBrdCode, selectedX, selectedY, true);
        }
        // Fits the view to all markers. On the first draw the fitted zoom is stored; on later
        // draws the stored zoom is reapplied. For example, after a drag updateZoomLevel has saved
        // the user's zoom, and the next redraw keeps it.
        EvvovoApi.Map.zoomAllGasStationMark();

        if (zoomLevel < 0) {
            updateZoomLevel();
        }
        EvvovoApi.Map.setZf(zoomLevel);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Keeps the selection across a configuration change; restoreSelectedPoi reads it back.
        return selectedPoi;
    }

    /**
     * Returns null when there is no bundle or no retained object. If the retained object is not an
     * ExtendedPickInfo, the cast fails, is logged, and the current field value is returned
     * instead.
     */
    private ExtendedPickInfo restoreSelectedPoi(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return null;
        } else if (getLastCustomNonConfigurationInstance() == null) {
            return null;
        } else {
            ExtendedPickInfo restored = null;
            try {
                restored = (ExtendedPickInfo) getLastCustomNonConfigurationInstance();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            return (restored != null) ? restored : selectedPoi;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        ViewGroup parent = (ViewGroup) findViewById(R.id.layout_ui_map);
        poiInfoLayout = (LinearLayout) findViewById(R.id.layout_poi_info);
        // The name, address, distance and icon views of this item are filled later by setInfoTexts
        // and onInitComplete.
        poiListItem = PoiListItem.createWithExtraInfo(getApplicationContext(), parent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }

        // Removes all action bar tabs on every configuration change, but only when an action bar
        // exists.
        actionBar.removeAllTabs();
    }

    private void setInfoTexts() {
        // All three getters read the selection state that selectStation sets up.
        String name = getFavoriteName();
        String addr = getAddressText();
        String dist = getDistanceText();

        poiListItem.nameText.setText(name);
        poiListItem.addressText.setText(addr);
        poiListItem.distanceText.setText(dist);

    }

    private void showDetailButton() {
        // Shows the extra-info row only after selectStation has set requestedKey and while a pick
        // exists; this method never hides it.
        if (poiListItem.requestedKey != null && selectedPoi != null) {
            poiListItem.extraInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getFavoriteName() {

        // Order of choice: a non-empty name from dataManager, then the selected station's name for
        // NDB data, then targetName. Because selectStation stores the station name, the first
        // branch answers after a pick.
        String memoName = dataManager.getName();
        if (memoName != null && memoName.length() > 0) {
            return memoName;
        } else if (isNdbData()) {
            return selectedStation.name;
        } else {
            return targetName;
        }
    }

    @Override
    public void onMapTapped(int x, int y) {
        int currentSelected = EvvovoApi.Map.getGasStationResultOnPick(x, y);

        DebugLog.logDebug(DEBUG, "UIGasStationsMap", "currentSelected:" + currentSelected);

        // A negative result means the tap hit no station marker, so the tap is ignored and the
        // current selection stays.
        if (currentSelected < 0) {
            return;
        }

        // get the pick
        pickInfo = EvvovoApi.getPickOnMap(x, y);

        // Wraps the base pickInfo and records the tapped marker index, which selectStation uses as
        // an index into stations.
        selectedPoi = new ExtendedPickInfo(pickInfo);
        selectedPoi.pickIndex = currentSelected;

        selectStation(selectedPoi.pickIndex);

        clearMapFlag();
    }

    /**
     * Any non-null pick counts as selected; its index is not checked here.
     */
    boolean isSelected(ExtendedPickInfo poi) {
        return poi != null;
    }

    @Override
    public String getShareTitle() {
        return getFavoriteName();
    }

    @Override
    public String getShareText() {
        return getFavoriteName() + "\n" + getAddressText();
    }

    void clearMapFlag() {
        EvvovoApi.Map.clearFlag();
    }

    public void selectStation(int selectedIndex) {

        boolean errorTrap = false;

        // The guard rejects a negative index or a missing list; the index is not compared with the
        // list size before get is called.
        if (selectedIndex >= 0 && stations != null && stations.get(selectedIndex) != null) {

            // Clears the previous icon, ndbResult and station so that onInitComplete and the text
            // getters do not mix data from the old pick.
            clearPick();

            PoiSearchResult station = stations.get(selectedIndex);
            // Only a station whose ubcode passes hasRouteResults is opened; any other station goes
            // to the debug trap.
            if(AppUtils.hasRouteResults(station.getUbcode())){

                poiListItem.requestedKey = station.getUbcode();
                // The detail comes from the first result of a name search on the ubcode, so
                // list.get(0) needs that search to return at least one entry.
                ArrayList<NDB_RESULT> list = PoiSearch.searchByName(station.getUbcode());

                // With wgs84Position cleared, the position-based address and distance branches
                // have no position to work with.
                wgs84Position = null;
                dataDisplayType = 0;
                ndbResult = list.get(0);
                selectedStation = PoiSearch.buildDetail(ndbResult);

                // Looks up the price summary in the cached map by ubcode; when there is no entry,
                // both extra texts are set to empty strings.
                if(gasStationInfoMap != null && gasStationInfoMap.get(poiListItem.requestedKey) != null) {
                    GasPriceInfo info = gasStationInfoMap.get(poiListItem.requestedKey);
                    poiListItem.setExtraInfoAlt(info.getPriceSummary(), info.getPriceSummary(this));
                } else {
                    poiListItem.setExtraInfoAlt("", "");
                }
                // Storing the name makes getFavoriteName return it through its first branch.
                dataManager.setName(selectedStation.name);

                updatePoiInfoViews();
                showPoiInfo();
            } else {
                errorTrap = true;
            }
        } else {
            errorTrap = true;
        }
        // An invalid selection only shows a debug toast; the info panel is left as it was.
        if (errorTrap) {
            DebugLog.toastDebugText(this, DEBUG, "Invalid selectedIndex:" + selectedIndex);
        }
    }

    @Override
    public void clearPick() {
        // A null icon and an iconDisplayType of -1 make onInitComplete fall through to the kind
        // and brand icon lookup.
        icon = null;
        iconDisplayType = -1;
        ndbResult = null;
        selectedStation = null;
    }

    @Override
    protected String getAddressText() {
        String addr = "";
        // The checks run one after another, so a later match overwrites an earlier one; when
        // several hold, the NDB branch wins.
        if (isPositionData()) {
            addr = PoiSearch.AddressFormatter.getAddressForLocation(wgs84Position);
        }

        if (isWgs84Data()) {
            addr = PoiSearch.AddressFormatter.getAddressForLocation(wgs84Position);
        }

        if (isNdbData()) {
            addr = getStationAddress(selectedStation);
        }

        return addr;
    }

    /**
     * Checks the passed station's telephone text and returns it when non-empty; otherwise
     * getFallbackName builds the text from selectedStation.
     */
    String getStationAddress(PoiSearchResult station) {
        if (station.telephone != null && station.telephone.length() > 0) {
            return station.telephone;
        } else {
            return getFallbackName(selectedStation);
        }
    }

    /**
     * Telephone text that contains a comma is returned as is. Otherwise the memo replaces it,
     * unless isSixDigitCode accepts it, and the result goes through formatAddress.
     */
    String getFallbackName(PoiSearchResult station) {
        String telephone = selectedStation.telephone;
        if (telephone != null && telephone.contains(",")) {
            return telephone;
        } else {
            if (!PoiSearch.AddressFormatter.isSixDigitCode(telephone)) {
                try {
                    telephone = selectedStation.memo;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            return PoiSearch.AddressFormatter.formatAddress(telephone);
        }
    }

    String getDistanceText() {
        String dist = "";

        // For NDB data the distance comes from the search result. Otherwise it is computed in
        // metres from the current location to wgs84Position, and stays empty when there is no
        // position.
        if (isNdbData()) {
            dist = FormatUtil.formatDistance(selectedStation.result.distance);
        } else { //wgs84 result
            if (this.wgs84Position != null) {
                int distanceInMetres = EvvovoApi.calcDistanceByWGS84(LocationService.getCurrentGeoPoint(this), wgs84Position);
                dist = FormatUtil.formatDistance(distanceInMetres);
            }
        }
        return dist;
    }

    @Override
    public void onInitComplete() {

        // Order of choice: an explicit bitmap, then an icon resource id, then a kind and brand
        // lookup, then the axis icon when something is selected or the car category icon when
        // nothing is.
        if (icon != null) {
            poiListItem.iconImage.setImageBitmap(icon);
            return;
        }

        if (iconDisplayType != -1) {
            poiListItem.iconImage.setImageResource(iconDisplayType);
            return;
        }

        Bitmap bitmap = null;

        if (selectedStation != null && selectedStation.kindInfo != null) {
            bitmap = IconLoader.getIconWithFallback(selectedStation.kindInfo.kind_code, selectedStation.result.brd_code);
        }

        if (bitmap != null) {
            poiListItem.iconImage.setImageBitmap(bitmap);
            return;
        } else {
            if (isSelected(selectedPoi)) {
                poiListItem.iconImage.setImageResource(R.drawable.icon_search_axis);
            } else {
                poiListItem.iconImage.setImageResource(R.drawable.poi_cat_car);
            }
        }
    }

    @Override
    public void readIntentExtras(Bundle extras) {

        // Narrowed step by step: stations is only built when the list extra is present and
        // non-empty; otherwise stations keeps its previous value, null on a new instance.
        boolean guardedExtras = extras != null;

        if (guardedExtras) {
            kindName = extras.getString("kind_name", null);

            if (extras.getSerializable("dbKindResultList") != null) {
                dbResultList = (ArrayList<NDB_RESULT>) extras.getSerializable("dbKindResultList");
                guardedExtras = (dbResultList != null && dbResultList.size() != 0);

                if (guardedExtras) {
                    stations = new ArrayList<PoiSearchResult>();
                    for (NDB_RESULT result : dbResultList) {
                        // Each engine result becomes one station in the same order, which keeps
                        // marker ids matched to dbResultList positions.
                        PoiSearchResult station = PoiSearch.buildDetail(result);
                        stations.add(station);
                    }
                }
            }
        }
    }

    @Override
    protected void resumeMap() {
        // Resuming passes false to MV3D_WaitRendering; pauseMap passes true.
        EngineApi.MV3D_WaitRendering(false);
    }

    @Override
    protected void pauseMap() {
        EngineApi.MV3D_WaitRendering(true);
    }

    @Override
    protected void onMapTouchDown() {
        EvvovoApi.Map.clearFlag();
    }

    @Override
    public FavoriteItem getTargetInfo() {
        // Built from selectedStation, which is null until a station is selected and again after
        // clearPick.
        return new FavoriteItem(selectedStation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.logDebug(DEBUG, "UIGasStationsMap", "onResume()");
        // Rebuilds the options menu for the current mode on every resume.
        refreshSearchList(currentMode);
    }

    public void refreshSearchList(int refreshCategory) {

        // Does nothing until the options menu exists; otherwise it clears the menu and repopulates
        // it for the given mode.
        if(optionsMenu != null){
            optionsMenu.clear();
            setMenuMode(refreshCategory);
            OptionMenuHelper.populateMenu(optionsMenu, refreshCategory);
        }
    }

    @Override
    protected void onDragStateChanged(boolean dragging) {
        super.onDragStateChanged(dragging);

        // Saves the zoom on every drag change so later marker redraws keep it; starting a drag
        // drops the selection and hides the panel.
        updateZoomLevel();

        if (dragging) {
            selectedPoi = null;
        }

        if (selectedPoi != null) {
            showPoiInfo();
        } else {
            hidePoiInfo();
        }

    }

    void updateZoomLevel() {
        zoomLevel = EvvovoApi.Map.getZf();
    }

    void loadGasStationCache() {
        gasStationInfoMap = GasStationsRealTimeManager.getInstance().getGasStations();
    }

    void fetchPriceInfo() {
        // Without a network connection, only a toast is shown and no request is sent.
        if (!AppUtils.checkNetwork(this)) {
            Toast.makeText(this, R.string.not_connect_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<String> ubcodes = new ArrayList<String>();
        // Collects ubcodes in stations order and sends them together with dbResultList; the result
        // arrives through networkCallback.
        for(PoiSearchResult result : stations) {
            ubcodes.add(result.poiBody.ubcode);
        }
        GasStationsRealTimeManager.getInstance().syncFromWeb(this, ubcodes, dbResultList, networkCallback);
    }

    /**
     * Each callback switches the progress indicator. On success the cache is reloaded, the mode
     * becomes 512, and the menu and markers are rebuilt. On failure only a toast is shown, and the
     * mode stays as it was.
     */
    GasStationsRealTimeManager.GasStationSyncCallback networkCallback = new GasStationsRealTimeManager.GasStationSyncCallback() {
        @Override
        public void onSyncStart() {
            setProgressBarIndeterminate(true);
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onSyncSuccess() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            gasStationInfoMap = GasStationsRealTimeManager.getInstance().getGasStations();
            currentMode = 512;
            refreshSearchList(currentMode);
            showPoisOnMap(currentMode);
        }

        @Override
        public void onSyncFailure() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            Toast.makeText(UIGasStationMap.this, R.string.not_connect_internet, Toast.LENGTH_SHORT).show();

        }
    };

    public String getExtraInfoText() {
        return "";
    }

    @Override
    public String getPoiId() {
        return null;
    }

    protected boolean isMapMode() {
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.parking_map;
    }

    @Override
    public void onMapResumed() {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        EngineApi.MV3D_OnSurfaceChanged(holder.getSurface(), width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
        // Markers are drawn whenever the surface is created, which also restores them after
        // onPause cleared them.
        showPoisOnMap(currentMode);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        EngineApi.MV3D_OnSurfaceDestroyed(holder.getSurface());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
