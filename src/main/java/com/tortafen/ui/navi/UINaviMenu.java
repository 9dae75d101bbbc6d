/*
 * Shows the in-navigation menu screen. Its layout and visible buttons depend on the engine's
 * active flag, the premium check and the guidance mode read at creation. Most buttons log an
 * analytics event with the current mode, then open another screen or call into the navigation
 * engine. Saving the car's position as a favorite fetches the engine's map-match result and car
 * position into shared fields and fills in a road name. It then goes through a limit dialog or a
 * name prompt, stores the favorite, shows a toast, and either asks for login or finishes. Voice
 * recognition first checks the microphone permission, and both result callbacks for request code
 * 105 come back to that same check.
 */
package com.tortafen.ui.navi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.model.GeoPoint;
import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.UiGPSStatus;
import com.tortafen.ui.info.UIInfoGPSPhoto;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.ui.info.UIInfoSearchKindResult.KindResultIntents;
import com.tortafen.ui.kmpt.UiKmptMain;
import com.tortafen.ui.settings.UIPrefSettingDefaultRoutingMode;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.utility.Callback;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.KindRepository;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.PermissionManager;
import com.tortafen.utility.SearchSupport.ParkingRealTimeManager;
import com.tortafen.utility.PoiUtils.GasStationsRealTimeManager;
import com.tortafen.vr.VoiceServiceManager;
import com.tortafen.vr.VoiceServiceCallback;
import com.tortafen.widget.DrawableButton;
import com.tortafen.widget.SettingsButtonWidget;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.IPOINT;
import kr.co.evvovo.engine.struct.MAP_MATCH_RESULT_INFO;

public class UINaviMenu extends BaseActivity {

    /**
     * Tag passed to DebugLog in the activity-result and permission-result callbacks.
     */
    protected static String logTag = "UINaviMenu";

    SettingsButtonWidget btnToilets;
    SettingsButtonWidget btnGasStation;
    SettingsButtonWidget btnParking;
    SettingsButtonWidget btnAddFav;
    SettingsButtonWidget btnSetting;
    SettingsButtonWidget btnRoutePath;
    SettingsButtonWidget btnGpsStatus;
    SettingsButtonWidget btnKmpt;
    SettingsButtonWidget btnChangeRoutePlan;
    DrawableButton btnMute;
    DrawableButton btnSearch;
    DrawableButton btnStop;
    DrawableButton btnSetDest;
    DrawableButton btnVoiceRecognize;
    FavoriteHelper favoriteHelper;
    /**
     * Map-match result for the favorite being saved. fetchMatchResult fills it, then
     * fetchCarPosition and fillRoadName change it, and the dialog and name callbacks read it
     * later, so a new fetch replaces what those callbacks will store.
     */
    MAP_MATCH_RESULT_INFO matchResult;
    /**
     * WGS84 position produced by fetchCarPosition and stored with the favorite.
     */
    GeoPoint carPosition;
    /**
     * Formatted address of carPosition; null or empty selects the coordinate icon and type 4
     * instead of the address icon and type 5 when saving.
     */
    String roadAddress;

    @Override
    protected void readIntentExtras(Bundle extras) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same value is the menu item id that onOptionsItemSelected answers by going back to
        // UIHome.
        setMenuFlags(262144);
        // Reads the button fields directly, so the views must already be bound when this runs; a
        // mode outside 0 to 2 leaves the layout's own visibility as it is.
        updateButtonStates();
        // favoriteHelper is assigned before initFavoriteCheck because that path can end in
        // addFavoriteWithName, which dereferences it.
        favoriteHelper = FavoriteHelper.getInstance(this);

        // While a favorite sync is in progress, the save flow starts right away on creation,
        // without a tap.
        initFavoriteCheck();
        initButtonStates();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutResId() {
        // isNaviActive is true when getIsActive returns 0, and isPremium holds the result of
        // isNotPremium. Example: getIsActive 0 with isNotPremium true gives
        // navi_menu_no_kmpt_no_record_current, while getIsActive 1 with isNotPremium false gives
        // navi_menu.
        boolean isNaviActive = EngineApi.getIsActive() == 0;
        boolean isPremium = NaviTypeHelper.PremiumCheck.isNotPremium(this);
        if (isPremium) {
            return isNaviActive ? R.layout.navi_menu_no_kmpt_no_record_current : R.layout.navi_menu_no_kmpt;
        } else {
            return isNaviActive ? R.layout.navi_menu_no_record_current : R.layout.navi_menu;
        }
    }

