package com.tortafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.tortafen.localserver.LocalServer;
import com.tortafen.model.ParkingLot;
import com.tortafen.utility.parking.ParkingRealTimeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_POI_BODY_INFO;
import kr.co.evvovo.engine.struct.NDB_RESULT;

/** The parking map of a search fetches the free spaces of the lots that count them live. */
@RunWith(RobolectricTestRunner.class)
public class UIParkingMapTest {

    @Test
    public void fetchesTheFreeSpacesOfLiveLots() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ParkingRealTimeManager.getInstance().clearCache(); // as a new search does
        ArrayList<NDB_RESULT> found = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            NDB_RESULT r = new NDB_RESULT();
            r.name1 = "Lot " + i;
            r.name2 = "";
            r.db_type = 3;
            found.add(r);
        }
        UIParkingMap map = Robolectric.buildActivity(UIParkingMap.class, UIParkingMap.newIntent(app, "Parking", null, found))
                .setup().get();
        assertEquals("Parking", map.getTitle().toString());
        // The engine stand-in has no map data, so the lots' POI bodies (with their UK codes) are given here.
        String[] uks = {"UK20001", "UK20003"};
        for (int i = 0; i < uks.length; i++) {
            map.parkingLots.get(i).poiBody = new NDB_POI_BODY_INFO();
            map.parkingLots.get(i).poiBody.ubcode = uks[i];
        }

        shadowOf(map).clickMenuItem(515);
        for (int i = 0; i < 100 && map.parkingData == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ParkingLot live = map.parkingData.get("UK20001");
        assertEquals(420, live.getTotalCountValue());
        assertTrue(live.getEmptyCountValue() >= 0 && live.getEmptyCountValue() <= 420);
        assertEquals(-1, map.parkingData.get("UK20003").getEmptyCountValue());
        assertEquals(514, UIParkingMap.viewMode);
    }
}
