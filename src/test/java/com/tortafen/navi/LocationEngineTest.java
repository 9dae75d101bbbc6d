package com.tortafen.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortafen.ui.info.scenes.Scenes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host's location engine opens the GPS for navigation and takes its position from the NMEA sentences. */
@RunWith(RobolectricTestRunner.class)
public class LocationEngineTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        boolean held = done.getAsBoolean();
        for (int i = 0; i < 200 && !held; i++) {
            Thread.sleep(25);
            held = done.getAsBoolean();
        }
        assertTrue(held);
    }

    @Test
    public void aValidRmcSentenceBecomesTheCurrentPositionWithSpeedInKmh() throws Exception {
        Scenes.start();
        waitFor(() -> {
            LocationEngine.postMessage(LocationEngine.MSG_NAVI_GET_GPS_POSITION);
            return LocationEngine.bGPSOpen;
        });
        assertTrue(MyLocationManager.IsUsingNMEAParsing());

        NMEAListenter device = new NMEAListenter("gps");
        device.onNmeaReceived(0, "$GPRMC,123519,A,2502.400,N,12130.000,E,020.0,084.4,230394,003.1,W*6A");
        waitFor(() -> Math.abs(LocationEngine.currPos.Lat - 25.04) < 1e-6);
        assertEquals(121.5, LocationEngine.currPos.Lon, 1e-6);
        assertEquals(37, (int) LocationEngine.getGPSDATA().speed);
        assertEquals(84, LocationEngine.getGPSDATA().deg);

        // stopping closes the GPS (Android 12+ refuses the GpsStatus listener); the engine opens it again
        LocationEngine.postMessage(new int[] { LocationEngine.MSG_CLOSE_GPS_ON_STOP });
        waitFor(() -> !LocationEngine.bGPSOpen);
        waitFor(() -> {
            LocationEngine.postMessage(LocationEngine.MSG_NAVI_GET_GPS_POSITION);
            return LocationEngine.bGPSOpen;
        });
    }
}