    /**
     * Analytics category shared by every logMenuClick call on this screen.
     */
    private String getNaviListCategory() {
        return getString(com.tortafen.naviking.std.R.string.ga_category_navi_list);
    }

    private void updateButtonStates() {

        // Mode read from the engine with arguments 10 and 0; the click listeners read it the same
        // way so each logged event carries it.
        int mode = EngineApi.ApiProxy_getInteger(
                10, 0);

        // A ready route with mode 0 is shown as mode 2. Example: mode 0 with RG_IsAble true hides
        // the set-destination button and shows search and stop, with the stop-navi label.
        if (EngineApi.RG_IsAble() && mode == 0) {
            mode = 2;
        }

        LinearLayout layoutNaviInfo = (LinearLayout) findViewById(R.id.layout_navi_info);

        // Mode 0 offers only setting a destination; modes 1 and 2 differ only in the stop button's
        // label.
        switch (mode) {
            case 0:
                btnSearch.setVisibility(View.GONE);
                btnStop.setVisibility(View.GONE); // 停止
                btnSetDest.setVisibility(View.VISIBLE); // 設定目的地
                layoutNaviInfo.setVisibility(View.GONE);
                break;

            case 1:
                btnSetDest.setVisibility(View.GONE); // 設定目的地
                btnSearch.setVisibility(View.VISIBLE);
                btnStop.setVisibility(View.VISIBLE); // 停止
                btnStop.setText(getString(R.string.ui_navi_menu_stop_simulate));
                layoutNaviInfo.setVisibility(View.VISIBLE);
                break;

            case 2:
                btnSetDest.setVisibility(View.GONE); // 設定目的地
                btnSearch.setVisibility(View.VISIBLE);
                btnStop.setVisibility(View.VISIBLE); // 停止
                btnStop.setText(getString(R.string.ui_navi_menu_stop_navi));
                layoutNaviInfo.setVisibility(View.VISIBLE);
                break;
        }

        if (NaviTypeHelper.isAllowed(this)) {
            btnVoiceRecognize.setVisibility(View.VISIBLE);
        } else {
            btnVoiceRecognize.setVisibility(View.GONE);
        }
    }

    @Override
    public String getGaPageName() {
        return this.getString(R.string.ga_event_map_list_page);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        // Each cast assumes the layout chosen by getLayoutResId declares that id with the matching
        // widget type.
        btnToilets = (SettingsButtonWidget) this.findViewById(R.id.btn_toilets);
        btnGasStation = (SettingsButtonWidget) this.findViewById(R.id.btn_gas_station);
        btnParking = (SettingsButtonWidget) this.findViewById(R.id.btn_parking);
        btnAddFav = (SettingsButtonWidget) this.findViewById(R.id.btn_addFav);
        btnSetting = (SettingsButtonWidget) this.findViewById(R.id.btn_setting);

        btnMute = (DrawableButton) this.findViewById(R.id.btn_mute);
        btnSearch = (DrawableButton) this.findViewById(R.id.btn_search);
        btnStop = (DrawableButton) this.findViewById(R.id.btn_stop);
        btnSetDest = (DrawableButton) this.findViewById(R.id.btn_set_dest);

        btnRoutePath = (SettingsButtonWidget) this.findViewById(R.id.btn_route_path);
        btnChangeRoutePlan = (SettingsButtonWidget) this.findViewById(R.id.btn_change_route_plan);
        btnGpsStatus = (SettingsButtonWidget) this.findViewById(R.id.btn_gps_status);
        btnVoiceRecognize = (DrawableButton) this.findViewById(R.id.btn_voice_recognize);
        btnKmpt = (SettingsButtonWidget) this.findViewById(R.id.btn_kmpt);
    }

