package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.info.scenes.Scenes;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The default route mode picked is stored and checked again when the page reopens. */
@RunWith(RobolectricTestRunner.class)
public class UIPrefSettingDefaultRoutingModeTest {

    @Test
    public void pickedModeIsStoredAndShown() {
        UIPrefSettingDefaultRoutingMode page = Robolectric.buildActivity(UIPrefSettingDefaultRoutingMode.class).setup().get();
        page.findViewById(R.id.radio_button_routing6).findViewById(R.id.linearLayout_parent).performClick();
        assertEquals(0, NaviSettings.getSettingInt("routingMode"));
        assertTrue(NaviSettings.getSettingBoolean("avoidCostRoad"));

        page.findViewById(R.id.radio_button_routing3).findViewById(R.id.linearLayout_parent).performClick();
        assertEquals(4, NaviSettings.getSettingInt("routingMode"));
        assertFalse(NaviSettings.getSettingBoolean("avoidCostRoad"));

        UIPrefSettingDefaultRoutingMode again = Robolectric.buildActivity(UIPrefSettingDefaultRoutingMode.class).setup().get();
        assertTrue(radio(again, R.id.radio_button_routing3).isChecked());
        assertFalse(radio(again, R.id.radio_button_routing6).isChecked());
    }

    /** In NaviKing's old route method scene: the selector offers each of its ten methods; left of the first is the last. */
    @Test
    public void oldSceneOffersTheLastRouteMethod() {
        Scenes.start();
        SceneManager.setUIView(R.layout.routing_method_setting);
        ViewGroup selector = SceneManager.getView(R.layout.routing_method_setting).findViewById(R.id.car_selector_method);
        selector.getChildAt(0).performClick();
        assertEquals(400, SettingsManager.getRouteMethod());
    }

    private static CompoundButton radio(UIPrefSettingDefaultRoutingMode page, int id) {
        return page.findViewById(id).findViewById(R.id.radio_display_color_btn);
    }
}
