/*
 * Lets the user pick a vehicle and one of six route-planning options, stores them through
 * NaviSettings, and can plan a route with them. readExtras supplies the route index and where the
 * page was opened from. applyRouteConfig turns that index into a set of key names, and
 * loadIndexedKeys turns the engine's current index into a second set. loadSettings shows the
 * stored values in the widgets, and each listener writes a change straight back. Each radio button
 * stands for a pair of stored values, a routing-mode number and an avoid-toll flag, so loading and
 * saving must use the same mapping. For a route index above zero, a menu item runs
 * startRouteCalculation, which plans in the background and then either returns the index to the
 * caller or, for the reroute index, goes back to the map.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.tortafen.navi.BaseRoutingPlanTask;
import com.tortafen.navi.IndexHolder;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.RoutePlanError;
import com.tortafen.navi.callbacks.VehicleKey;
import com.tortafen.navi.callbacks.VehicleTable;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.navi.RouteActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsRadioButtonWidget;
import com.tortafen.widget.SettingsRadioGroupWidget;

import java.util.concurrent.Executors;

/**
 * 本Activity用以讓使用者自訂規劃路線行為，使用者可以透過本Activity設定：<p>
 * 1.車輛類型<p>
 * 2.路線規劃條件<p>
 * 行為的設定會儲存至SharedPreference以供之後的路線規劃使用<P>
 */
public class UIPrefSettingDefaultRoutingMode extends BaseSettingsActivity {

    /**
     * Item id used both when onCreateOptionsMenu adds the start-route entry and when
     * onOptionsItemSelected matches it, so the two uses must keep the same value.
     */
    private static final int MENU_ROUTE_START = 1024;

    private final String logTag= "RoutingMode";
    SettingsButtonWidget vehicleButton;

    SettingsRadioGroupWidget routingTypeGroup;
    SettingsRadioButtonWidget routingRadio1;
    SettingsRadioButtonWidget routingRadio2;
    SettingsRadioButtonWidget routingRadio3;
    SettingsRadioButtonWidget routingRadio4;
    SettingsRadioButtonWidget routingRadio5;
    SettingsRadioButtonWidget routingRadio6;

    /**
     * Extra key for the route index: createIntent writes it, readExtras reads it, and it also
     * carries the planned index back to the caller in the result.
     */
    public static String NEW_ROUTE_IDX_KEY = "newRouteIdx";

    /**
     * Keys this page reads and writes. They hold the unsuffixed defaults until applyRouteConfig
     * swaps them for the suffixed set of the route index, such as routingMode2 for index 2.
     */
    private String routingModeKey = "routingMode";
    private String vehicleTypeKey = "vehicleType";
    private String  avoidCostRoadKey = "avoidCostRoad";

    /**
     * Keys of the route that IndexHolder currently marks as active, filled by loadIndexedKeys;
     * they are only used to show values when the page edits reroute index 3.
     */
    private String indexedRoutingModeKey ;
    private String indexedVehicleTypeKey ;
    private String indexedAvoidCostRoadKey;

    /**
     * Position of the chosen vehicle in the default vehicle-name list, used as the VehicleKey when
     * planning; it stays 0 if no stored name matches.
     */
    private int vehicleIndex;
    /**
     * 0 edits the default settings, 1 and 2 a route configuration, and 3 the reroute setting; the
     * value comes from the launching intent.
     */
    private int routeIndex;
    /**
     * True when the page was opened from the settings screen, which changes where the home button
     * leads.
     */
    private boolean fromSettingFlag;

