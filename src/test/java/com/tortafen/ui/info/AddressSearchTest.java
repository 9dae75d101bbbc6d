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
public class AddressSearchTest {

    /** J060: a road's lane and number are typed after its name and searched together. */
    @Test
    public void laneAndNumberSearch() {
        Activity from = Robolectric.buildActivity(UiInfoPoiSearch.class).get();
        UiInfoAddressLaneAndNumberSearch page = Screens.open(UiInfoAddressLaneAndNumberSearch.class,
                UiInfoAddressLaneAndNumberSearch.newIntent(from, "中山路", 3));
        assertEquals("中山路", ((TextView) page.findViewById(R.id.tv_keyname)).getText().toString());
        Button search = page.findViewById(R.id.btn_lane_number_search);
        ((EditText) page.findViewById(R.id.et_lane_number)).setText("1號");
        assertTrue(search.isEnabled());
        search.performClick();
        Screens.follow(page, UiInfoPoiSearchList.class);
    }

}
