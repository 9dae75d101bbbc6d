/*
 * Shows a two-choice keyboard setting, local or system, as a pair of buttons where only one is
 * checked at a time. onCreate sets the titles and the starting check state from
 * NaviSettings.SearchInputState. Each click handler then flips both check marks and stores the
 * choice through SettingEngine.Keyboard. findViews must assign both button fields before
 * updateKeyboardOptions and bindClickListeners run, because both use the fields directly.
 */
package com.tortafen.ui.settings;

import android.os.Bundle;
import android.view.View;

import com.tortafen.navi.SettingEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.SettingsSelectButtonWidget;

public class UIPrefSettingKeyboard extends BaseActivity {

    SettingsSelectButtonWidget systemKeyboardButton;
    SettingsSelectButtonWidget localKeyboardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, so findViews must already have assigned the buttons; a
        // null field here throws NullPointerException.
        updateKeyboardOptions();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void findViews() {
        super.findViews();

        localKeyboardButton = (SettingsSelectButtonWidget) findViewById(R.id.button_localking_keyboard);
        systemKeyboardButton = (SettingsSelectButtonWidget) findViewById(R.id.button_system_keyboard);
    }

    @Override
    public void bindClickListeners() {

        // The local option stores SettingEngine.Keyboard.typeNone. The handler sets both check
        // states itself so that exactly one option stays checked.
        localKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertByIds(
                        R.string.ga_label_setting_click_keyboard,
                        R.string.ga_label_setting_localking_keyboard
                );

                localKeyboardButton.setChecked(true);
                systemKeyboardButton.setChecked(false);

                SettingEngine.Keyboard.setKeyboardType(UIPrefSettingKeyboard.this, SettingEngine.Keyboard.typeNone);
            }
        });

        // This mirrors the local handler: it checks the system button, unchecks the local one and
        // stores typeOn.
        systemKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertByIds(
                        R.string.ga_label_setting_click_keyboard,
                        R.string.ga_label_setting_system_keyboard
                );

                localKeyboardButton.setChecked(false);
                systemKeyboardButton.setChecked(true);

                SettingEngine.Keyboard.setKeyboardType(UIPrefSettingKeyboard.this, SettingEngine.Keyboard.typeOn);
            }
        });
    }

    private void updateKeyboardOptions() {

        localKeyboardButton.setTitle(getString(R.string.localking_keyboard_support_quick));
        systemKeyboardButton.setTitle(getString(R.string.system_keyboard));

        // The starting state is read from NaviSettings.SearchInputState, not from the
        // SettingEngine.Keyboard setter the click handlers use. The system button starts checked
        // only when that check returns true.
        if (NaviSettings.SearchInputState.isSearchInputIsSystem(this)) {

            localKeyboardButton.setChecked(false);
            systemKeyboardButton.setChecked(true);
        } else {
            localKeyboardButton.setChecked(true);
            systemKeyboardButton.setChecked(false);
        }
    }

    @Override
    protected void onPrepareContent(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_pref_keyboard;
    }

    @Override
    public String getPageName() {
        return getString(R.string.ga_page_view_pref_keyboard);
    }
}
