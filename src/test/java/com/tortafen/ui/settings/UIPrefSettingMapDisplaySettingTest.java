package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.info.scenes.Scenes;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The landmark switch of the map display page is stored and shown again. */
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

    /** In NaviKing's settings scenes: the last of the six day colours is previewed on the map and kept on confirm. */
    @Test
    public void lastDayColourIsPreviewedAndKept() {
        Scenes.start();
        try {
            SceneManager.setUIView(R.layout.map_color_setting);
            SceneManager.getView(R.layout.map_color_setting).findViewById(R.id.color_btn_colorday).performClick();
            SceneManager.getView(R.layout.map_color_day).findViewById(R.id.colorday_btn_06).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(R.layout.navi_map_dialog, SceneManager.getCurrentViewLayoutResId());

            ((MapDialog) SceneManager.getController(R.layout.navi_map_dialog)).mBtnLSK.performClick();
            assertEquals(5, SettingsManager.getMapDay());
            assertEquals(R.layout.map_color_setting, SceneManager.getCurrentViewLayoutResId());
        } finally {
            SceneManager.setCurrentViewLayoutResId(-1);
        }
    }
}