    @Override
    public void setListeners() {
        // The toilets, gas station and parking buttons each log the click with the current mode,
        // then open the kind search at group index 10, 7 and 8 of KindRepository's list.
        btnToilets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode = EngineApi.ApiProxy_getInteger(10, 0);
                logMenuClick(getNaviListCategory(), R.string.ga44_action_navi_list_click_toilets, mode);
                openSearchKindResult(10);
            }
        });

        btnGasStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int mode = EngineApi.ApiProxy_getInteger(10, 0);
                logMenuClick(getNaviListCategory(), R.string.ga45_action_navi_list_click_gas_station, mode);
                openSearchKindResult(7);
            }
        });

        btnParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode = EngineApi.ApiProxy_getInteger(10, 0);
                logMenuClick(getNaviListCategory(), R.string.ga46_action_navi_list_click_park, mode);
                openSearchKindResult(8);
            }
        });

        // Saves the current position as a favorite. The helper methods inside this listener shadow
        // the activity's methods of the same names but write the same activity fields.
        btnAddFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /*未導航時,不開放新增捷徑。*/
                if (EngineApi.getIsActive() == 0) {
                    // When getIsActive returns 0, the button is made unclickable and the tap ends
                    // with nothing logged or saved.
                    btnAddFav.setClickable(false);
                    return;
                }

                int mode = EngineApi.ApiProxy_getInteger(10, 0);
                logMenuClick(getNaviListCategory(), R.string.ga47_action_navi_list_click_record, mode);
                // Order matters: fetchCarPosition reads matchResult, and fillRoadName runs last so
                // that a name the engine lookup left empty is replaced.
                matchResult = fetchMatchResult();
                carPosition = fetchCarPosition();
                matchResult = fillRoadName(matchResult);

                roadAddress = PoiSearch.AddressFormatter.getAddressForLocation(carPosition);

                // The limit dialog appears only when this first addFavorite call returns false and
                // the limit is reached. Otherwise the flow continues in addCurrentFavorite, which
                // fetches everything again and asks for a name.
                boolean shouldShowDialog = !favoriteHelper.addFavorite(
                        matchResult.roadName, "", carPosition
                ) && favoriteHelper.isFavoriteLimitReached();
                if (shouldShowDialog) {
                    showFavoriteLimitDialog();
                } else {
                    addCurrentFavorite(UINaviMenu.this);
                }
            }

            // roadName 為 Null 或空時，改用一般道路的字串。
            MAP_MATCH_RESULT_INFO fillRoadName(MAP_MATCH_RESULT_INFO matchResult) {

                // Example: kwt_roadId 0 with roadName "" becomes the normal-road string. The
                // second check below applies whatever the id is, so an empty name with a nonzero
                // id gets the same fallback.
                if (matchResult != null) {
                    if (matchResult.kwt_roadId == 0 && (matchResult.roadName == null ||
                            (matchResult.roadName != null && matchResult.roadName.isEmpty()))) {
                        matchResult.roadName = getString(R.string.route_item_normal_road);
                    }
                }
                if (matchResult.roadName == null || matchResult.roadName.length() == 0) {
                    matchResult.roadName = getString(R.string.route_item_normal_road);
                }
                return matchResult;
            }

            MAP_MATCH_RESULT_INFO fetchMatchResult() {

                // Fresh struct that MM_GetResult fills in place.
                MAP_MATCH_RESULT_INFO result = new MAP_MATCH_RESULT_INFO();

                EngineApi.MM_GetResult(result);

                return result;
            }

            GeoPoint fetchCarPosition() {

                // When is_match is 1, the matched coordinates are kept. Otherwise the raw car
                // position is used and the road name and id are looked up again at that point,
                // passing 50 to each lookup, which overwrites those fields in matchResult.
                IPOINT carPosition = EngineApi.SYS_GetCarPos();
                double x = matchResult.x;
                double y = matchResult.y;
                if (matchResult.is_match != 1) {
                    x = carPosition.x;
                    y = carPosition.y;

                    matchResult.roadName = EngineApi.SYS_GetRoadName(
                            (int) x,
                            (int) y,
                            50
                    );
                    matchResult.kwt_roadId = EngineApi.SYS_GetRoadId(
                            (int) x,
                            (int) y,
                            50
                    );
                }

                // Coordinates are truncated to int before the projection to WGS84.
                return EvvovoApi.PROJ_MaptoWGS84(
                        (int) x,
                        (int) y
                );
            }

            // Confirming this dialog saves the favorite with the road name as its name; no name
            // prompt is shown on this path.
            void showFavoriteLimitDialog() {
                DialogUtils.createFavoriteLimitDialog(
                        UINaviMenu.this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addFavoriteIfNeeded();
                            }
                        }
                ).show();
            }

            void addFavoriteIfNeeded() {
                // If addFavorite returns false, the favorite is stored through addFavoriteOfType;
                // the toast and the finish step follow in both cases.
                if (!favoriteHelper.addFavorite(matchResult.roadName, "", carPosition)) {
                    addFavoriteWithIcon();
                }
                showFavoriteAddedToast();
                finishAfterFavorite();
            }

            void showFavoriteAddedToast() {
                Toast.makeText(UINaviMenu.this, getString(R.string.ui_navi_menu_msg_add_fav),
                        Toast.LENGTH_SHORT).show();
            }

            // Without an address, the favorite is stored with type 4 and the axis icon; otherwise
            // it gets type 5, the address icon and the address text.
            void addFavoriteWithIcon() {
                if (roadAddress == null || roadAddress.equals("")) {
                    favoriteHelper.addFavoriteOfType(UINaviMenu.this, matchResult.roadName,
                            null, carPosition, null, 4,
                            BitmapFactory.decodeResource(getResources(), R.drawable.icon_search_axis), roadAddress,
                            hasGpsPhotoInfo());
                } else {
                    favoriteHelper.addFavoriteOfType(UINaviMenu.this, matchResult.roadName, null,
                            carPosition, null, 5,
                            BitmapFactory.decodeResource(getResources(), R.drawable.icon_search_address), roadAddress,
                            hasGpsPhotoInfo());
                }
            }

            void finishAfterFavorite() {
                // When login is needed, login starts with argument 6 and the menu stays open;
                // otherwise local favorites are uploaded and the menu closes.
                if (MemberHelper.shouldShowLogin(UINaviMenu.this)) {
                    MemberHelper.loginIfNeeded(UINaviMenu.this, 6, true);
                } else {
                    MemberHelper.uploadLocalFavData(UINaviMenu.this, false);
                    UINaviMenu.this.finish();
                }
            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode = EngineApi.ApiProxy_getInteger(10, 0);
                logMenuClick(getNaviListCategory(), R.string.ga48_action_navi_list_click_setting, mode);
                startActivity(new Intent(UINaviMenu.this, UISettingsTotalActivity.class));
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stored navigation voice flag by saving the inverse of the value just
                // read; nothing on screen is updated here.
                boolean isMute = SettingEngine.NavigationVoice.readNavigationVoice(UINaviMenu.this);
                SettingEngine.NavigationVoice.saveNavigationVoice(UINaviMenu.this, !isMute);
            }
        });

        // 搜尋
        btnSearch.setOnClickListener(new View.OnClickListener() {

            // Opens the search screen through UIInfoMain.createIntent, and no analytics event is
            // logged for this button.
            @Override
            public void onClick(View v) {
                Intent intent = UIInfoMain.createIntent(UINaviMenu.this);
                startActivity(intent);
            }
        });

        // 停止
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read before any cleanup, so the simulation step and the logged event
                // both see the state from before stopping.
                int mode = EngineApi.ApiProxy_getInteger(
                        10, 0);
                // 終止模擬需要額外call ApiProxy_execute
                if (mode == 1) {
                    EngineApi.ApiProxy_execute(16);
                }
                logMenuClick(getNaviListCategory(), R.string.ga42_action_navi_list_click_close_navi, mode);
                // 終止路線引導
                NaviEngine.cancelRoute();
                // After the route is cancelled, the main and temp routes are emptied and guidance
                // is stopped before the map flag is set and the map screen starts; this activity
                // itself is not finished here.
                NaviEngine.getMainRoute().clear();
                NaviEngine.getTempRoute().clear();
                MapViewActivity.GuideStopHelper.stopGuide();
                SettingEngine.enableMapViewFlag();
                Intent intent = new Intent(UINaviMenu.this, MapViewActivity.class);
                startActivity(intent);

            }
        });

        // 設定目的地
        btnSetDest.setOnClickListener(new View.OnClickListener() {
            // Opens UIInfoMain by class, not through createIntent as the search button does.
            @Override
            public void onClick(View v) {
                int mode = EngineApi.ApiProxy_getInteger(10, 0);
                logMenuClick(getNaviListCategory(), R.string.ga41_action_navi_list_click_destination, mode);
                startActivity(new Intent(UINaviMenu.this, UIInfoMain.class));
            }
        });

        btnGpsStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode = EngineApi.ApiProxy_getInteger(10, 0);
                logMenuClick(getNaviListCategory(),  R.string.ga48_action_navi_list_click_gps, mode);
                Intent intent = new Intent(UINaviMenu.this, UiGPSStatus.class);
                startActivity(intent);
            }
        });

        btnRoutePath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode = EngineApi.ApiProxy_getInteger(10, 0);
                logMenuClick(getNaviListCategory(),  R.string.ga43_action_navi_list_click_route_list, mode);
                Intent intent = RouteListActivity.createIntent(UINaviMenu.this);
                startActivity(intent);
            }
        });

        // The permission is checked on every tap; without it, the request is made with code 105,
        // which both result callbacks answer by checking again.
        btnVoiceRecognize.setOnClickListener(view -> {
            if (PermissionManager.hasMicPermission(this)) {
                startVoiceRecognition();
            } else {
                requestMicPermission();
            }
        });

        btnKmpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode = EngineApi.ApiProxy_getInteger(10, 0);
                logMenuClick(getNaviListCategory(),  R.string.ga61_action_navi_list_click_cctv, mode);
                Intent intent = new Intent(UINaviMenu.this, UiKmptMain.class);
                startActivity(intent);
            }
        });

        // Opens the routing mode settings with arguments 3 and false; unlike most buttons, no
        // click event is logged.
        btnChangeRoutePlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = UIPrefSettingDefaultRoutingMode.createIntent(UINaviMenu.this, 3, false);
                startActivity(intent);
            }
        });
    }

    /**
     * Code 105 is the value both result callbacks match in order to retry.
     */
    private void requestMicPermission() {

        PermissionManager.requestPermissions(
                this,
                105
        );
    }

    /**
     * Logs the voice click event each time it runs, including the runs that follow a permission
     * result.
     */
    private void startVoiceRecognition() {

        int mode = EngineApi.ApiProxy_getInteger(10, 0);
        logMenuClick(getNaviListCategory(), R.string.ga48_action_navi_list_click_voice, mode);

        // When isNotPremium is true, VoiceHelper's activity opens directly; otherwise the voice
        // service is connected first and its callbacks decide what follows.
        if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
            startVoiceActivity();
        } else {
            startVoiceDownload();
        }

    }

    private void startVoiceActivity() {
        startActivity(VoiceHelper.createVoiceIntent(
                this, 2
        ));
    }

    private void startVoiceDownload() {

        // Init, service and start failures share one long toast, a connection failure shows the
        // download-connect message, and missing map data opens a dialog; only onServiceReady
        // launches recognition.
        VoiceServiceCallback callbacks = new VoiceServiceCallback() {

            @Override
            public void onInitFailed() {
                showVoiceFailToast();
            }

            @Override
            public void onServiceFailed() {
                showVoiceFailToast();
            }

            @Override
            public void onStartFailed() {
                showVoiceFailToast();
            }

            @Override
            public void onServiceReady() {
                // Tells the launch intent whether the voice introduction has already been shown.
                boolean isPreviewed = NaviSettings.isVrIntroduceShown(getApplicationContext());
                Intent intent = VoiceServiceManager.createLaunchIntent(getApplicationContext(), isPreviewed);
                startActivity(intent);
            }

            @Override
            public void onConnectFailed() {
                DeviceUtils.showToastRes(UINaviMenu.this, R.string.ui_download_connect_fail);
            }

            @Override
            public void onMapDataRequired() {
                VoiceHelper.showVoice3dMapDialog(UINaviMenu.this);
            }
        };

        VoiceServiceManager manager = new VoiceServiceManager();
        manager.connect(this, callbacks);
    }

    private void showVoiceFailToast() {
        Toast.makeText(this, R.string.vr_fail, Toast.LENGTH_LONG).show();
    }

    /**
     * True when isActivityInStack finds UIInfoGPSPhoto; it is passed as the last argument to
     * addFavoriteOfType.
     */
    private boolean hasGpsPhotoInfo() {
        return isActivityInStack(UIInfoGPSPhoto.class);
    }

    /**
     * index selects a group in KindRepository's list, and a null repository or an index at or past
     * the list size ends the call without opening anything. Example: index 7 with a ten-group list
     * uses group 7's label as both the search kind and the screen title.
     */
    public void openSearchKindResult(int index) {
        handleItemSelection(index);
        KindRepository repository = KindRepository.getInstance(getApplicationContext());
        if (repository == null) return;
        ArrayList<KindRepository.KindGroup> groupList = repository.getGroups();

        if (index < groupList.size()) {
            KindRepository.KindGroup group = groupList.get(index);
            String searchKind = group.label;
            // The current map point becomes the search origin passed in the intent.
            Point currentPoint = AppUtils.toMapPoint(this);
            int x = currentPoint.x;
            int y = currentPoint.y;
            boolean hasParking = ParkingRealTimeManager.getInstance().shouldShowOfflineParking(this, searchKind);
            boolean hasGas = GasStationsRealTimeManager.getInstance().isOfflineGasStation(this, searchKind);

            // The non-short-circuit | has no effect on evaluation here, since both managers were
            // already queried above; the flag is true if either one reports offline data for this
            // kind.
            Intent searchByKind =
                    KindResultIntents.createIntent(this, searchKind, x, y, hasParking | hasGas);

            searchByKind.putExtra("set_title_name", searchKind);
            startActivity(searchByKind);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // Matches the menu flag set in onCreate and returns to UIHome; FLAG_ACTIVITY_CLEAR_TOP
            // closes any activities above an existing UIHome instance.
            case 262144:
                Intent intent = new Intent(UINaviMenu.this, UIHome.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            // The up arrow goes back to the map screen, and FLAG_ACTIVITY_CLEAR_TOP brings an
            // existing map instance forward by clearing the activities above it.
            case android.R.id.home:
                Intent goBackIntent = new Intent(this, MapViewActivity.class);
                goBackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goBackIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void handleItemSelection(int selectionType) {
        switch (selectionType) {
            default:
                return;
        }

    }

    /**
     * Refreshes matchResult, carPosition and roadAddress in the same order as the button listener,
     * then asks for a name starting from the road name. The favorite is stored only from onResult;
     * a cancel saves nothing and leaves the menu open.
     */
    private void addCurrentFavorite(Context context) {
        matchResult = fetchMatchResult();
        carPosition = fetchCarPosition();
        matchResult = fillRoadName(matchResult);
        roadAddress = PoiSearch.AddressFormatter.getAddressForLocation(carPosition);

        FavoriteHelper.resolveFavoriteName(context, matchResult.roadName, new Callback() {
            @Override
            public void onResult(String favoriteName) {
                addFavoriteWithName(favoriteName);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void initFavoriteCheck() {
        if (FavoriteHelper.isSyncing()) {
            addCurrentFavorite(UINaviMenu.this);
        }
    }

    // roadName 為 Null 或空時，改用一般道路的字串。
    MAP_MATCH_RESULT_INFO fillRoadName(MAP_MATCH_RESULT_INFO matchResult) {

        // Changes the struct it receives in place and returns that same object.
        if (matchResult != null) {
            if (matchResult.kwt_roadId == 0 && (matchResult.roadName == null ||
                    (matchResult.roadName != null && matchResult.roadName.isEmpty()))) {
                matchResult.roadName = getString(R.string.route_item_normal_road);
            }
        }
        if (matchResult.roadName == null || matchResult.roadName.length() == 0) {
            matchResult.roadName = getString(R.string.route_item_normal_road);
        }
        return matchResult;
    }

    MAP_MATCH_RESULT_INFO fetchMatchResult() {

        MAP_MATCH_RESULT_INFO result = new MAP_MATCH_RESULT_INFO();

        EngineApi.MM_GetResult(result);

        return result;
    }

    GeoPoint fetchCarPosition() {

        // Depends on matchResult having been fetched already; its x and y are read first, so a
        // matched position takes priority over the raw car position.
        IPOINT carPosition = EngineApi.SYS_GetCarPos();
        double x = matchResult.x;
        double y = matchResult.y;
        if (matchResult.is_match != 1) {
            x = carPosition.x;
            y = carPosition.y;

            matchResult.roadName = EngineApi.SYS_GetRoadName(
                    (int) x,
                    (int) y,
                    50
            );
            matchResult.kwt_roadId = EngineApi.SYS_GetRoadId(
                    (int) x,
                    (int) y,
                    50
            );
        }

        return EvvovoApi.PROJ_MaptoWGS84(
                (int) x,
                (int) y
        );
    }

    /**
     * addFavorite still gets the road name, but the fallback through addFavoriteWithIcon uses the
     * name returned by resolveFavoriteName.
     */
    void addFavoriteWithName(String favoriteName) {

        if (!favoriteHelper.addFavorite(matchResult.roadName, "", carPosition)) {
            addFavoriteWithIcon(favoriteName);
        }
        showFavoriteAddedToast();
        finishAfterFavorite();
    }

    void showFavoriteAddedToast() {
        Toast.makeText(this, getString(R.string.ui_navi_menu_msg_add_fav),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Type and icon follow roadAddress as in the listener's version, but the stored name is the
     * resolved name rather than roadName.
     */
    void addFavoriteWithIcon(String favoriteName) {
        if (roadAddress == null || roadAddress.equals("")) {
            favoriteHelper.addFavoriteOfType(this, favoriteName,
                    null, carPosition, null, 4,
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_search_axis), roadAddress,
                    hasGpsPhotoInfo());
        } else {
            favoriteHelper.addFavoriteOfType(this, favoriteName, null,
                    carPosition, null, 5,
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_search_address), roadAddress,
                    hasGpsPhotoInfo());
        }
    }

    /**
     * Same branching as the listener's version, reached here from the name callback.
     */
    void finishAfterFavorite() {
        if (MemberHelper.shouldShowLogin(this)) {
            MemberHelper.loginIfNeeded(this, 6, true);
        } else {
            MemberHelper.uploadLocalFavData(this, false);
            finish();
        }
    }

    /**
     * Hides the right-hand icon on every SettingsButtonWidget field; the DrawableButton fields are
     * left as they are.
     */
    void initButtonStates() {
        btnToilets.hideRightIcon();
        btnGasStation.hideRightIcon();
        btnParking.hideRightIcon();
        btnAddFav.hideRightIcon();
        btnSetting.hideRightIcon();
        btnChangeRoutePlan.hideRightIcon();
        btnRoutePath.hideRightIcon();
        btnGpsStatus.hideRightIcon();
        btnKmpt.hideRightIcon();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.logDebug(logTag, "onActivityResult,requestCode:" + requestCode + "resultCode:" + resultCode);
        // showSettingsDialog is given the same code 105, so a result carrying that code leads to
        // the same permission recheck.
        switch (requestCode) {
            case 105:
                retryVoiceRecognition();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DebugLog.logDebug(logTag, "onRequestPermissionsResult:" + requestCode);
        // grantResults is not read; the outcome is decided by checking the permission again.
        switch (requestCode) {
            case 105:
                retryVoiceRecognition();
                break;
        }
    }

    /**
     * If the permission is now granted, recognition starts. If it is still denied, the settings
     * dialog opens with code 105 and the microphone message, and its result comes back through
     * onActivityResult to this same check.
     */
    private void retryVoiceRecognition() {
        if (PermissionManager.hasMicPermission(this)) {
            startVoiceRecognition();
        } else {
            PermissionManager.showSettingsDialog(
                    this, false,
                    105,
                    R.string.dialog_msg_microphone_permission
            );
        }
    }
}
