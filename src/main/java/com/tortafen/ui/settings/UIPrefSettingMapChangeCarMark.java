/*
 * Lets the user preview and choose the car mark for one vehicle type on a live map, save it, and
 * decide whether that type becomes the active one. The type comes from the CAR_TYPE extra that
 * createIntent sets. carMarkIndex runs from 0 to maxCarMarkIndex - 1, and the arrow buttons, a
 * horizontal swipe and updateArrowVisibility all keep it in that range. Each index change goes
 * straight to EvvovoApi.VehicleApi, so the map shows the candidate mark. Apply stores the index in
 * NaviSettings.VehicleMark and opens a dialog that may switch the active type, replan a route or
 * just open MapViewActivity.
 */
package com.tortafen.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.tortafen.model.FavoriteItem;
import com.tortafen.navi.BaseRoutingPlanTask;
import com.tortafen.navi.IndexHolder;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.RouteEndpoints;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.callbacks.VehicleInfo;
import com.tortafen.navi.callbacks.VehicleKey;
import com.tortafen.navi.callbacks.VehicleTable;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.info.BaseMapActivity;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.TtsSupport;
import com.tortafen.utility.storage.AssetReader;

import java.util.concurrent.Executors;

public class UIPrefSettingMapChangeCarMark extends BaseMapActivity {

    /**
     * This key is shared by createIntent, which writes the extra, and onPrepareContent, which
     * reads it.
     */
    private static final String CAR_TYPE = "car_type";

    /**
     * This is the exclusive upper bound for carMarkIndex, set only in onCreate by updateMaxIndex.
     * It stays 0 if the vehicle lookup fails, which keeps the right arrow hidden.
     */
    int maxCarMarkIndex;
    int carType;
    int carMarkIndex;

    ImageButton leftArrowButton;
    ImageButton rightArrowButton;
    Button applyButton;

    public static Intent createIntent(Context context, int carType) {
        Intent i = new Intent(context, UIPrefSettingMapChangeCarMark.class);
        i.putExtra(CAR_TYPE, carType);
        return i;
    }

    @Override
    public void onMapResumed() {

    }

    @Override
    public String getPoiId() {
        return null;
    }

    @Override
    public FavoriteItem getTargetInfo() {
        return null;
    }

    @Override
    public String getShareTitle() {
        return null;
    }

    @Override
    public String getShareText() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPrepareContent must already have read carType from the intent; otherwise the title,
        // mark and bound are all computed for type 0.
        updateTitle();

        loadCarMark();
        updateMaxIndex();
        updateArrowVisibility();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume resets the 3D view and camera before shifting the center, so the preview
        // always starts from the same camera pose.
        EngineApi.MV3D_SetStandardView();
        EngineApi.MV_SetCameraNormal();
        shiftScreenCenter();

        // This reloads the saved index, which drops any unsaved arrow or swipe choice; the bound
        // computed in onCreate is reused.
        loadCarMark();
        updateArrowVisibility();

