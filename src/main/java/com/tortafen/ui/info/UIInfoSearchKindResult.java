/*
 * Lists or maps the points of interest of one category, with a row of sub-category tab buttons,
 * and for parking and gas-station categories adds real-time parking, gas price and oil price data
 * to the results. A tab click, or the kindInfos extras, starts searchKinds; its background task
 * queries the offline database and hands four parallel result lists to the UI thread, where only
 * the newest request, matched by a time tag on the list view, replaces the fields. The int
 * displayMode is also the options menu item ID and picks the view: 64 is the list with the oil
 * price panel, 512 and 516 are the gas-station map with and without fetched prices, and 0 and 8
 * are set when no map menu is offered. The real-time managers report through callback fields that
 * toggle the title-bar progress and re-attach cached data to the list adapter. Zoom, selected tab
 * and map pick survive activity recreation through the saved bundle and
 * GasStationsRealTimeManager.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.model.CouponResult2;
import com.tortafen.model.ExtendedPickInfo;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GasPriceInfo;
import com.tortafen.model.OilPrice;
import com.tortafen.model.ParkingLot;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.model.SearchResultItem;
import com.tortafen.model.category.PoiCategory;
import com.tortafen.request.UkListRequest;
import com.tortafen.json.WebAgent;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.NdbSearch;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.navi.PoiSearch;
import com.tortafen.searchresult.IconLoader;
import com.tortafen.searchresult.ListItemFactory;
import com.tortafen.ui.UIParkingMap;
import com.tortafen.ui.UiInfoPoiSearchList;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.utility.AccommodationHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.KindRepository;
import com.tortafen.utility.adapter.PoiAdapter;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.PoiListItem;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.Trace;
import com.tortafen.utility.ViewUtils;
import com.tortafen.utility.parking.ParkingRealTimeManager;
import com.tortafen.utility.realtime.GasStationsRealTimeManager;
import com.tortafen.utility.realtime.OilPriceRealTimeManager;
import com.tortafen.utility.ui.ButtonFactory;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import kr.co.evvovo.engine.struct.NDB_KIND_INFO;
import kr.co.evvovo.engine.struct.NDB_RESULT;

/**
 * Fills state inherited from BaseMapActivity (mapView, poiInfoLayout, poiHelper, poiResult,
 * ndbResult, pickInfo, targetName) and works on the native map only through the gas-station mark
 * calls of EvvovoApi.Map.
 */
public class UIInfoSearchKindResult extends BaseMapActivity {
    /**
     * Passed as the category argument of the analytics event that every sub-category button click
     * sends.
     */
    public String listTitle = "點擊POI清單";
    /**
     * Read from the bQuickSelect extra. It is true for KindResultIntents.createIntent, where tabs
     * come from KindRepository by kindName and the search starts from the first tab. It is false
     * for createKindsIntent, where the search starts from kindInfos.
     */
    boolean quickSelect = false;
    /**
     * When true, the options menu can switch between the list and the engine map. When false, only
     * the list is shown and rows get coupon data instead of real-time syncs.
     */
    boolean showMapMenu = false;
    /**
     * detectModes sets these two flags by comparing kindName with the localized parking and
     * gas-station menu labels. They choose the result limit, the distance cut-off and which
     * real-time data is fetched.
     */
    boolean parkingMode = false;
    boolean gasMode = false;
    /**
     * Whether kindName qualifies for the offline oil price panel. updateViewMode and
     * updateOilPriceView recompute it each time they run.
     */
    boolean oilPriceAvailable = false;
    boolean oilPriceShown = false;
    /**
     * Last oil price snapshot. While it is null, a tap on the oil panel starts a sync instead of
     * opening the oil price screen.
     */
    OilPrice oilPrice;
    /**
     * Gas prices keyed by ubcode, copied from GasStationsRealTimeManager after a sync. The detail
     * panel reads the selected station's label from it. While it is null, the gas map is entered
     * in mode 516 instead of 512.
     */
    HashMap<String, GasPriceInfo> cachedGasPrices;
    /**
     * Overwritten for each station in updateGasStationMarks from its brand code, so after a redraw
     * it holds the value of candidate 0.
     */
    int kindType;
    /**
     * Engine zoom factor kept across mark redraws. A value of 0 or less means the next
     * updateGasStationMarks stores the fit-all zoom instead of applying a saved one.
     */
    int zoomLevel;
    /**
     * Current screen mode, also used as the menu item ID: 64 list with oil panel, 512 gas map with
     * prices, 516 gas map without prices, 0 and 8 from updateOptionsMenu.
     */
    int displayMode;
    /**
     * Tab position read back from the saved bundle. restoreMapState clicks that tab.
     */
    int tabIndex;
    /**
     * Index of the station tapped on the map. It becomes -1 when a drag clears the pick, and it is
     * saved to the bundle.
     */
    int poiHighlight;
    /**
     * Set by restoreMapState so that the tab click it triggers keeps the restored zoom and pick.
     * The click handler clears it again.
     */
    boolean skipReset;
    /**
     * Set by a tab click. The next updateGasStationMarks that finds no pick then highlights
     * station 0 and clears the flag.
     */
    boolean pendingReset;
    PoiAdapter adapter;
    LinearLayout kindTabLayout;
    LinearLayout noDataLayout;
    ListView listView;
    RelativeLayout oilPriceLayout;
    protected Menu optionsMenu;
    TextView oilPriceText;
    /**
     * ndbResults and searchResults are parallel lists in result order. List row i opens
     * ndbResults.get(i), and the adapter rows are built from searchResults.
     */
    ArrayList<NDB_RESULT> ndbResults;
    ArrayList<PoiSearchResult> searchResults;
    /**
     * Cached parking data by ubcode. refreshCachedData fills it, and openParkingMap hands it to
     * UIParkingMap.
     */
    HashMap<String, ParkingLot> parkingLotMap;
    HashMap<String, GasPriceInfo> gasPriceMap;
    /**
     * Current map selection. Its pickIndex indexes gasCandidates, and null means no station is
     * selected.
     */
    ExtendedPickInfo extendedPickInfo;
    ProgressBar progressBar;
    TextView noParkingDataText;
    TextView noDataText;
    EditText searchEdit;
    /**
     * Projection coordinates given to every database search. They stay -1 when the extra is
     * absent.
     */
    int projectLat = -1;
    int projectLon = -1;
    String kindName;
    String titleName;
    /**
     * Categories from the kindInfos extra. Quick-select intents carry none, so the field stays
     * null for them.
     */
    PoiCategory[] kindInfos;
    /**
     * The first 20 stations kept in gas mode, as two parallel lists. A position in them is the
     * marker index given to the engine and the index returned by a map tap.
     */
    ArrayList<NDB_RESULT> gasCandidateNdb;
    ArrayList<PoiSearchResult> gasCandidates;
    /**
     * Used by the parking sync that starts after a quick parking search with a map. On success the
     * refreshed parking cache is attached to the list rows.
     */
    ParkingRealTimeManager.ParkingSyncCallback parkingSyncCallback = new ParkingRealTimeManager.ParkingSyncCallback() {
        public void onSyncStart() {
            setProgressBarIndeterminate(true);
            setProgressBarIndeterminateVisibility(true);
        }

        public void onSyncSuccess() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            refreshCachedData();
        }

