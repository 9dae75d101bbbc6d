package com.tortafen.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** The GPS status screen shows the position, error and bearing of the last fix, once a second. */
@RunWith(RobolectricTestRunner.class)
public class UiGPSStatusTest {

    @Test
    public void showsTheLastFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Field running = LocationService.class.getDeclaredField("instance");
        running.setAccessible(true);
        running.set(null, null); // a new process: no service left from an earlier test's application
        Field manager = LocationService.class.getDeclaredField("locationManager");
        manager.setAccessible(true);
        manager.set(null, null); // nor its listeners on that application's location manager
        LocationService.init(app);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0478);
        fix.setLongitude(121.5319);
        fix.setAccuracy(12);
        fix.setBearing(93);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        for (int i = 0; i < 50 && (LocationService.getLastLocation() == null || LocationService.getLastLocation().getAccuracy() != 12); i++) Thread.sleep(20);

        UiGPSStatus status = Robolectric.buildActivity(UiGPSStatus.class).setup().get();
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("N25.0478, E121.5319", ((TextView) status.findViewById(R.id.ui_gps_coordinates_tv)).getText().toString());
        assertEquals("12 m", ((TextView) status.findViewById(R.id.ui_gps_errordistance_tv)).getText().toString());
        assertEquals("93° " + status.getResources().getStringArray(R.array.gps_direction_names)[2],
                ((TextView) status.findViewById(R.id.ui_gps_degree_tv)).getText().toString());
    }
}