        SettingEngine.enableMapViewFlag();
    }

    private void shiftScreenCenter() {
        // offset the screen center by 15% of the screen height
        EvvovoApi.shiftScreenCenterByPrecentWidthAndHeight(0, -0.15f);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);

        // Car display mode is turned on after every surface change, and turned off again before
        // route planning and in onDestroy.
        setDisplayCarMode(true);
    }

    void updateTitle() {
        VehicleInfo vehicle = VehicleTable.findByTypeIndex(new VehicleKey(carType));
        if (vehicle != null) {
            setTitle(vehicle.getSettingNameRes());
        }
    }


    private void updateMaxIndex() {
        VehicleInfo vehicle = VehicleTable.findByTypeIndex(new VehicleKey(carType));
        if (vehicle != null) {
            // car type 0 offers only three marks unless the availability check passes
            if (TtsSupport.Availability.isTimeAvailable(this) || carType != 0) {
                maxCarMarkIndex = AssetReader.countEngineFiles(this, vehicle.getModelPath());

            } else {
                maxCarMarkIndex = 3;
            }
        }
    }

    private void loadCarMark() {
        // The stored mark is sent to the engine at once, so the map shows it before any arrow is
        // pressed.
        carMarkIndex = NaviSettings.VehicleMark.getVehicleMarkIndex(this, new VehicleKey(carType));
        EvvovoApi.VehicleApi.setVehicleMark(carType, carMarkIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                break;
        }
        return true;
    }

    @Override
    public void onPrepareContent(Bundle savedInstanceState) {
        if (getIntent() != null) {
            carType = getIntent().getIntExtra(CAR_TYPE, 0);
        }
    }

    @Override
    public void findViews() {
        super.findViews();

        leftArrowButton = ((ImageButton) findViewById(R.id.ImageButton_left));
        rightArrowButton = ((ImageButton) findViewById(R.id.imageButton_right));
        applyButton = (Button) findViewById(R.id.button_apply);
    }

    @Override
    public void bindClickListeners() {

        leftArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index moves back only while it stays at 0 or above; the new mark is then
                // sent to the engine and the arrows refreshed. At index 0 a tap does nothing, so
                // swipe-driven performClick calls are harmless at the ends.
                if (carMarkIndex-1 >= 0) {
                    selectPreviousMark();
                    EvvovoApi.VehicleApi.setVehicleMark(carType, carMarkIndex);
                    updateArrowVisibility();
                }
            }
        });

        rightArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard at the upper end: with maxCarMarkIndex 3 and index 2, the test 3 < 3
                // fails and the index stays at 2.
                if (carMarkIndex+1 < maxCarMarkIndex) {
                    selectNextMark();
                    EvvovoApi.VehicleApi.setVehicleMark(carType, carMarkIndex);
                    updateArrowVisibility();
                }
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is saved before the dialog shows, so every dialog choice, including
                // just viewing, keeps the new mark for this vehicle type.
                saveCarType();
                buildConfirmDialog(UIPrefSettingMapChangeCarMark.this).show();
            }

            void saveCarType() {
                NaviSettings.VehicleMark.setVehicleMarkIndex(UIPrefSettingMapChangeCarMark.this, new VehicleKey(carType), carMarkIndex);
            }
        });

        // A horizontal drag of 50 pixels or more becomes one arrow click per touch-down. A down at
        // x=100 and a move to x=155 gives +55 and selects the previous mark; a move to x=40 gives
        // -60 and selects the next. Returning true consumes every event, so the map view's own
        // onTouchEvent does not receive these touches.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float currentX;
            boolean isTracking;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (isTracking) {
                            currentX = event.getX();
                            if (currentX-downX >= 50) {
                                leftArrowButton.performClick();
                                // Clearing the flag stops later moves in the same gesture from
                                // firing again until the next ACTION_DOWN.
                                isTracking = false;
                            } else if (currentX-downX <= -50) {
                                rightArrowButton.performClick();
                                isTracking = false;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        isTracking = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        isTracking = false;
                        break;
                }
                return true;
            }
        });
    }

    private void selectNextMark() {
        carMarkIndex++;
    }

    private void selectPreviousMark() {
        carMarkIndex--;
    }

    void updateArrowVisibility() {
        // These are the same tests the click handlers use: left is shown while index-1 >= 0, right
        // while index+1 < maxCarMarkIndex.
        leftArrowButton.setVisibility(carMarkIndex-1 >= 0 ? View.VISIBLE : View.INVISIBLE);
        rightArrowButton.setVisibility(carMarkIndex+1 < maxCarMarkIndex ? View.VISIBLE : View.INVISIBLE);
    }

    AlertDialog.Builder buildConfirmDialog(Context context) {
        AlertDialog.Builder confirm = new AlertDialog.Builder(this);
        String carTypeName = getCarTypeName(carType);
        confirm.setTitle(String.format(getString(R.string.car_mark_done), carTypeName));

        // This compares the type stored for IndexHolder.getIndex() with the type being edited. The
        // dialog offers to switch types only when they differ.
        if (NaviSettings.VehicleMark.getVehicleMarkPair(this, IndexHolder.getIndex())!=carType) {
            confirm.setMessage(String.format(getString(R.string.car_mark_change_car_type_warning), carTypeName));
            confirm.setPositiveButton(R.string.car_mark_not_modify_car_type, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Keeping the current type: applyCurrentCarMark puts the active type's own
                    // stored mark back in the engine, replacing the carType preview, and then the
                    // map opens.
                    applyCurrentCarMark();
                    openMapView();
                }
            });
            confirm.setNegativeButton(R.string.car_mark_modify_car_type, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // carType is stored as the pair for the current index before either branch
                    // below runs.
                    resetCarMark();
                    // If guidance is possible, the route is replanned; otherwise the mark is
                    // applied and the map opens directly.
                    if (NaviEngine.isGuideAble()) {
                        startRouteTask();
                    } else {
                        applyCurrentCarMark();
                        openMapView();
                    }
                }

                void resetCarMark() {
                    NaviSettings.VehicleMark.setVehicleMarkPair(UIPrefSettingMapChangeCarMark.this, IndexHolder.getIndex(), carType);
                }
            });

        } else {
            confirm.setPositiveButton(R.string.car_mark_view, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openMapView();
                }
            });

        }
        confirm.create();

        return confirm;
    }

    @Override
    protected void startRouteTask() {

        // This is read once before the task starts, so isRerouting reports the guide mode at
        // launch, not at the time the background work runs.
        final boolean guideModeOn = NaviEngine.isGuideModeOn();

        new BaseRoutingPlanTask(this, false) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Car display mode is turned off before planning starts.
                setDisplayCarMode(false);
            }

            @Override
            protected Object doInBackground(Object... params) {

                RouteEndpoints routeEndpoints = UIPrefSettingMapChangeCarMark.this.getNaviManager();
                // Plans a route with this activity's endpoints, passing the task itself along;
                // isEngineAvailable is fixed at false for this task.
                NaviEngine.planRouteWithDefaults(UIPrefSettingMapChangeCarMark.this, routeEndpoints, isEngineAvailable(), this);

                return null;
            }

            @Override
            protected boolean isRerouting() {
                return guideModeOn;
            }

            @Override
            public boolean isEngineAvailable() {
                return false;
            }

        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    String getCarTypeName(int carType) {
        // Looks up the type's abbreviation string resource, which fills both the dialog title and
        // the warning message.
        return getString(VehicleTable.findByTypeIndex(new VehicleKey(carType)).getAbbrRes());
    }

    void openMapView() {
        startActivity(new Intent(this, MapViewActivity.class));
    }

    void applyCurrentCarMark() {
        // Reads the active vehicle type and applies that type's saved mark index, so the engine
        // stops showing the mark previewed here.
        int index = NaviSettings.VehicleMark.getVehicleMarkIndexFromQuery(this);
        EvvovoApi.VehicleApi.setVehicleMark(index, NaviSettings.VehicleMark.getVehicleMarkIndex(this, new VehicleKey(index)));
    }

    void finishWithResult() {
        // UIPrefSettingMapDisplayCarMark starts this screen for a result and reapplies the active
        // mark in onActivityResult without checking this code.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // This takes the engine out of car display mode when the screen is destroyed.
        setDisplayCarMode(false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before the inherited back handling runs.
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    protected void onMapTouchDown() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_car_mark;
    }

    private void setDisplayCarMode(boolean flag) {
        EngineApi.MV3D_SetDisplayCarMode(flag);
    }
}
