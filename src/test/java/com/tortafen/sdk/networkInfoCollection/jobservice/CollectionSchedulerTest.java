package com.tortafen.sdk.networkInfoCollection.jobservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.location.LocationResult;
import com.tortafen.localserver.LocalServer;
import com.tortafen.sdk.networkInfoCollection.location.LocationJobServiceReceiver;
import com.tortafen.sdk.networkInfoCollection.model.CollectionNetworkInfo;
import com.tortafen.sdk.networkInfoCollection.model.LocationFix;
import com.tortafen.sdk.networkInfoCollection.room.AppDatabase;
import com.tortafen.sdk.networkInfoCollection.room.CollectionDao;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The collector stores a network record and a location fix in its database and uploads the records. */
@RunWith(RobolectricTestRunner.class)
public class CollectionSchedulerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Room refuses the main thread, so the test reads the database on another one. */
    private static <T> T off(Callable<T> read) throws Exception {
        return Executors.newSingleThreadExecutor().submit(read).get();
    }

    private <T> T waitFor(Callable<T> read, java.util.function.Predicate<T> done) throws Exception {
        T value = off(read);
        for (int i = 0; i < 100 && !done.test(value); i++) {
            Thread.sleep(100);
            value = off(read);
        }
        return value;
    }

    @Test
    public void storesARecordAndALocationThenUploadsTheRecords() throws Exception {
        LocalServer server = LocalServer.get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        CollectionDao dao = AppDatabase.getInstance(app).getCollectionDao();
        CollectionScheduler scheduler = new CollectionScheduler(app);

        scheduler.startCollection();
        List<CollectionNetworkInfo> records = waitFor(dao::getAllNetworkInfo, l -> !l.isEmpty());
        assertEquals(1, records.size());

        Location fix = new Location("fused");
        fix.setLatitude(25.0330);
        fix.setLongitude(121.5654);
        fix.setAccuracy(12f);
        fix.setSpeed(10f);
        Intent broadcast = new Intent(app, LocationJobServiceReceiver.class).setAction("LocationJobServiceReceiver.ACTION")
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(fix)));
        new LocationJobServiceReceiver().onReceive(app, broadcast);
        List<LocationFix> fixes = waitFor(dao::getAllLocations, l -> !l.isEmpty());
        assertEquals(25.0330, fixes.get(0).lat, 1e-9);
        assertEquals(0.6f, fixes.get(0).altitude, 1e-4f);

        int before = server.ads().uploaded("networkInfo").length();
        scheduler.stopCollection();
        assertTrue(waitFor(dao::getAllNetworkInfo, List::isEmpty).isEmpty());
        JSONArray uploaded = server.ads().uploaded("networkInfo");
        assertEquals(before + 1, uploaded.length());
        assertEquals(records.get(0).getCurrentTimeMillis(), uploaded.getJSONObject(before).getLong("current_time_millis"));
    }
}
