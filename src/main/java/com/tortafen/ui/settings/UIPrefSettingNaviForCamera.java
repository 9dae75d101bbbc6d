/*
 * Runs the speed-camera alert settings page, with five switches, one per camera kind, each tied to
 * a flag in NaviSettings. refresh copies the five flags into static fields, and onResume copies
 * those fields onto the switches, so the switches show whatever refresh last read. Flipping a
 * switch writes only its own flag. On any preference change, onSharedPreferenceChanged pushes all
 * five flags to SettingEngine as camera sounds. The up button returns to the navigation hint page,
 * and the section switch is hidden when the stored map version is below a fixed threshold.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.navi.SettingEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.utility.LocationPrefs;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.SettingsSwitchWidget;

public class UIPrefSettingNaviForCamera extends BaseSettingsActivity {

    private String pageTitle;
    private ImageView hintIcon;
    private TextView hintDesc;
    private SettingsSwitchWidget switchFixed;
    private SettingsSwitchWidget switchMobile;
    private SettingsSwitchWidget switchDistance;
    private SettingsSwitchWidget switchRedLight;
    private SettingsSwitchWidget switchSection;

    /**
     * These fields are static, so the cached flags are shared by every instance of this page and
     * outlive it; each one is false until refresh first runs.
     */
    private static boolean fixedCameraOn;
    private static boolean mobileCameraOn;
    private static boolean distanceCameraOn;
    private static boolean redLightCameraOn;
    private static boolean sectionCameraOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These steps touch the views, so they rely on bindViews having run during super.onCreate;
        // initTitleAndHint also sets pageTitle, so getPageTitle returns null before this point.
        initTitleAndHint();
        setSwitchTitles();
        hideSectionSwitchIfOld();
    }

    private void hideSectionSwitchIfOld() {
        // Long.parseLong throws NumberFormatException if the stored version is null or not a plain
        // integer, so the stored version must be a numeric string.
        long currentMapVersion = Long.parseLong(LocationPrefs.readMapVersion(this));
        long sectionCameraAvailableSince = 20180720;

        // The test is strictly less than, so a version equal to the threshold keeps the switch
        // visible. GONE, unlike INVISIBLE, also removes the switch's space from the layout.
        boolean isOldMapVersion = (currentMapVersion < sectionCameraAvailableSince);
        if (isOldMapVersion) {
            switchSection.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViews() {
        hintIcon = (ImageView) findViewById(R.id.navi_hint_icon);
        hintDesc = (TextView) findViewById(R.id.navi_hint_desc);
        switchFixed = (SettingsSwitchWidget) findViewById(R.id.switch_camera_fixed);
        switchMobile = (SettingsSwitchWidget) findViewById(R.id.switch_camera_mobile);
        switchDistance = (SettingsSwitchWidget) findViewById(R.id.switch_camera_distance);
        switchRedLight = (SettingsSwitchWidget) findViewById(R.id.switch_camera_redlight);
        switchSection = (SettingsSwitchWidget) findViewById(R.id.switch_camera_section);
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    @Override
    public void handleBundle(Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_navi_hint_camera;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, UIPrefSettingNaviHint.class);
                // With CLEAR_TOP, if the hint page is already in the task, the activities above
                // it, this one included, are closed and that instance is brought forward instead
                // of a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initTitleAndHint() {
        pageTitle = "測速照相提示";
        hintIcon.setImageResource(R.drawable.demo_camera);
        hintDesc.setText(getString(R.string.tv_camera_explain));
    }

    private void setSwitchTitles() {
        switchFixed.setTitle("固定式測速照相");
        switchMobile.setTitle("移動式測速照相");
        switchDistance.setTitle("行車距離照相");
        switchRedLight.setTitle("闖紅燈測速照相");
        switchSection.setTitle("區間測速照相");
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the page, so the switches are reset from the static cache
        // rather than keeping what the user last saw.
        restoreSwitchStates();
    }

    private void restoreSwitchStates() {
        switchFixed.setChecked(fixedCameraOn);
        switchMobile.setChecked(mobileCameraOn);
        switchDistance.setChecked(distanceCameraOn);
        switchRedLight.setChecked(redLightCameraOn);
        switchSection.setChecked(sectionCameraOn);
    }

    @Override
    public void refresh() {
        // This only fills the static cache; the switches change on the next restoreSwitchStates,
        // which onResume calls.
        fixedCameraOn = NaviSettings.isShowCameraFixedView();
        mobileCameraOn = NaviSettings.isShowCameraMobileView();
        distanceCameraOn = NaviSettings.isShowCameraDistanceView();
        redLightCameraOn = NaviSettings.isShowCameraRedLightFailingView();
        sectionCameraOn = NaviSettings.isShowCameraSectionView();
    }

    @Override
    public void bindListeners() {
        switchFixed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each listener writes only its own flag and leaves the static cache alone, so the
                // cache lags behind until refresh runs again.
                NaviSettings.setShowCameraFixedView(isChecked);
            }
        });

        switchMobile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NaviSettings.setShowCameraMobileView(isChecked);
            }
        });

        switchDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NaviSettings.setShowCameraDistanceView(isChecked);
            }
        });

        switchRedLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NaviSettings.setShowCameraRedLightFailingView(isChecked);
            }
        });

        switchSection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NaviSettings.setShowCameraSectionView(isChecked);
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is ignored and all five flags are resent. Engine slots 0 to 4 follow the switch
        // order: fixed, mobile, distance, red light, section.
        SettingEngine.setCameraSound(0, NaviSettings.isShowCameraFixedView());
        SettingEngine.setCameraSound(1, NaviSettings.isShowCameraMobileView());
        SettingEngine.setCameraSound(2, NaviSettings.isShowCameraDistanceView());
        SettingEngine.setCameraSound(3, NaviSettings.isShowCameraRedLightFailingView());
        SettingEngine.setCameraSound(4, NaviSettings.isShowCameraSectionView());
    }
}
