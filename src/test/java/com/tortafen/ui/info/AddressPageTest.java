package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIMap;
import com.tortafen.ui.UiInfoPoiSearchList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressPageTest {

    /** An address found by the search shows on its page and goes to the map. */
    @Test
    public void addressPageGoesToMap() {
        Activity from = Robolectric.buildActivity(UiInfoPoiSearch.class).get();
        UIInfoAddressInfo page = Screens.open(UIInfoAddressInfo.class, BasePoiInfoActivity.IntentFactory.createAddressIntent(
                from, UIInfoAddressInfo.class, PoiInfoTest.poi("中山路1號"), "中山路1號", "", 0));
        Screens.tap(page, R.id.btn_view_map);
        Screens.follow(page, UIMap.class);
    }

    /** The page opened without an address result opens, with its texts unset. */
    @Test
    public void addressPageOpensWithoutResult() {
        UIInfoAddressInfo page = Screens.open(UIInfoAddressInfo.class);
        assertEquals("", ((TextView) page.findViewById(R.id.item_poi_name)).getText().toString());
    }
}