        public void onSyncFailed() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
        }
    };
    /**
     * Used by the refresh menu item (516). On success it renews the price snapshot and, while on
     * the gas map, applies mode 512 to the menu and redisplays the selected station. On failure it
     * records 516 but does not rebuild the menu.
     */
    GasStationsRealTimeManager.GasStationSyncCallback gasRefreshCallback = new GasStationsRealTimeManager.GasStationSyncCallback() {
        public void onSyncStart() {
            setProgressBarIndeterminate(true);
            setProgressBarIndeterminateVisibility(true);
        }

        public void onSyncSuccess() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            refreshCachedData();
            cachedGasPrices = GasStationsRealTimeManager.getInstance().getGasStations();
            if (displayMode == 512 || displayMode == 516) {
                displayMode = 512;
                setDisplayMode(displayMode);
                showSelectedPoi();
            }
        }

        public void onSyncFailure() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            displayMode = 516;
            Toast.makeText(UIInfoSearchKindResult.this, R.string.not_connect_internet, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Same as gasRefreshCallback, but used by the sync that starts after a quick gas search, and
     * it does not redisplay the selected station.
     */
    GasStationsRealTimeManager.GasStationSyncCallback gasLoadCallback = new GasStationsRealTimeManager.GasStationSyncCallback() {
        public void onSyncStart() {
            setProgressBarIndeterminate(true);
            setProgressBarIndeterminateVisibility(true);
        }

        public void onSyncSuccess() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            refreshCachedData();
            cachedGasPrices = GasStationsRealTimeManager.getInstance().getGasStations();
            if (displayMode == 512 || displayMode == 516) {
                displayMode = 512;
                setDisplayMode(displayMode);
            }
        }

        public void onSyncFailure() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            displayMode = 516;
            Toast.makeText(UIInfoSearchKindResult.this, R.string.not_connect_internet, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * A web sync and a cache load both refresh the oil panel, while a failure only stops the
     * progress indicator.
     */
    OilPriceRealTimeManager.OilPriceSyncCallback oilSyncCallback = new OilPriceRealTimeManager.OilPriceSyncCallback() {
        public void onSyncStart() {
            setProgressBarIndeterminate(true);
            setProgressBarIndeterminateVisibility(true);
        }

        public void onSyncSuccess() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            updateOilPriceView();
        }

        public void onSyncFailure() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
        }

        // Reached when the manager serves cached prices, so the panel is filled without a network
        // result.
        public void onCacheLoaded() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            updateOilPriceView();
        }
    };
    /**
     * Row i opens UIInfoPOIInfo for ndbResults.get(i), so the adapter rows must stay in the order
     * of ndbResults. The row's icon bitmap goes along as an intent extra.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            NDB_RESULT ndb = ndbResults.get(i);
            // UiInfoPoiSearchList is closed only when closing UiInfoPoiSearch returns false.
            if (!closeActivityOfClass(UiInfoPoiSearch.class))
                closeActivityOfClass(UiInfoPoiSearchList.class);
            Bitmap bitmap = ViewUtils.IconHelper.getPoiBitmap(UIInfoSearchKindResult.this, listView, i);
            Intent intent = BasePoiInfoActivity.IntentFactory.createNdbIntent(UIInfoSearchKindResult.this, UIInfoPOIInfo.class, ndb);
            IntentHelper.putIconExtra(intent, bitmap);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. detectModes needs kindName from the intent extras, and the tabs must
        // exist before restoreMapState or initState click one. A non-quick search starts from
        // kindInfos, while a quick search starts through the first tab click.
        super.onCreate(savedInstanceState);
        detectModes();
        setActivityTitle();
        fillKindName();
        loadKindTabs();
        if (savedInstanceState != null) {
            restoreMapState(savedInstanceState);
        } else {
            initState();
        }
        // For quick selection kindInfos is null, so this returns at once and the tab click has
        // already started the search.
        startSearchFromKinds();
        // Applies the displayMode chosen by initState or restored from the bundle to the map, the
        // list and the oil panel.
        updateViewMode();
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.ga_page_view_search_kind_result);
    }

    @Override
    public void readIntentExtras(Bundle intentExtras) {
        // Extras missing from the bundle keep their defaults: false flags, null names and -1
        // coordinates.
        if (intentExtras == null)
            return;
        quickSelect = intentExtras.getBoolean("bQuickSelect", false);
        showMapMenu = intentExtras.getBoolean("mShowMapViewMeun", false);
        kindName = intentExtras.getString("kind_name", null);
        titleName = intentExtras.getString("set_title_name", null);
        projectLat = intentExtras.getInt("mProjectLat", -1);
        projectLon = intentExtras.getInt("mProjectLon", -1);
        // getParcelableArray returns a Parcelable[], so the elements are cast one by one into a
        // new PoiCategory array.
        Parcelable[] parcelables = intentExtras.getParcelableArray("kindInfos");
        if (parcelables != null) {
            kindInfos = new PoiCategory[parcelables.length];
            for (int i = 0; i < parcelables.length; i++)
                kindInfos[i] = (PoiCategory) parcelables[i];
        }
        logSelection();
    }

    void logSelection() {
        if (quickSelect)
            Trace.logDebug(debugEnabled, "KindResult", "QuickSelect:" + quickSelect + ",Kind1Name:" + kindName);
        else
            Trace.logDebug(debugEnabled, "KindResult", "QuickSelect:" + quickSelect + ",KindName:" + kindName + ",KindInfo:" + kindInfos[0].kind_code);
    }

    @Override
    public void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.listView);
        searchEdit = (EditText) findViewById(R.id.editText);
        // The search box stays hidden, yet fillKindName still writes kindName into it.
        searchEdit.setVisibility(View.GONE);
        kindTabLayout = (LinearLayout) findViewById(R.id.kind3_layout);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_hint_text);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        noParkingDataText = (TextView) findViewById(R.id.no_parking_data_hint);
        noDataText = (TextView) findViewById(R.id.no_data_hint);
        oilPriceLayout = (RelativeLayout) findViewById(R.id.total_oil_price_info);
        ViewGroup mapGroup = (ViewGroup) findViewById(R.id.layout_ui_map);
        // poiHelper drives the station detail panel inside the map layout: name, address,
        // distance, icon and an extra price line.
        poiHelper = PoiListItem.createWithExtraInfo(getApplicationContext(), mapGroup);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        listView.setOnItemClickListener(itemClickListener);
        // The oil panel opens the oil price screen once prices are loaded. Before that, a tap
        // starts a sync, and oilSyncCallback then refreshes the panel.
        oilPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oilPrice != null) {
                    Intent intent = UIInfoRealTimeOil.createIntent(UIInfoSearchKindResult.this, oilPrice);
                    startActivity(intent);
                } else {
                    OilPriceRealTimeManager.getInstance().syncFromWeb(UIInfoSearchKindResult.this, oilSyncCallback);
                }
            }
        });
    }

    /**
     * Searches the codes of every category in kindInfos at once, in array order, in one database
     * query.
     */
    void startSearchFromKinds() {
        if (kindInfos == null)
            return;
        int[] kindCodes = new int[kindInfos.length];
        for (int i = 0; i < kindInfos.length; i++)
            kindCodes[i] = kindInfos[i].kind_code;
        searchKinds(kindCodes);
    }

    void fillKindName() {
        if (kindName != null)
            searchEdit.setText(kindName);
    }

    /**
     * kindName must be set by readIntentExtras before this runs.
     */
    void detectModes() {
        parkingMode = kindName.equals(getResources().getString(R.string.ui_navi_menu_parking));
        gasMode = kindName.equals(getResources().getString(R.string.ui_navi_menu_gas_station));
    }

    void setActivityTitle() {
        if (kindName != null)
            setTitle(kindName);
    }

    /**
     * Sub-category tabs are built from kindInfos only when it holds exactly one category.
     */
    boolean hasSingleKind() {
        return kindInfos != null && kindInfos.length == 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the first menu instance. setDisplayMode and updateMenuVisibility work on this
        // stored menu later.
        if (optionsMenu == null)
            optionsMenu = menu;
        updateOptionsMenu();
        return true;
    }

    @Override
    public FavoriteItem getTargetInfo() {
        // Favorites use the station last chosen on the map, since selectResult sets poiResult.
        return new FavoriteItem(poiResult);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        super.onOptionsItemSelected(item);
        int menuId = item.getItemId();
        // Menu item IDs equal display modes. 512 returns to the list (64), 516 fetches prices
        // again, and 64 leaves the list for the parking map or the gas map.
        switch (menuId) {
            case 512: {
                displayMode = 64;
                updateViewMode();
                setDisplayMode(displayMode);
                break;
            }
            case 516:
                displayMode = 516;
                requestGasRefresh();
                break;
            case 64:
                // In parking mode displayMode stays 64 and only UIParkingMap is launched; the menu
                // below is still rebuilt for 64.
                if (parkingMode) {
                    openParkingMap();
                } else if (gasMode) {
                    // The gas map opens in 512 when prices are cached and in 516 otherwise. For
                    // example, a first visit with no sync finished gives 516.
                    if (cachedGasPrices == null) {
                        displayMode = 516;
                    } else {
                        displayMode = 512;
                    }
                    updateViewMode();
                }
                setDisplayMode(displayMode);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Applies only to screens with a map menu. Every item is hidden while the result list is null
     * or empty, and shown again once results exist.
     */
    private void updateMenuVisibility() {
        if (showMapMenu && optionsMenu != null) {
            boolean show = ndbResults != null && !ndbResults.isEmpty();
            for (int i = 0; i < optionsMenu.size(); ++i) {
                MenuItem menuItem = optionsMenu.getItem(i);
                menuItem.setVisible(show);
            }
        }
    }

    /**
     * Rebuilds the menu for the given mode without changing the displayMode field. It does nothing
     * before onCreateOptionsMenu has supplied the menu.
     */
    public void setDisplayMode(int displayMode) {
        if (optionsMenu != null) {
            optionsMenu.clear();
            setMenuMode(displayMode);
            OptionMenuHelper.populateMenu(optionsMenu, displayMode);
        }
    }

    /**
     * Only quick-select parking or gas screens with a map get the map menu, built for the current
     * displayMode. Non-premium users there get mode 8, and every other screen gets mode 0; both
     * overwrite displayMode.
     */
    private void updateOptionsMenu() {
        if (quickSelect && showMapMenu && (parkingMode || gasMode)) {
            if (!NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
                OptionMenuHelper.populateMenu(optionsMenu, displayMode);
                updateMenuVisibility();
            } else {
                setMenuMode(8);
                displayMode = 8;
            }
        } else {
            setMenuMode(0);
            displayMode = 0;
        }
    }

    /**
     * Needs at least one result. The parking map is launched even when the map data version is
     * unsupported; the toast only warns about it.
     */
    private void openParkingMap() {
        if (ndbResults == null || ndbResults.isEmpty())
            return;
        startActivity(UIParkingMap.newIntent(this, kindName, parkingLotMap, ndbResults));
        if (!ParkingRealTimeManager.getInstance().isVersionSupported(this))
            Toast.makeText(this, R.string.please_update_newest_map_data_hint, Toast.LENGTH_SHORT).show();
    }

    /**
     * With no results the map, the list and the detail panel are all hidden.
     */
    private void setupGasStationView() {
        refreshGasPrices();
        if (ndbResults == null || ndbResults.isEmpty()) {
            mapView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            hideDetailPanel();
            return;
        }
        boolean isVersionSupported = GasStationsRealTimeManager.getInstance().isVersionSupported(this);
        boolean isFeatureEnabled = GasStationsRealTimeManager.isEnabled();
        // An unsupported map data version turns the real-time gas feature off, after a toast, but
        // only while it is still enabled, so the toast shows once per disable.
        if (!isVersionSupported && isFeatureEnabled) {
            Toast.makeText(this, R.string.please_update_newest_map_data_hint, Toast.LENGTH_SHORT).show();
            GasStationsRealTimeManager.disable();
        }
        // Marks are drawn only in the gas map modes. In list mode the prices were refreshed above
        // but nothing is drawn.
        if (displayMode == 512 || displayMode == 516) {
            updateGasStationMarks();
        }
    }

    /**
     * Mode 64 shows the list, with the oil panel when the kind qualifies. Any other mode hides the
     * oil panel and shows the map or the list depending on showMapMenu, with gas-station set-up on
     * the map.
     */
    private void updateViewMode() {
        if (displayMode == 64) {
            oilPriceAvailable = OilPriceRealTimeManager.getInstance().isOfflineGasStation(this, kindName);
            if (oilPriceAvailable) {
                updateOilPriceView();
            } else {
                oilPriceLayout.setVisibility(View.GONE);
            }
            mapView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            hideDetailPanel();
        } else {
            oilPriceLayout.setVisibility(View.GONE);
            if (showMapMenu) {
                mapView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                mapView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            if (gasMode) {
                setupGasStationView();
            }
        }
    }

    /**
     * Redraws every gas candidate marker, with the selected one highlighted, then fits or restores
     * the zoom and reselects the station. For example, with five candidates and index 2 selected,
     * markers 4, 3, 1 and 0 are added plain and marker 2 is added last with the highlight flag.
     */
    void updateGasStationMarks() {
        int selectedIndex = extendedPickInfo == null ? -1 : extendedPickInfo.pickIndex;
        // After a tab click with no pick, station 0 becomes the selection and a fresh
        // ExtendedPickInfo replaces the null one.
        if (selectedIndex == -1 && pendingReset) {
            extendedPickInfo = new ExtendedPickInfo();
            selectedIndex = 0;
            pendingReset = false;
        }
        // Clears the previous marks first, so repeated calls do not stack markers.
        EvvovoApi.Map.clearGasStationMark();
        HashMap<String, GasPriceInfo> priceMap = GasStationsRealTimeManager.getInstance().getGasStations();
        int markerX = 0;
        int markerY = 0;
        int markerKindType = 0;
        for (int i = gasCandidates.size() - 1; i >= 0; i--) {
            PoiSearchResult searchRet = gasCandidates.get(i);
            kindType = KindRepository.classifyCode(gasCandidates.get(i).result.brd_code);
            GasPriceInfo gasInfo = null;
            if (priceMap != null && priceMap.get(searchRet.getUbcode()) != null) {
                gasInfo = priceMap.get(searchRet.getUbcode());
            }
            // The selected station is drawn last so that it stays on top
            if (i == selectedIndex) {
                // The selected station's values are kept for the highlighted mark drawn after the
                // loop.
                markerKindType = kindType;
                targetName = searchRet.name;
                markerX = searchRet.result.x;
                markerY = searchRet.result.y;
            } else {
                EvvovoApi.Map.addGasStationMark(i, kindType, searchRet.result.x, searchRet.result.y, false);
            }
        }
        if (selectedIndex >= 0) {
            EvvovoApi.Map.addGasStationMark(selectedIndex, markerKindType, markerX, markerY, true);
        }
        // The engine first zooms to fit all marks. With zoomLevel 0, after a tab click, that fit
        // zoom is stored; otherwise the zoom saved by a drag or restore replaces it.
        EvvovoApi.Map.zoomAllGasStationMark();
        if (zoomLevel <= 0) {
            saveZoomLevel();
        }
        EvvovoApi.Map.setZf(zoomLevel);
        // Reselecting fills the detail panel, but only in the gas map modes, since selectResult
        // checks displayMode.
        if (selectedIndex >= 0)
            selectResult(selectedIndex);
    }

    void saveZoomLevel() {
        zoomLevel = EvvovoApi.Map.getZf();
    }

    /**
     * A quick-select tab row holding one button is hidden. A kindInfos row is hidden at two
     * buttons, because it always starts with the parent tab, so two means a single child.
     */
    private void loadKindTabs() {
        if (quickSelect) {
            loadTabsFromRepository();
            hideIfSingleTab();
        } else {
            loadTabsFromKindInfos();
            hideIfDoubleTab();
        }
    }

    /**
     * performClick runs the first button's listener, which starts the search. The first child is
     * cast to Button.
     */
    private void clickFirstTab() {
        if (kindTabLayout != null) {
            Button firstChild = (Button) kindTabLayout.getChildAt(0);
            if (firstChild != null) {
                firstChild.performClick();
            }
        }
    }

    private void hideIfSingleTab() {
        hideTabLayoutIfCount(1);
    }

    private void hideIfDoubleTab() {
        hideTabLayoutIfCount(2);
    }

    /**
     * Only an exact count hides the row; for example, a quick-select row with three buttons stays
     * visible.
     */
    private void hideTabLayoutIfCount(int tabCount) {
        if (kindTabLayout != null) {
            if (kindTabLayout.getChildCount() == tabCount) {
                kindTabLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One button per KindRepository entry of kindName's group, in map order, after accommodation
     * promo entries are removed. The label size level is decided once for the whole row.
     */
    void loadTabsFromRepository() {
        LinkedHashMap<String, KindRepository.KindEntry> results = KindRepository.getInstance(getApplicationContext()).findGroup(kindName).codes;
        results = AccommodationHelper.removeAccommodationPromo(this, results);
        int level = nameLevel(results);
        for (Map.Entry<String, KindRepository.KindEntry> entry : results.entrySet()) {
            KindRepository.KindEntry kind = entry.getValue();
            final String label = entry.getKey();
            int[] codes = kind.getCodes();
            int kindCode = -1;
            // An entry whose code is not an integer gets no button. The search uses the entry's
            // getCodes array; the parsed code only picks the icon and is passed to the button.
            try {
                kindCode = Integer.parseInt(kind.code);
                BitmapDrawable icon = ButtonFactory.getDrawable(this, label, kindCode);
                addButton(label, kindCode, codes, level, icon);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 2 as soon as any label has five or more characters, otherwise 1. For example, labels
     * of three and four characters give 1, and adding a six-character label gives 2.
     */
    private int nameLevel(LinkedHashMap<String, KindRepository.KindEntry> results) {
        int nameLength = 1;
        for (Map.Entry<String, KindRepository.KindEntry> entry : results.entrySet()) {
            String name = entry.getKey();
            if (name != null && name.length() >= 5) {
                nameLength = 2;
                break;
            }
        }
        return nameLength;
    }

    /**
     * For a top-level category (kind2_idx and kind3_idx both -1), buttons come from getChildKinds
     * labelled with kind2_name. For a second-level one (only kind3_idx -1), they come from
     * listChildKinds labelled with kind3_name. A third-level category gets no tabs.
     */
    void loadTabsFromKindInfos() {
        if (!hasSingleKind())
            return;
        PoiCategory kind = kindInfos[0];
        boolean kind2KindAdded3 = kind.kind2_idx == -1 && kind.kind3_idx == -1;
        boolean kind2KindAdded2 = kind.kind2_idx != -1 && kind.kind3_idx == -1;
        int kindCode = kind.kind_code;
        if (kind2KindAdded3) {
            ArrayList<NDB_KIND_INFO> kind2to3list = NdbSearch.getChildKinds(kindCode);
            int nameLength = kind2Level(kind2to3list);
            addKindTab(kindTabLayout, kind.kind_code, nameLength);
            addKind2Buttons(kind2to3list, nameLength);
        } else if (kind2KindAdded2) {
            ArrayList<NDB_KIND_INFO> kind3list = NdbSearch.listChildKinds(kindCode);
            int nameLength = kind3Level(kind3list);
            addKindTab(kindTabLayout, kind.kind_code, nameLength);
            addKind3Buttons(kind3list, nameLength);
        }
    }

    /**
     * Same five-character rule as nameLevel, applied to kind2_name.
     */
    int kind2Level(ArrayList<NDB_KIND_INFO> kind2to3list) {
        int nameLength = 1;
        for (NDB_KIND_INFO kind2Info : kind2to3list) {
            if (kind2Info.kind2_name.length() >= 5) {
                nameLength = 2;
                break;
            }
        }
        return nameLength;
    }

    /**
     * Same five-character rule as nameLevel, applied to kind3_name.
     */
    int kind3Level(ArrayList<NDB_KIND_INFO> kind3list) {
        int nameLength = 1;
        for (NDB_KIND_INFO kind3Info : kind3list) {
            if (kind3Info.kind3_name.length() >= 5) {
                nameLength = 2;
                break;
            }
        }
        return nameLength;
    }

    /**
     * Tab for the parent category itself. Its click reruns the full kindInfos search instead of a
     * single code, and it sends no analytics event.
     */
    void addKindTab(LinearLayout kindCode2Layout, int kind2Code, int nameLength) {
        android.view.View.OnClickListener onClickListener = v -> {
            clearTabSelection();
            v.setSelected(true);
            reloadCurrentKinds();
            setActivityTitle();
            // Unless restoreMapState asked to keep them, a tab switch forgets the zoom and pick so
            // the new results are fitted and station 0 is highlighted.
            if (!skipReset) {
                zoomLevel = 0;
                pendingReset = true;
                extendedPickInfo = null;
            }
            skipReset = false;
        };
        Button button = ButtonFactory.createButton(this, kind2Code, nameLength, onClickListener);
        kindCode2Layout.addView(button);
    }

    void addKind2Buttons(ArrayList<NDB_KIND_INFO> kind2to3list, int nameLength) {
        for (NDB_KIND_INFO kind2Info : kind2to3list) {
            addKindButton(kind2Info.kind2_name, kind2Info.kind_code, nameLength);
        }
    }

    void addKind3Buttons(ArrayList<NDB_KIND_INFO> kind3list, int nameLength) {
        for (NDB_KIND_INFO kind3Info : kind3list) {
            addKindButton(kind3Info.kind3_name, kind3Info.kind_code, nameLength);
        }
    }

    /**
     * A child button searches just its own kind code.
     */
    void addKindButton(final String label, int kindCode, int nameLength) {
        final int[] codes = {kindCode};
        BitmapDrawable icon = ButtonFactory.createDrawable(this, kindCode);
        addButton(label, kindCode, codes, nameLength, icon);
    }

    /**
     * The button searches the given codes. For repository tabs this can be several codes, for
     * database children it is one.
     */
    void addButton(final String label, int kindCode, final int[] codes, int nameLength, BitmapDrawable icon) {
        String name = label;
        int kind = kindCode;
        Trace.logDebug(debugEnabled, "KindResult", "Add button:" + name + "," + kind);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGaEvent(listTitle, kindName, label);
                clearTabSelection();
                v.setSelected(true);
                searchKinds(codes);
                // Resetting zoomLevel to 0 makes the next mark drawing store the fit-all zoom.
                // pendingReset makes it highlight station 0, and the old pick is dropped because
                // its index belonged to the previous result list.
                if (!skipReset) {
                    zoomLevel = 0;
                    pendingReset = true;
                    extendedPickInfo = null;
                }
                skipReset = false;
            }
        };
        Button button = ButtonFactory.buildButton(this, label, kindCode, codes, nameLength, clickListener, icon);
        kindTabLayout.addView(button);
    }

    /**
     * Returns the first selected button, or 0 when none is selected or the row is missing.
     */
    int selectedTabIndex() {
        int index = 0;
        if (kindTabLayout == null)
            return index;
        if (kindTabLayout.getChildCount() > 0) {
            for (int i = 0; i < kindTabLayout.getChildCount(); i++) {
                View button = kindTabLayout.getChildAt(i);
                boolean selected = button.isSelected();
                if (selected) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    void clearTabSelection() {
        if (kindTabLayout == null)
            return;
        if (kindTabLayout.getChildCount() > 0) {
            for (int i = 0; i < kindTabLayout.getChildCount(); i++) {
                View button = kindTabLayout.getChildAt(i);
                button.setSelected(false);
            }
        }
    }

    private void reloadCurrentKinds() {
        startSearchFromKinds();
    }

    /**
     * Each search tags the list view with its start time, so only the task whose time still
     * matches the tag may publish its results.
     */
    private void searchKinds(final int[] kindCodes) {
        Long requestTime = System.currentTimeMillis();
        listView.setTag(requestTime);
        // Each search gets a new cached thread pool, so searches can overlap. The task builds its
        // own lists off the UI thread and copies them into the activity fields only in
        // onPostExecute.
        new AsyncTask<Object, Object, ArrayList<SearchResultItem>>() {
            ArrayList<PoiSearchResult> newSearchResults;
            ArrayList<NDB_RESULT> newNdbResults;
            ArrayList<NDB_RESULT> newGasCandidateNdb;
            ArrayList<PoiSearchResult> newGasCandidates;

            @Override
            protected ArrayList<SearchResultItem> doInBackground(Object[] params) {
                // Quick parking searches return at most 30 records and quick gas searches at most
                // 200; other searches use the plain database call.
                ArrayList<NDB_RESULT> foundResults = null;
                if (quickSelect && parkingMode) {
                    foundResults = NdbSearch.searchPoisWithLimit(kindCodes, projectLat, projectLon, 30);
                } else if (quickSelect && gasMode) {
                    foundResults = NdbSearch.searchPoisWithLimit(kindCodes, projectLat, projectLon, 200);
                } else {
                    foundResults = NdbSearch.searchPois(kindCodes, projectLat, projectLon);
                }
                // An empty or null engine result still leads to all four result lists being
                // replaced with empty ones. The screen then shows the no-data state instead of
                // the previous tab's data.
                boolean success = foundResults != null && foundResults.size() != 0;
                newSearchResults = new ArrayList<>();
                newNdbResults = new ArrayList<>();
                newGasCandidateNdb = new ArrayList<>();
                newGasCandidates = new ArrayList<>();
                if (!success) {
                    return null;
                } else {
                    ArrayList<String> ubCodes = new ArrayList<>();
                    for (NDB_RESULT ndb : foundResults) {
                        PoiSearchResult poi = PoiSearch.buildDetail(ndb);
                        // Quick searches drop parking lots beyond 2 km and gas stations beyond 20 km
                        if ((quickSelect && parkingMode && poi.result.distance > 2000)
                                || (quickSelect && gasMode && poi.result.distance > 20000)) {
                            continue;
                        }
                        newSearchResults.add(poi);
                        newNdbResults.add(ndb);
                        ubCodes.add(poi.poiBody.ubcode);
                        // The cap counts kept stations, after the distance filter. For example, of
                        // 200 found stations with 30 beyond 20 km, the 20 nearest-in-order
                        // survivors become candidates.
                        if (gasMode && newGasCandidateNdb.size() < 20) {
                            newGasCandidateNdb.add(ndb);
                            newGasCandidates.add(poi);
                        }
                    }
                    return ListItemFactory.ResultListBuilder.buildItemsFromQueries(newSearchResults);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the calling thread before the background work, so the progress state
                // replaces the list at once.
                updateViewState(100);
            }

            @Override
            protected void onPostExecute(ArrayList<SearchResultItem> result) {
                showResults(result);
            }

            protected void showResults(ArrayList<SearchResultItem> result) {
                super.onPostExecute(result);
                // A superseded task leaves every field and view untouched, including the progress
                // state set by the newer search.
                if (isLatestRequest()) {
                    searchResults = newSearchResults;
                    ndbResults = newNdbResults;
                    gasCandidateNdb = newGasCandidateNdb;
                    gasCandidates = newGasCandidates;
                    boolean noData = result == null || result.size() == 0;
                    // No data also hides the map and the detail panel, so the markers and the
                    // panel of an earlier tab are not shown over the hint.
                    if (noData) {
                        updateViewState(3);
                        mapView.setVisibility(View.GONE);
                        hideDetailPanel();
                    } else {
                        updateViewState(0);
                        setResultAdapter(result);
                        ArrayList<String> ubCodes = new ArrayList<>();
                        for (PoiSearchResult poi : searchResults) {
                            ubCodes.add(poi.poiBody.ubcode);
                        }
                        // With a map menu, quick parking and gas searches start their real-time
                        // syncs. Other screens with a map menu start none.
                        if (showMapMenu) {
                            if (quickSelect && parkingMode) {
                                ParkingRealTimeManager.getInstance().syncExtraParkingData(UIInfoSearchKindResult.this, ubCodes, ndbResults, parkingSyncCallback);
                            } else if (quickSelect && gasMode) {
                                GasStationsRealTimeManager.getInstance().syncFromWeb(UIInfoSearchKindResult.this, ubCodes, gasCandidateNdb, gasLoadCallback);
                                OilPriceRealTimeManager.getInstance().syncFromWeb(UIInfoSearchKindResult.this, oilSyncCallback);
                                // Reapplies the view mode so that a gas map already showing (512
                                // or 516) redraws its marks for the new candidates.
                                updateViewMode();
                            }
                        } else {
                            // Without a map menu, the rows get coupon data from the web instead.
                            loadGasPrices(ubCodes);
                        }
                    }
                    // Runs for empty results too, so the menu items are hidden when nothing was
                    // found.
                    updateOilPriceView();
                    updateMenuVisibility();
                }
            }

            // Results of a search that was superseded by a newer one are ignored
            boolean isLatestRequest() {
                // The tag is null until the first search sets it.
                Long currentThreadTime = (Long) listView.getTag();
                return currentThreadTime != null && requestTime.longValue() == currentThreadTime.longValue();
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Replaces the adapter each time. Later data merges from refreshCachedData and the coupon
     * results replace its items in place.
     */
    public void setResultAdapter(ArrayList<SearchResultItem> items) {
        adapter = new PoiAdapter(this, items);
        listView.setAdapter(adapter);
    }

    /**
     * Runs only with a network connection and at least one result. It sends the ubcodes as a
     * UkListRequest and merges the returned coupon map into the rows.
     */
    public void loadGasPrices(final ArrayList<String> ubCodes) {
        if (AppUtils.checkNetwork(this) && ndbResults != null && !ndbResults.isEmpty()) {
            new AsyncTask<Object, Object, CouponResult2>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    setProgressBarIndeterminate(true);
                    setProgressBarIndeterminateVisibility(true);
                }

                @Override
                protected CouponResult2 doInBackground(Object[] params) {
                    UkListRequest request = new UkListRequest("", ubCodes);
                    return WebAgent.getPoiSearchList(UIInfoSearchKindResult.this, request);
                }

                @Override
                protected void onPostExecute(CouponResult2 result) {
                    super.onPostExecute(result);
                    setProgressBarIndeterminate(false);
                    setProgressBarIndeterminateVisibility(false);
                    applyPrices(result);
                }

                synchronized void applyPrices(CouponResult2 coupons) {
                    DebugLog.logDebug("KindResult", "GetPostResult:" + coupons.getOutputCode());
                    // Only output code 1 updates the rows. Rows are rebuilt from the current
                    // searchResults, so every row keeps its place and only gains a payload.
                    if (coupons.getOutputCode() == 1) {
                        HashMap<String, CouponResult2.CouponInfo> gasPriceMap = coupons.getCouponMap();
                        ArrayList<SearchResultItem> items2 = attachCoupons(searchResults, gasPriceMap);
                        if (adapter != null) {
                            adapter.setItems(items2);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        coupons.getOutputCode();
                    }
                }
            }.execute();
        }
    }

    /**
     * One row per result that has both result and poiBody, carrying the matching parking lot, null
     * when none matches, and icon 8. Null input gives an empty list. A
     * ConcurrentModificationException stops the loop, and the rows built so far are returned.
     */
    public synchronized static ArrayList<SearchResultItem> attachParkingLots(
            ArrayList<PoiSearchResult> searchResults, HashMap<String, ParkingLot> parkingLotMap) {
        ArrayList<SearchResultItem> searchItems = new ArrayList<>();
        if (searchResults != null && parkingLotMap != null) {
            try {
                for (PoiSearchResult poi : searchResults) {
                    if (poi.result != null && poi.poiBody != null) {
                        ParkingLot parking = parkingLotMap.get(poi.poiBody.ubcode);
                        SearchResultItem item = ListItemFactory.createListItem(poi, 4);
                        item.setPayload(parking);
                        item.setIconId(8);
                        searchItems.add(item);
                    }
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
        return searchItems;
    }

    /**
     * Same row building with the gas price as payload and icon 7. A null result list gives an
     * empty list. The map is read without a null check; refreshCachedData calls this only with a
     * non-null map.
     */
    public synchronized static ArrayList<SearchResultItem> attachGasPrices(ArrayList<PoiSearchResult> searchResults, HashMap<String, GasPriceInfo> gasPriceMap) {
        ArrayList<SearchResultItem> searchItems = new ArrayList<>();
        if (searchResults == null)
            return searchItems;
        try {
            for (PoiSearchResult poi : searchResults) {
                if (poi.result != null && poi.poiBody != null) {
                    GasPriceInfo gasInfo = gasPriceMap.get(poi.poiBody.ubcode);
                    SearchResultItem item = ListItemFactory.createListItem(poi, 4);
                    item.setPayload(gasInfo);
                    item.setIconId(7);
                    searchItems.add(item);
                }

            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        return searchItems;
    }

    /**
     * Unlike the other two, it sets no icon and adds the payload only for a matching coupon. Both
     * arguments are read without a null check.
     */
    public synchronized static ArrayList<SearchResultItem> attachCoupons(ArrayList<PoiSearchResult> searchResults, HashMap<String, CouponResult2.CouponInfo> couponInfoMap) {
        ArrayList<SearchResultItem> searchItems = new ArrayList<>();
        try {
            for (PoiSearchResult poi : searchResults) {
                if (poi.result != null && poi.poiBody != null) {
                    CouponResult2.CouponInfo coupon = couponInfoMap.get(poi.poiBody.ubcode);
                    SearchResultItem item = ListItemFactory.createListItem(poi, 4);
                    if (coupon != null) {
                        item.setPayload(coupon);
                    }
                    searchItems.add(item);
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        return searchItems;
    }

    // 0 shows the list, 3 the no-data hint, 100 the progress bar
    public void updateViewState(int viewState) {
        // Every call sets all five views, so any state other than 0, 3 and 100 hides them all.
        int noDataLayout = View.GONE;
        int noDataHint = View.GONE;
        int progress = View.GONE;
        int noParkingHint = View.GONE;
        int listView = View.GONE;
        switch (viewState) {
            case 3:
                noDataLayout = View.VISIBLE;
                // A parking kind gets its own no-data hint; every other kind gets the generic one.
                if (kindName.equals(getString(R.string.ui_navi_menu_parking))) {
                    noParkingHint = View.VISIBLE;
                } else {
                    noDataHint = View.VISIBLE;
                }
                break;
            case 100:
                progress = View.VISIBLE;
                break;
            case 0:
                listView = View.VISIBLE;
                break;
            default:
                break;
        }
        this.noDataLayout.setVisibility(noDataLayout);
        this.listView.setVisibility(listView);
        this.progressBar.setVisibility(progress);
        this.noParkingDataText.setVisibility(noParkingHint);
        this.noDataText.setVisibility(noDataHint);
    }

    /**
     * Runs on a fresh start so that parking and gas data from an earlier screen is not shown.
     */
    void clearCaches() {
        ParkingRealTimeManager.getInstance().clearCache();
        GasStationsRealTimeManager.getInstance().reset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies cached real-time data on return, since it may have been synced while another
        // screen was in front.
        refreshCachedData();
    }

    /**
     * Both merges build rows from searchResults. When a kind qualifies for both, the gas rows
     * replace the parking rows because they run second. Before the first results the adapter is
     * null and nothing changes.
     */
    void refreshCachedData() {
        if (ParkingRealTimeManager.getInstance().shouldShowOfflineParking(this, kindName)) {
            parkingLotMap = ParkingRealTimeManager.getInstance().getCache();
            if (parkingLotMap != null) {
                ArrayList<SearchResultItem> items = attachParkingLots(searchResults, parkingLotMap);
                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        if (GasStationsRealTimeManager.getInstance().isOfflineGasStation(this, kindName)) {
            gasPriceMap = GasStationsRealTimeManager.getInstance().getGasStations();
            if (gasPriceMap != null) {
                ArrayList<SearchResultItem> items = attachGasPrices(searchResults, gasPriceMap);
                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Acts only in list mode 64 for a qualifying kind and never hides the panel; updateViewMode
     * does the hiding.
     */
    void updateOilPriceView() {
        oilPriceAvailable = OilPriceRealTimeManager.getInstance().isOfflineGasStation(this, kindName);
        if (oilPriceAvailable && displayMode == 64) {
            oilPrice = OilPriceRealTimeManager.getInstance().getOilPrices();
            oilPriceText = (TextView) oilPriceLayout.findViewById(R.id.info_oil_price);
            oilPriceLayout.setVisibility(View.VISIBLE);
            // Without fetched prices the panel asks the user to go online instead of showing text
            // built from the snapshot.
            if (OilPriceRealTimeManager.getInstance().hasOilPrices()) {
                oilPriceText.setText(oilPrice.getDisplayText(this));
            } else {
                oilPriceText.setText(R.string.plz_open_internet_to_get_oil_price);
            }
            oilPriceShown = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        EngineApi.MV3D_OnSurfaceChanged(holder.getSurface(), width, height);
    }

    /**
     * A new surface needs the markers and the selection drawn again.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
        refreshMapPois();
    }

    /**
     * Redraws only with results and in the gas map modes.
     */
    void refreshMapPois() {
        Trace.logDebug(debugEnabled, "KindResult", "setCurrentPoisOnMap()");
        if (ndbResults != null && !ndbResults.isEmpty()) {
            if (displayMode == 512
                    || displayMode == 516) {
                updateGasStationMarks();
                showSelectedPoi();
            }
        }
    }

    /**
     * A valid pick reopens its station's panel; otherwise the panel is hidden.
     */
    void showSelectedPoi() {
        if (isValid(extendedPickInfo)) {
            selectResult(extendedPickInfo.pickIndex);
        } else {
            hideDetailPanel();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        EngineApi.MV3D_OnSurfaceDestroyed(holder.getSurface());
    }

    /**
     * INVISIBLE keeps the panel's layout space, so the map does not resize when it is hidden.
     */
    void hideDetailPanel() {
        poiInfoLayout.setVisibility(View.INVISIBLE);
    }

    void showPoiPanel() {
        poiInfoLayout.setVisibility(View.VISIBLE);
        fillDetailPanel();
    }

    /**
     * Needs both the station key set by selectResult and a pick. The price line is filled only
     * when the cached map holds that station, but the extra info row is shown in either case.
     */
    private void fillDetailPanel() {
        if (poiHelper.requestedKey == null || extendedPickInfo == null)
            return;
        if (cachedGasPrices != null && cachedGasPrices.get(poiHelper.requestedKey) != null) {
            GasPriceInfo price = cachedGasPrices.get(poiHelper.requestedKey);
            if (price != null) {
                poiHelper.setExtraInfoAlt(price.getLabel(), price.getLabelText(this));
            }
        }
        poiHelper.extraInfoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapTapped(int mapX, int mapY) {
        // The engine returns a marker index, negative when no gas-station marker was hit; the
        // index is then used for gasCandidates.
        int currentSelected = EvvovoApi.Map.getGasStationResultOnPick(mapX, mapY);
        Trace.logDebug(debugEnabled, "KindResult", "currentSelected:" + currentSelected);
        if (currentSelected < 0)
            return;
        pickInfo = EvvovoApi.getPickOnMap(mapX, mapY);
        extendedPickInfo = new ExtendedPickInfo(pickInfo);
        extendedPickInfo.pickIndex = currentSelected;
        poiHighlight = extendedPickInfo.pickIndex;
        selectResult(extendedPickInfo.pickIndex);
        // The engine's pick flag is cleared after the selection is handled.
        clearPickFlag();
    }

    void refreshGasPrices() {
        cachedGasPrices = GasStationsRealTimeManager.getInstance().getGasStations();
    }

    /**
     * Works only on the gas map (512 or 516). The station's ubcode is searched again and the first
     * record becomes ndbResult and poiResult for the panel, favorites and sharing.
     */
    public void selectResult(int selectedIndex) {
        if (displayMode != 516 && displayMode != 512) {
            return;
        }
        boolean foundCorrectIndex = false;
        // The index must be non-negative and the candidate lists non-empty.
        if (selectedIndex >= 0 && gasCandidateNdb != null && gasCandidateNdb.size() > 0) {
            if (gasCandidateNdb.get(selectedIndex) != null) {
                clearPick();
                PoiSearchResult result = gasCandidates.get(selectedIndex);
                // Stations for which AppUtils.hasRouteResults reports false are left unselected,
                // and only the debug toast below shows.
                if (AppUtils.hasRouteResults(result.getUbcode())) {
                    foundCorrectIndex = true;
                    poiHelper.requestedKey = result.getUbcode();
                    ArrayList<NDB_RESULT> ndbs = PoiSearch.searchByName(result.getUbcode());
                    // Clearing the WGS84 position and setting type 0 makes the distance text come
                    // from the database record.
                    wgs84Position = null;
                    dataDisplayType = 0;
                    ndbResult = ndbs.get(0);
                    poiResult = PoiSearch.buildDetail(ndbResult);
                    if (cachedGasPrices != null && cachedGasPrices.get(poiHelper.requestedKey) != null) {
                        GasPriceInfo price = cachedGasPrices.get(poiHelper.requestedKey);
                        poiHelper.setExtraInfoAlt(price.getLabel(), price.getLabelText(this));
                    }
                    dataManager.select(poiResult.name);
                    applySelection();
                    showPoiPanel();
                }
            }
        }
        if (!foundCorrectIndex) {
            Trace.toastDebugText(this, debugEnabled, "Invalid selectedIndex:" + selectedIndex);
        }
    }

    void clearPickFlag() {
        EvvovoApi.Map.clearFlag();
    }

    /**
     * Fills the texts first, then the icon, then the favorite button state for the newly selected
     * poiResult.
     */
    void applySelection() {
        fillInfoTexts();
        onInitComplete();
        updateFavoriteButton(favoriteButton);
    }

    /**
     * Icon order: a supplied bitmap, then the iconDisplayType resource, then the kind and brand
     * icon, then the axis icon for a valid pick, and the car icon as the last fallback.
     */
    @Override
    public void onInitComplete() {
        if (icon != null) {
            poiHelper.iconImage.setImageBitmap(icon);
        } else {
            if (iconDisplayType != -1) {
                poiHelper.iconImage.setImageResource(iconDisplayType);
            } else {
                Bitmap iconBitmap = null;
                if (poiResult != null && poiResult.kindInfo != null) {
                    iconBitmap = IconLoader.getIconWithFallback(poiResult.kindInfo.kind_code, poiResult.result.brd_code);
                }
                if (iconBitmap != null) {
                    poiHelper.iconImage.setImageBitmap(iconBitmap);
                } else {
                    if (isValid(extendedPickInfo)) {
                        poiHelper.iconImage.setImageResource(R.drawable.icon_search_axis);
                    } else {
                        poiHelper.iconImage.setImageResource(R.drawable.poi_cat_car);
                    }
                }
            }
        }
    }

    private void fillInfoTexts() {
        String name = getFavoriteName();
        String address = getAddressText();
        String distance = computeDistanceText();
        poiHelper.nameText.setText(name);
        poiHelper.addressText.setText(address);
        poiHelper.distanceText.setText(distance);
    }

    /**
     * Database results use their stored distance. Otherwise, when a WGS84 position exists, the
     * distance from the current location is computed; failing both, the text is empty.
     */
    String computeDistanceText() {
        String distance = "";
        if (isNdbData()) {
            distance = FormatUtil.formatDistance(poiResult.result.distance);
        } else if (wgs84Position != null) {
            distance = FormatUtil.formatDistance(EvvovoApi.calcDistanceByWGS84(LocationService.getCurrentGeoPoint(this), wgs84Position));
        }
        return distance;
    }

    /**
     * Each drag state change stores the current zoom, so later mark redraws keep the user's zoom.
     * A started drag drops the pick, which hides the panel and resets the highlight.
     */
    @Override
    protected void onDragStateChanged(boolean isDragging) {
        super.onDragStateChanged(isDragging);
        saveZoomLevel();
        if (isDragging)
            extendedPickInfo = null;
        if (extendedPickInfo != null) {
            showPoiPanel();
        } else {
            poiHighlight = -1;
            hideDetailPanel();
        }
    }

    /**
     * Saves the selected tab, mode, zoom and highlight, so that a recreated activity reopens the
     * same tab and map view.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putInt("tabIndex", selectedTabIndex());
        state.putInt("displayMode", displayMode);
        state.putInt("zoomLevel", zoomLevel);
        state.putInt("poiHighlight", poiHighlight);
        // The pick is not written to the bundle. It is parked in GasStationsRealTimeManager and
        // read back in restoreMapState, and initState clears it on a fresh start.
        GasStationsRealTimeManager.setData(extendedPickInfo);
        // The base class saves its own state after these keys are written.
        super.onSaveInstanceState(state);
    }

    /**
     * Runs after loadKindTabs, so the tab buttons already exist. The pick is read back from
     * GasStationsRealTimeManager.
     */
    void restoreMapState(Bundle state) {
        zoomLevel = state.getInt("zoomLevel");
        displayMode = state.getInt("displayMode");
        tabIndex = state.getInt("tabIndex");
        poiHighlight = state.getInt("poiHighlight");
        extendedPickInfo = GasStationsRealTimeManager.getData();
        clearTabSelection();
        // loadKindTabs has already run in onCreate. A saved tab index with no button, such as 0
        // when no tabs were loaded, selects and clicks nothing.
        if (kindTabLayout.getChildAt(tabIndex) != null)
            kindTabLayout.getChildAt(tabIndex).setSelected(true);
        // The click below sees skipReset and keeps the restored zoom and pick. If no button
        // exists, the flag stays set until a later tab click consumes it.
        skipReset = true;
        Button clicked = (Button) kindTabLayout.getChildAt(tabIndex);
        if (clicked != null) {
            clicked.performClick();
        }
    }

    /**
     * Runs only on a fresh start. The first tab's click starts the search now, but its results
     * arrive on the UI thread after onCreate returns, by which time displayMode below is set.
     */
    void initState() {
        if (quickSelect) {
            clickFirstTab();
        }
        // A screen with a map menu starts in list mode 64, and the menu then offers the map.
        if (showMapMenu) {
            displayMode = 64;
        } else {
            displayMode = 0;
        }
        tabIndex = 0;
        clearCaches();
        // Drops any pick parked by an earlier onSaveInstanceState, so that restoreMapState only
        // reads data from the same screen.
        GasStationsRealTimeManager.clearData();
    }

    @Override
    protected void onMapTouchDown() {
        // A touch on the map clears the engine's pick flag before any new tap is handled.
        EvvovoApi.Map.clearFlag();
    }

    /**
     * Needs a network connection. It sends the ubcodes of all results, while only the first 20
     * candidates go along as engine records.
     */
    void requestGasRefresh() {
        if (!AppUtils.checkNetwork(this)) {
            Toast.makeText(this, R.string.not_connect_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> ubCodes = new ArrayList<>();
        for (PoiSearchResult poi : searchResults) {
            ubCodes.add(poi.poiBody.ubcode);
        }
        GasStationsRealTimeManager.getInstance().syncFromWeb(this, ubCodes, gasCandidateNdb, gasRefreshCallback);
    }

    @Override
    public void onDestroy() {
        // The gas-station marks live in the native map engine, so they are cleared both when the
        // map pauses and on destroy.
        EvvovoApi.Map.clearGasStationMark();
        super.onDestroy();
    }

    @Override
    protected void pauseMap() {
        EvvovoApi.Map.clearGasStationMark();
        super.pauseMap();
    }

    /**
     * Always true for this screen.
     */
    protected boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_search_kind_result;
    }

    @Override
    public void onMapResumed() {
    }

    @Override
    public String getShareTitle() {
        return getFavoriteName();
    }

    /**
     * Two lines: the selected station's name, then its address.
     */
    @Override
    public String getShareText() {
        return getFavoriteName() + "\n" + getAddressText();
    }

    @Override
    public String getPoiId() {
        return null;
    }

    /**
     * The only way the screen is started: with categories (not quick-select) or with a kind name
     * (quick-select).
     */
    public static class KindResultIntents {
        /**
         * Not quick-select: the search and tabs come from the given categories.
         */
        static Intent createKindsIntent(Context context, PoiCategory[] kinds, String kindName, int lat, int lon) {
            Intent intent = new Intent(context, UIInfoSearchKindResult.class);
            intent.putExtra("bQuickSelect", false);
            intent.putExtra("kindInfos", kinds);
            intent.putExtra("kind_name", kindName);
            intent.putExtra("mProjectLat", lat);
            intent.putExtra("mProjectLon", lon);
            return intent;
        }

        /**
         * Quick-select: tabs come from KindRepository by kindName. nameResId and categoryResId are
         * stored under the mProjectLat and mProjectLon keys, so they reach the search as its
         * projection coordinates.
         */
        public static Intent createIntent(Context context, String kindName, int nameResId, int categoryResId, boolean showMapMenu) {
            Intent intent = new Intent(context, UIInfoSearchKindResult.class);
            intent.putExtra("bQuickSelect", true);
            intent.putExtra("kind_name", kindName);
            intent.putExtra("mProjectLat", nameResId);
            intent.putExtra("mProjectLon", categoryResId);
            intent.putExtra("mShowMapViewMeun", showMapMenu);
            return intent;
        }

        /**
         * A single category is what lets loadTabsFromKindInfos build sub-category tabs.
         */
        static Intent newIntent(Context context, PoiCategory kind, String kindName, int lat, int lon) {
            return createKindsIntent(context, new PoiCategory[]{kind}, kindName, lat, lon);
        }
    }
}
