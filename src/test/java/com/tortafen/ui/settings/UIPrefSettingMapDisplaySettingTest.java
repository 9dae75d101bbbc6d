package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CompoundButton;

import com.tortafen.NaviKing;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.CompositeButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J088: the landmark switch of the map display page is stored and shown again; the old colour scenes open. */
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

    /** J088 (old scenes): the map settings open the colour page, and it the day-colour page with its six named colours. */
    @Test
    public void oldDayColourPageNamesItsColours() {
        Robolectric.buildActivity(NaviKing.class).setup();
        SceneManager.setUIView(R.layout.navi_map_setting);
        SceneManager.getView(R.layout.navi_map_setting).findViewById(R.id.setting_btn_color).performClick();
        SceneManager.getView(R.layout.map_color_setting).findViewById(R.id.color_btn_colorday).performClick();
        CompositeButton sixth = SceneManager.getView(R.layout.map_color_day).findViewById(R.id.colorday_btn_06);
        SceneManager.setCurrentViewLayoutResId(-1);
        assertEquals("Colour 6", sixth.getLabelString().toString());
    }
}
