package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CompoundButton;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.NaviSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J088: the landmark switch of the map display page is stored and shown again. */
@RunWith(RobolectricTestRunner.class)
public class UIPrefSettingMapDisplaySettingTest {

    @Test
    public void landmarkSwitchIsStoredAndShown() {
        UIPrefSettingMapDisplaySetting page = Robolectric.buildActivity(UIPrefSettingMapDisplaySetting.class).setup().get();
        boolean before = NaviSettings.isShowLandMark();
        page.findViewById(R.id.switch_land_mark).findViewById(R.id.linearLayout_parent).performClick();
        assertEquals(!before, NaviSettings.isShowLandMark());

        UIPrefSettingMapDisplaySetting again = Robolectric.buildActivity(UIPrefSettingMapDisplaySetting.class).setup().get();
        assertEquals(!before, ((CompoundButton) again.findViewById(R.id.switch_land_mark).findViewById(R.id.switch_enabled)).isChecked());
    }
}
