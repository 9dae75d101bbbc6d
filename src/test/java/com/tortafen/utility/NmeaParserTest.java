package com.tortafen.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** NMEA sentences from a GPS receiver become the location fed to the engine. */
@RunWith(RobolectricTestRunner.class)
public class NmeaParserTest {

    /** An active RMC sentence gives position, knots as m/s, bearing and UTC time, with the accuracy of the last GSA's HDOP. */
    @Test
    public void activeSentenceIsAFix() {
        Location fix = NmeaParser.parseNmea(0, new String[] {
                "$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39",
                "$GPRMC,123519,A,2502.8680,N,12131.9140,E,10.0,93.0,010124,,*6A"}, "nmea");
        assertTrue(NmeaParser.isFixed());
        assertEquals(25.0478, fix.getLatitude(), 1e-6);
        assertEquals(121.5319, fix.getLongitude(), 1e-6);
        assertEquals(5.144, fix.getSpeed(), 1e-3);
        assertEquals(93.0, fix.getBearing(), 1e-6);
        assertEquals(1704112519000L, fix.getTime());
        assertEquals(13.0, fix.getAccuracy(), 1e-4);
    }

    /** A void RMC (no fix), or a western/southern position, is told apart. */
    @Test
    public void voidSentenceIsNoFixAndHemispheresSign() {
        NmeaParser.parseNmea(0, new String[] {"$GPRMC,123519,V,2502.8680,N,12131.9140,E,,,010124,,*7D"}, "nmea");
        assertFalse(NmeaParser.isFixed());
        assertEquals(-25.0478, NmeaParser.NmeaUtils.convertNmeaCoordinate("2502.8680", "S"), 1e-6);
        assertEquals(-121.5319, NmeaParser.NmeaUtils.convertNmeaCoordinate("12131.9140", "W"), 1e-6);
    }

    /** A satellite in view with no signal strength is listed at strength 0, also when it is alone in its GSV message. */
    @Test
    public void satelliteWithoutSignalIsInView() {
        NmeaParser.satellites = new ArrayList<>();
        NmeaParser.parseNmea(0, new String[] {"$GPGSV,1,1,01,05,40,083,*42"}, "nmea");
        assertEquals(1, NmeaParser.satellites.size());
        assertEquals(5, NmeaParser.satellites.get(0).getPrn());
        assertEquals(0f, NmeaParser.satellites.get(0).getSnr(), 0f);
    }
}
