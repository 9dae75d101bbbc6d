package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.NaviSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad theme switch is stored and shown again. */
@RunWith(RobolectricTestRunner.class)
public class UIPrefSettingThemeTest {

    @Test
    public void themeSwitchIsStoredAndShown() {
        UIPrefSettingTheme page = Robolectric.buildActivity(UIPrefSettingTheme.class).setup().get();
        boolean before = NaviSettings.AirwaveTheme.isAirwaveThemeOpen(page);
        page.findViewById(R.id.switch_ad_theme).findViewById(R.id.linearLayout_parent).performClick();
        assertEquals(!before, NaviSettings.AirwaveTheme.isAirwaveThemeOpen(page));

        UIPrefSettingTheme again = Robolectric.buildActivity(UIPrefSettingTheme.class).setup().get();
        assertEquals(!before, ((CompoundButton) again.findViewById(R.id.switch_ad_theme).findViewById(R.id.switch_enabled)).isChecked());
    }
}
