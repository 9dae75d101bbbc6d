package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIMap;
import com.tortafen.ui.UiInfoPoiSearchList;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {

    /** A road's lane and number are typed on the page's keyboard after its name and searched together. */
    @Test
    public void laneAndNumberSearch() {
        Activity from = Robolectric.buildActivity(UiInfoPoiSearch.class).get();
        UiInfoAddressLaneAndNumberSearch page = Screens.open(UiInfoAddressLaneAndNumberSearch.class,
                UiInfoAddressLaneAndNumberSearch.newIntent(from, "中山路", 3));
        assertEquals("中山路", ((TextView) page.findViewById(R.id.tv_keyname)).getText().toString());
        Button search = page.findViewById(R.id.btn_lane_number_search);
        View keyboard = page.findViewById(R.id.lane_number_KeyboardWidget);
        for (String key : new String[] {"1", "2", page.getString(R.string.switch_back), "號"}) {
            press(keyboard, key);
        }
        assertEquals("1號", ((EditText) page.findViewById(R.id.et_lane_number)).getText().toString());
        assertTrue(search.isEnabled());
        search.performClick();
        Screens.follow(page, UiInfoPoiSearchList.class);
    }

    /** Taps the key tagged with, or else showing, the given text. */
    private static void press(View keyboard, String key) {
        View tagged = keyboard.findViewWithTag(key);
        if (tagged == null) {
            ArrayList<View> keys = new ArrayList<>();
            keyboard.findViewsWithText(keys, key, View.FIND_VIEWS_WITH_TEXT);
            tagged = keys.get(0);
        }
        tagged.performClick();
    }

}
