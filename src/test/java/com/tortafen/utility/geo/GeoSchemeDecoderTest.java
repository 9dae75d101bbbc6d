package com.tortafen.utility.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tortafen.jni.Coordinate;
import com.tortafen.utility.CoordinateParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** geo: links and typed coordinates. */
@RunWith(RobolectricTestRunner.class)
public class GeoSchemeDecoderTest {

    private static void open(String link) {
        GeoSchemeDecoder.clear();
        GeoSchemeDecoder.decodeIntent(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** A shared link's query is a point when it reads as "lat,lon", else an address in the engine's spelling. */
    @Test
    public void sharedLinkGivesAPointOrAnAddress() {
        open("geo:0,0?q=25.0478,121.5170");
        assertEquals(GeoSchemeDecoder.GeoSource.GEO_WGS84, GeoSchemeDecoder.getSource());
        assertEquals(25.0478, GeoSchemeDecoder.getGeoPoint().getLatitude(), 1e-9);
        assertEquals(121.5170, GeoSchemeDecoder.getGeoPoint().getLongitude(), 1e-9);

        open("geo:0,0?q=" + Uri.encode("臺北市中山北路2段5-1號"));
        assertEquals(GeoSchemeDecoder.GeoSource.GEO_ADDRESS, GeoSchemeDecoder.getSource());
        assertEquals("台北市中山北路二段5之1號", GeoSchemeDecoder.getAddressText());
    }

    /** An address held street first, as an address book may hold it, is read city first (CITYLIST, TOWNLIST). */
    @Test
    public void streetFirstAddressIsReadCityFirst() {
        open("geo:0,0?q=" + Uri.encode("中山北路2段5-1號中山區臺北市"));
        assertEquals("台北市中山區中山北路二段5之1號", GeoSchemeDecoder.getAddressText());
    }

    /** Typed degrees, or degrees, minutes and seconds, become micro-degrees; a point far from the island is refused. */
    @Test
    public void typedCoordinatesAreReadInDegrees() {
        Coordinate decimal = CoordinateParser.parseDecimalCoordinate("E121.5", "N25.04");
        assertEquals(121500000, decimal.lon);
        assertEquals(25040000, decimal.lat);
        Coordinate dms = CoordinateParser.parseDmsCoordinate("121", "30", "36", "25", "2", "24");
        assertEquals(121510000, dms.lon, 1);
        assertEquals(25040000, dms.lat, 1);
        assertNull(CoordinateParser.parseDecimalCoordinate("10.5", "50.1"));
    }
}
