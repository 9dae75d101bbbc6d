package com.tortafen.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.tortafen.CloseActivity;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.settings.UISettingsTotalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J005: the home hub opens search, the map and the settings, and two Back presses close the app. */
@RunWith(RobolectricTestRunner.class)
public class UIHomeTest {

    private static String next(UIHome home, int button) {
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensItsScreensAndClosesOnTheSecondBack() {
        UIHome home = Robolectric.buildActivity(UIHome.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) { }

        assertEquals(UIInfoMain.class.getName(), next(home, R.id.btn_search));
        assertEquals(MapViewActivity.class.getName(), next(home, R.id.btn_map));
        assertEquals(UISettingsTotalActivity.class.getName(), next(home, R.id.btn_setting));

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(CloseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
