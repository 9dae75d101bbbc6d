/*
 * Offers three map color choices, auto, day and night, as radio widgets built in code and added to
 * a group from the layout. onPreload reads the saved type into a static field, and onResume uses
 * it to check the matching widget. Checking a widget stores its type with
 * NaviSettings.setNaviColorType, and a change to the naviColorType preference passes the stored
 * value to SettingEngine.ColorMode. bindClickListeners must run before onCreate's
 * addRadioButtonsToGroup, because it creates the widgets. Group positions and stored types differ:
 * auto is position 0 and type 2, day is 1 and 0, night is 2 and 1.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.tortafen.navi.SettingEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.SettingsRadioButtonWidget;
import com.tortafen.widget.SettingsRadioGroupWidget;

public class UIPrefSettingMapDisplayColor extends BaseSettingsActivity {

    /**
     * The field is static, so every instance shares it, and it is refreshed only when onPreload
     * runs.
     */
    private static int savedColorType;
    SettingsRadioGroupWidget colorRadioGroup;
    SettingsRadioButtonWidget autoButton;
    SettingsRadioButtonWidget sunButton;
    SettingsRadioButtonWidget nightButton;

    public final String title = "地圖配色設定頁";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addRadioButtonsToGroup();
    }

    @Override
    public void onPrepareContent(Bundle savedInstanceState) {

    }

    /**
     * New widgets replace any created earlier, and they appear on screen only through
     * addRadioButtonsToGroup.
     */
    private void createRadioButtons() {

        autoButton = new SettingsRadioButtonWidget(this);
        sunButton = new SettingsRadioButtonWidget(this);
        nightButton = new SettingsRadioButtonWidget(this);

        autoButton.setTitle(getString(R.string.map_color_auto));
        sunButton.setTitle(getString(R.string.map_color_sun));
        nightButton.setTitle(getString(R.string.map_color_night));
    }

    private void addRadioButtonsToGroup() {
        // The add order sets each widget's position in the group, and the check listeners pass
        // that position to setOtherRadioButtonUncheck.
        colorRadioGroup.addButton(autoButton);
        colorRadioGroup.addButton(sunButton);
        colorRadioGroup.addButton(nightButton);
    }

    // color types: 0 = day, 1 = night, 2 = auto
    private void applyColorType(int naviColorType) {
        // Values other than 0, 1 and 2 match no case and leave the map color mode unchanged.
        switch (naviColorType) {
            case 0:
                SettingEngine.ColorMode.setMapColorMode(0);
                break;
            case 1:
                SettingEngine.ColorMode.setMapColorMode(1);
                break;
            case 2:
                SettingEngine.ColorMode.setMapColorMode(2);
                break;
        }
    }

    @Override
    public void findViews() {
        colorRadioGroup = ((SettingsRadioGroupWidget) findViewById(R.id.mapColor_radio_group_widget));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                Intent i = new Intent(this, UIPrefSettingMapDisplaySetting.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_map_color;
    }

    @Override
    public void onResume() {
        super.onResume();

        syncCheckedButton();
    }

    private void syncCheckedButton() {
        // Maps the stored type to its widget; a value outside 0 to 2 leaves every widget as it
        // was.
        switch (savedColorType) {
            case 0:
                sunButton.setChecked(true);
                break;
            case 1:
                nightButton.setChecked(true);
                break;
            case 2:
                autoButton.setChecked(true);
                break;
        }
    }

    @Override
    public void onPreload() {
        savedColorType = NaviSettings.getNaviColorType();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            // Only this key is handled: the stored value is read again and applied, so the map
            // color follows each write made by the check listeners.
            case "naviColorType":
                applyColorType(NaviSettings.getNaviColorType());
                break;
        }
    }

    @Override
    public void bindClickListeners() {

        createRadioButtons();

        autoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a newly checked widget acts. It unchecks the others by its group position,
                // 0, and stores type 2; unchecked events fail the isChecked test.
                if (isChecked) {
                    colorRadioGroup.setOtherRadioButtonUncheck(0);
                    NaviSettings.setNaviColorType(2);
                }
            }
        });

        sunButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // Day is at group position 1 but stores type 0.
                    colorRadioGroup.setOtherRadioButtonUncheck(1);
                    NaviSettings.setNaviColorType(0);
                }
            }
        });

        nightButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Night is at group position 2 and stores type 1.
                    colorRadioGroup.setOtherRadioButtonUncheck(2);
                    NaviSettings.setNaviColorType(1);
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return title;
    }
}