    @Override
    public void findViews() {
        vehicleButton = (SettingsButtonWidget) findViewById(R.id.btn_widget_routing_vehicle);

        routingTypeGroup = (SettingsRadioGroupWidget) findViewById(R.id.radio_group_routing_type);
        routingRadio1 = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_routing1);
        routingRadio2 = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_routing2);
        routingRadio3 = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_routing3);
        routingRadio4 = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_routing4);
        routingRadio5 = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_routing5);
        routingRadio6 = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_routing6);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The widget fields must already be set at this point, because registerRadioButtons and
        // resizeWidgets use them right away.
        super.onCreate(savedInstanceState);
        registerRadioButtons();
        resizeWidgets();

        applyWindowFlags(262144);
    }

    @Override
    public String getGaPageName() {
        // Reports a different page name when the base class finds that the page was opened from
        // RouteActivity.
        if (isCalledFromRoute()) {
            return getString(R.string.ga_page_view_pref_add_route_plan);
        }
        return getString(R.string.ga_page_view_pref_default_navi_mode);
    }

    boolean isCalledFromRoute() {
        return isCalledFrom(RouteActivity.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Row heights depend on the display size and orientation, so they are worked out again
        // after a rotation.
        resizeWidgets();
    }

    private void registerRadioButtons() {
        // Registration lets the group uncheck the others by position: radio 1 is position 0
        // through radio 6 at position 5, which are the numbers passed to
        // setOtherRadioButtonUncheck below.
        routingTypeGroup.registerButton(routingRadio1);
        routingTypeGroup.registerButton(routingRadio2);
        routingTypeGroup.registerButton(routingRadio3);
        routingTypeGroup.registerButton(routingRadio4);
        routingTypeGroup.registerButton(routingRadio5);
        routingTypeGroup.registerButton(routingRadio6);
    }


    private void resizeWidgets(){
        LinearLayout.LayoutParams radioLayoutParams;
        LinearLayout.LayoutParams radioLayoutParamsXHdpi;

        // Each row is sized from a tenth of the display height. For example, a height of 1920
        // gives 192, so in portrait the vehicle button gets 384 and each radio 288 (1.5 times,
        // truncated to int). In landscape a height of 1080 gives the button 162 and each radio
        // 108.
        int screenHeight = getScreenHeight();
        int singleHeight = screenHeight / 10;
        if (isLandscape(this)) {
            radioLayoutParamsXHdpi = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(singleHeight*1.5) );
            radioLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, singleHeight);
        } else {
            radioLayoutParamsXHdpi = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, singleHeight*2);
            radioLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(singleHeight*1.5));

            // Only portrait rows get the larger padding; in landscape the padding is left as it
            // is.
            routingRadio1.setLargePadding();
            routingRadio2.setLargePadding();
            routingRadio3.setLargePadding();
            routingRadio4.setLargePadding();
            routingRadio5.setLargePadding();
            routingRadio6.setLargePadding();
        }
        vehicleButton.setWidgetLayoutParams(radioLayoutParamsXHdpi);
        routingRadio1.setWidgetLayoutParams(radioLayoutParams);
        routingRadio2.setWidgetLayoutParams(radioLayoutParams);
        routingRadio3.setWidgetLayoutParams(radioLayoutParams);
        routingRadio4.setWidgetLayoutParams(radioLayoutParams);
        routingRadio5.setWidgetLayoutParams(radioLayoutParams);
        routingRadio6.setWidgetLayoutParams(radioLayoutParams);

    }
    private int getScreenHeight(){
        Point point = AppUtils.getRealDisplaySize(this);
        return point.y;
    }

    private void applyRouteConfig() {
        // Picks which stored set this page edits, and the title. Any index other than 1, 2 or 3,
        // including the default 0, uses the unsuffixed keys.
        switch (routeIndex) {
            case 1:
                routingModeKey = "routingMode1";
                vehicleTypeKey = "vehicleType1";
                avoidCostRoadKey = "avoidCostRoad1";
                setTitle(getString(R.string.ui_name_navi_route_config));
                break;
            case 2:
                routingModeKey = "routingMode2";
                vehicleTypeKey = "vehicleType2";
                avoidCostRoadKey = "avoidCostRoad2";
                setTitle(getString(R.string.ui_name_navi_route_config));
                break;
            case 3:
                routingModeKey = "routingMode3";
                vehicleTypeKey = "vehicleType3";
                avoidCostRoadKey = "avoidCostRoad3";
                setTitle(getString(R.string.ui_name_navi_reroute));
                break;
            default:
                routingModeKey = "routingMode";
                vehicleTypeKey =  "vehicleType";
                avoidCostRoadKey = "avoidCostRoad";
                setTitle(getString(R.string.pref_screen_title_default_routing_mode));
                break;
        }
    }

    private void loadIndexedKeys() {
        // Same key pattern as applyRouteConfig, but chosen by the engine's current route index
        // instead of the index this page was opened with.
        switch (IndexHolder.getIndex()) {
        case 1:
            indexedRoutingModeKey = "routingMode1";
            indexedVehicleTypeKey = "vehicleType1";
            indexedAvoidCostRoadKey = "avoidCostRoad1";
            break;
        case 2:
            indexedRoutingModeKey = "routingMode2";
            indexedVehicleTypeKey = "vehicleType2";
            indexedAvoidCostRoadKey = "avoidCostRoad2";
            break;
        case 3:
            indexedRoutingModeKey = "routingMode3";
            indexedVehicleTypeKey = "vehicleType3";
            indexedAvoidCostRoadKey = "avoidCostRoad3";
            break;
        default:
            indexedRoutingModeKey = "routingMode";
            indexedVehicleTypeKey = "vehicleType";
            indexedAvoidCostRoadKey = "avoidCostRoad";
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case MENU_ROUTE_START:
                startRouteCalculation();
                return true;

            case android.R.id.home:
                // If the settings screen is already in the task, CLEAR_TOP brings it back and
                // closes every page above it, this one included. Otherwise the page just returns
                // to whoever opened it.
                if (fromSettingFlag) {
                    Intent goToSettings = new Intent(this, UISettingsTotalActivity.class);
                    goToSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(goToSettings);
                } else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void updateVehicleMark() {
        // Stores the vehicle for this route index, then reads the stored code back and passes it,
        // with its mark index, to the engine's vehicle API, so the API gets what was actually
        // saved.
        NaviSettings.VehicleMark.setVehicleMarkPair(this, routeIndex, vehicleIndex);
        int newVehicleCode = NaviSettings.VehicleMark.getVehicleMarkPair(this, routeIndex);
        EvvovoApi.VehicleApi.setVehicleMark(newVehicleCode, NaviSettings.VehicleMark.getVehicleMarkIndex(this, new VehicleKey(newVehicleCode)));
    }

    public void startRouteCalculation() {
        // The engine's current route index is switched to this page's index before planning and
        // only put back on failure, so after a success the new route stays current.
        final int oldIndex = IndexHolder.getIndex();
        IndexHolder.setIndex(routeIndex);
        // Read once on the calling thread so that the task, isRerouting and the success handler
        // all see the same value.
        final boolean guideModeOn = NaviEngine.isGuideModeOn();
        new BaseRoutingPlanTask(this) {
            @Override
            protected Object doInBackground(Object... params) {
                // Reads the values the radio listeners have already stored under this page's keys,
                // so a change becomes part of the plan without an extra save step.
                int routingModeValue = NaviSettings.getSettingInt(routingModeKey);
                boolean avoidCostRoad = NaviSettings.getSettingBoolean(avoidCostRoadKey);

                // The task itself is handed to planRoute, so the overrides below can receive the
                // outcome.
                NaviEngine.planRoute(routeIndex, new VehicleKey(vehicleIndex), routingModeValue, avoidCostRoad, this);
                return null;
            }

            @Override
            public void onRouteSucceeded() {
                // The success callback can arrive after the page has closed; returning here keeps
                // it from touching a gone activity.
                if (isActivityGone()) {
                    return;
                }

                final Activity activity = activityRef.get();
                // When guidance was on before planning, the guide demo is run again once the new
                // route is ready.
                if (guideModeOn) {
                    NaviEngine.runGuideDemo();
                }

                // Starting activities and setting the result are posted to the UI thread because
                // this callback is not guaranteed to run there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Index 3 is the reroute setting: go back to the map
                        if (routeIndex == 3) {
                            updateVehicleMark();
                            Intent intent = new Intent(UIPrefSettingDefaultRoutingMode.this, MapViewActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            // Other indexes hand the planned index back in the result, under the
                            // same key the caller used to pass it in.
                            Intent intent = new Intent();
                            intent.putExtra(NEW_ROUTE_IDX_KEY, routeIndex);
                            activity.setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            }

            @Override
            protected boolean isRerouting() {
                // Planning while guidance is running counts as rerouting for the base task.
                return guideModeOn;
            }

            @Override
            public void onRouteFailed(RoutePlanError error) {
                super.onRouteFailed(error);
                // Puts back the index saved before planning, so a failed attempt leaves the
                // previous route current.
                IndexHolder.setIndex(oldIndex);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void readExtras(Bundle data) {
        // With no extras the defaults stay in place: route index 0, not opened from settings.
        if (data == null) {
            return;
        }
        fromSettingFlag = data.getBoolean("isParentFromSetting", false);
        routeIndex = data.getInt(NEW_ROUTE_IDX_KEY, 0);
    }

    @Override
    public void loadSettings() {
        // Needs routeIndex from readExtras first, since both key sets and the title depend on it.
        applyRouteConfig();
        loadIndexedKeys();

        int routingMode = NaviSettings.getSettingInt(routingModeKey);
        boolean avoidToll = NaviSettings.getSettingBoolean(avoidCostRoadKey);

        String selectedVehicleName = NaviSettings.getSettingString(this, vehicleTypeKey);
        // For the reroute index the page shows the vehicle, mode and toll flag of the current
        // route, while the listeners still save under the routingMode3 family of keys.
        if (routeIndex == 3) {
            selectVehicleType(NaviSettings.getSettingString(this, indexedVehicleTypeKey));
            routingMode = NaviSettings.getSettingInt(indexedRoutingModeKey);
            avoidToll = NaviSettings.getSettingBoolean(indexedAvoidCostRoadKey);
        } else {
            selectVehicleType(selectedVehicleName);
        }

        // Turns the stored pair back into a radio button, the reverse of the listeners. Mode 0
        // becomes radio 6 when tolls are avoided and radio 1 otherwise; mode 1 is radio 2, 2 is
        // radio 5, 4 is radio 3 and 5 is radio 4. Any other mode, such as 3, checks nothing.
        switch (routingMode) {
            case 0:
                if (avoidToll) {
                    routingRadio6.setChecked(true);
                    routingTypeGroup.setOtherRadioButtonUncheck(5);
                } else {
                    routingRadio1.setChecked(true);
                    routingTypeGroup.setOtherRadioButtonUncheck(0);
                }
                break;
            case 1:
                routingRadio2.setChecked(true);
                routingTypeGroup.setOtherRadioButtonUncheck(1);
                break;
            case 2:
                routingRadio5.setChecked(true);
                routingTypeGroup.setOtherRadioButtonUncheck(4);
                break;
            case 4:
                routingRadio3.setChecked(true);
                routingTypeGroup.setOtherRadioButtonUncheck(2);
                break;
            case 5:
                routingRadio4.setChecked(true);
                routingTypeGroup.setOtherRadioButtonUncheck(3);
                break;
        }
    }

    private void selectVehicleType(String selectedVehicleName) {
        // A null list only logs and returns, leaving the button, vehicleIndex and radio visibility
        // as they were.
        String[] vehicleNames = VehicleTable.getDefaultVehicleNames(this);
        if (vehicleNames == null) {
            Log.d(logTag, "CANNOT Found The String!!");
            return;
        }
        // Matches by exact name. Without a match the title and icon are not touched and
        // vehicleIndex keeps its earlier value, which is 0 at first.
        for (int i = 0; i < vehicleNames.length; i++) {
            if (vehicleNames[i].toString().equals(selectedVehicleName)) {
                vehicleButton.setTitle(selectedVehicleName);
                vehicleButton.setLeftIcon(VehicleTable.getIconRes(new VehicleKey(i)));
                vehicleIndex = i;
                break;
            }
        }

        // Vehicle positions 1 and 2 only offer the first two routing options, so radios 3 to 6 are
        // hidden; every other position shows all six.
        switch (vehicleIndex) {
            case 1:
            case 2:
                routingRadio3.setVisibility(View.GONE);
                routingRadio4.setVisibility(View.GONE);
                routingRadio5.setVisibility(View.GONE);
                routingRadio6.setVisibility(View.GONE);
                break;
            default:
                routingRadio3.setVisibility(View.VISIBLE);
                routingRadio4.setVisibility(View.VISIBLE);
                routingRadio5.setVisibility(View.VISIBLE);
                routingRadio6.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a change of this page's own vehicle key matters here; the dialog's save is one such
        // change.
        if(key.equals(vehicleTypeKey)) {
            //when vehicle type changed, reset all selection.
            selectVehicleType(NaviSettings.getSettingString(this, vehicleTypeKey));
            routingRadio1.setChecked(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The start-route item is only added when the page edits a numbered route index above 0,
        // not the plain defaults.
        boolean hasOptionMenu = routeIndex > 0;
        if (hasOptionMenu) {
            OptionMenuHelper.populateMenu(menu, MENU_ROUTE_START);
        }
        return true;
    }

    /**
     * Builds the launch intent with the two extras that readExtras reads back: the route index and
     * whether the caller is the settings screen.
     */
    public static Intent createIntent(Activity activity, int index, boolean isSetting) {
        Intent intent = new Intent(activity, UIPrefSettingDefaultRoutingMode.class);
        intent.putExtra(NEW_ROUTE_IDX_KEY, index);
        intent.putExtra("isParentFromSetting", isSetting);
        return intent;
    }

    private void showVehicleDialog() {
        final String[] vehicleNames = VehicleTable.getDefaultVehicleNames(this);
        // Preselects the entry that matches the stored vehicle name, or else the first one. For
        // the reroute index the search is skipped, so the first entry is always preselected.
        int currentSelectedIndex = 0;
        if (routeIndex != 3) {
            for (int i = 0; i < vehicleNames.length; i++) {
                if (vehicleNames[i].equals(NaviSettings.getSettingString(this, vehicleTypeKey))) {
                    currentSelectedIndex = i;
                    break;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.please_select_vehicle)).setNeutralButton(getString(R.string.cancel), null);
        builder.setSingleChoiceItems(vehicleNames, currentSelectedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Updates the button and vehicleIndex first, then saves the name under the
                        // key onSharedPreferenceChanged watches, then lets the engine apply its
                        // default route options.
                        selectVehicleType(vehicleNames[which]);
                        NaviSettings.putSettingString(vehicleTypeKey, vehicleNames[which]);
                        NaviEngine.applyDefaultRouteOption(UIPrefSettingDefaultRoutingMode.this);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void setListeners() {
        vehicleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVehicleDialog();
            }
        });
        // Each radio writes a mode number and the toll flag: radio 1 gives 0, radio 2 gives 1,
        // radio 3 gives 4, radio 4 gives 5, radio 5 gives 2, and radio 6 gives 0 with tolls
        // avoided. loadSettings must decode the same table.
        routingRadio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Only a check writes anything, so a radio being cleared by the group does not
                // overwrite the value the newly checked one saved.
                if (isChecked) {
                    routingTypeGroup.setOtherRadioButtonUncheck(0);
                    NaviSettings.putSettingInt(routingModeKey, 0);
                    NaviSettings.setSettingBoolean(avoidCostRoadKey, false);
                }
            }
        });
        routingRadio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    routingTypeGroup.setOtherRadioButtonUncheck(1);
                    NaviSettings.putSettingInt(routingModeKey, 1);
                    NaviSettings.setSettingBoolean(avoidCostRoadKey, false);
                }
            }
        });
        routingRadio3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    routingTypeGroup.setOtherRadioButtonUncheck(2);
                    NaviSettings.putSettingInt(routingModeKey, 4);
                    NaviSettings.setSettingBoolean(avoidCostRoadKey,false);
                }
            }
        });
        routingRadio4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    routingTypeGroup.setOtherRadioButtonUncheck(3);
                    NaviSettings.putSettingInt(routingModeKey, 5);
                    NaviSettings.setSettingBoolean(avoidCostRoadKey,false);
                }
            }
        });
        routingRadio5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    routingTypeGroup.setOtherRadioButtonUncheck(4);
                    NaviSettings.putSettingInt(routingModeKey, 2);
                    NaviSettings.setSettingBoolean(avoidCostRoadKey,false);
                }
            }
        });
        routingRadio6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    routingTypeGroup.setOtherRadioButtonUncheck(5);
                    // Shares mode 0 with radio 1 and is told apart only by the toll flag being
                    // true.
                    NaviSettings.putSettingInt(routingModeKey, 0);
                    NaviSettings.setSettingBoolean(avoidCostRoadKey,true);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_default_routing_mode;

    }
}
