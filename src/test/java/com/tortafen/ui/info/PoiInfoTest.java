package com.tortafen.ui.info;

import android.app.Activity;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.evvovo.engine.struct.NDB_RESULT;

@RunWith(RobolectricTestRunner.class)
public class PoiInfoTest {

    static NDB_RESULT poi(String name) {
        NDB_RESULT r = new NDB_RESULT();
        r.name1 = name;
        r.name2 = "";
        r.x = 300000;
        r.y = 2700000;
        r.db_type = 7;
        return r;
    }

    /** A found POI's page opens, and its address goes to the map. */
    @Test
    public void poiPageShowsAndGoesToMap() {
        Activity from = Robolectric.buildActivity(UIInfoMain.class).get();
        UIInfoPOIInfo page = Screens.open(UIInfoPOIInfo.class,
                BasePoiInfoActivity.IntentFactory.createNdbIntent(from, UIInfoPOIInfo.class, poi("Lake Cafe")));
        Screens.tap(page, R.id.poi_address);
        Screens.follow(page, UIMap.class);
    }
}
