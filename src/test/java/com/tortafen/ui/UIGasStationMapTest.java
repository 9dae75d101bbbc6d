package com.tortafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.tortafen.localserver.LocalServer;
import com.tortafen.utility.realtime.GasStationsRealTimeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_POI_BODY_INFO;
import kr.co.evvovo.engine.struct.NDB_RESULT;

/** The gas station map of a search fetches the stations' live prices from the web and keeps them. */
@RunWith(RobolectricTestRunner.class)
public class UIGasStationMapTest {

    private static NDB_RESULT station(String name) {
        NDB_RESULT r = new NDB_RESULT();
        r.name1 = name;
        r.name2 = "";
        r.db_type = 3;
        return r;
    }

    @Test
    public void fetchesTheLivePricesOfTheStationsFound() throws Exception {
        LocalServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        GasStationsRealTimeManager.getInstance().reset(); // as a new search does
        ArrayList<NDB_RESULT> found = new ArrayList<>();
        found.add(station("Zhongshan Gas Station"));
        found.add(station("Xinyi Self-Service Station"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIGasStationMap.class)
                .putExtra("kind_name", "Gas").putExtra("dbKindResultList", found);
        UIGasStationMap map = Robolectric.buildActivity(UIGasStationMap.class, intent).setup().get();
        assertEquals("Gas", map.getTitle().toString());
        // The engine stand-in has no map data, so the stations' POI bodies (with their UK codes) are given here.
        String[] uks = {"UK10001", "UK10002"};
        for (int i = 0; i < uks.length; i++) {
            map.stations.get(i).poiBody = new NDB_POI_BODY_INFO();
            map.stations.get(i).poiBody.ubcode = uks[i];
        }

        shadowOf(map).clickMenuItem(516);
        for (int i = 0; i < 100 && map.gasStationInfoMap == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(map.gasStationInfoMap.get("UK10001").getPriceText(map).contains("diesel"));
        assertTrue(map.gasStationInfoMap.containsKey("UK10002"));
    }
}
