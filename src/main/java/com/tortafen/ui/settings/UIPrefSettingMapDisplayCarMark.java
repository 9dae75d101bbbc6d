/*
 * Lists five vehicle types as buttons, each opening UIPrefSettingMapChangeCarMark for types 0 to 4
 * with request code 0. Each button is one sixth of the real display height, set at creation and
 * again after every configuration change. When the child screen returns, the active vehicle type's
 * saved mark is sent back to the engine, undoing any preview of another type. The up button
 * returns to UIPrefSettingMapDisplaySetting.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.tortafen.navi.callbacks.VehicleKey;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.SettingsButtonWidget;

public class UIPrefSettingMapDisplayCarMark extends BaseSettingsActivity {

    /**
     * The field order matches the type numbers passed on click: car 0, big bike 1, scooter 2,
     * truck 3, big truck 4.
     */
    SettingsButtonWidget carButton;
    SettingsButtonWidget bigBikeButton;
    SettingsButtonWidget scooterButton;
    SettingsButtonWidget truckButton;
    SettingsButtonWidget bigTruckButton;

    /**
     * getPageName returns this fixed string.
     */
    public final String title = "車輛圖示設定頁";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViews must already have assigned the buttons. The heights depend on the display, so
        // onConfigurationChanged repeats the same call.
        updateButtonHeights();
    }

    @Override
    public void onPreload() {

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public void findViews() {

        carButton = (SettingsButtonWidget) findViewById(R.id.btn_car_mark_car);
        bigBikeButton = (SettingsButtonWidget) findViewById(R.id.btn_car_mark_big_bike);
        scooterButton = (SettingsButtonWidget) findViewById(R.id.btn_car_mark_scooter);
        truckButton = (SettingsButtonWidget) findViewById(R.id.btn_car_mark_truck);
        bigTruckButton = (SettingsButtonWidget) findViewById(R.id.btn_car_mark_big_truck);
    }

    private int getScreenHeight() {
        // The height is the y value of the Point returned by AppUtils.getRealDisplaySize.
        Point size = AppUtils.getRealDisplaySize(this);
        return size.y;
    }

    private void updateButtonHeights() {

        // This is integer division: a 1920-pixel display gives 320 per button, and a 2340-pixel
        // display gives 390.
        int targetHeight = getScreenHeight() / 6;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, targetHeight
        );

        // All five widgets share one LayoutParams instance, so each gets full width and the same
        // height.
        carButton.setWidgetLayoutParams(layoutParams);
        bigBikeButton.setWidgetLayoutParams(layoutParams);
        scooterButton.setWidgetLayoutParams(layoutParams);
        truckButton.setWidgetLayoutParams(layoutParams);
        bigTruckButton.setWidgetLayoutParams(layoutParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                Intent i = new Intent(this, UIPrefSettingMapDisplaySetting.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
                // UIPrefSettingMapDisplaySetting in the task, so pressing back afterwards does not
                // return here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareContent(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_map_display_car_mark;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This runs for any request and result code. It reads the active vehicle type and
        // reapplies that type's saved mark, replacing whatever mark the child screen last
        // previewed.
        int currentIndex = NaviSettings.VehicleMark.getVehicleMarkIndexFromQuery(UIPrefSettingMapDisplayCarMark.this);
        EvvovoApi.VehicleApi.setVehicleMark(currentIndex, NaviSettings.VehicleMark.getVehicleMarkIndex(UIPrefSettingMapDisplayCarMark.this, new VehicleKey(currentIndex)));
    }

    @Override
    public String getPageName() {
        return title;
    }

    @Override
    public void bindClickListeners() {

        carButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button uses request code 0; they differ only in the type passed to
                // createIntent.
                Intent intent = UIPrefSettingMapChangeCarMark.createIntent(UIPrefSettingMapDisplayCarMark.this, 0);
                startActivityForResult(intent, 0);
            }
        });

        bigBikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = UIPrefSettingMapChangeCarMark.createIntent(UIPrefSettingMapDisplayCarMark.this, 1);
                startActivityForResult(intent, 0);
            }
        });

        scooterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = UIPrefSettingMapChangeCarMark.createIntent(UIPrefSettingMapDisplayCarMark.this, 2);
                startActivityForResult(intent, 0);
            }
        });

        truckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = UIPrefSettingMapChangeCarMark.createIntent(UIPrefSettingMapDisplayCarMark.this, 3);
                startActivityForResult(intent, 0);
            }
        });

        bigTruckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = UIPrefSettingMapChangeCarMark.createIntent(UIPrefSettingMapDisplayCarMark.this, 4);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a rotation or other configuration change, one sixth of the new display height can
        // differ, so the heights are recomputed.
        updateButtonHeights();
    }
}
