package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.tortafen.model.GeoPoint;
import com.tortafen.navi.NaviEngine;
import com.tortafen.ui.UIHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallerTest {

    private static void assertDestination(double lat, double lon) {
        GeoPoint dest = NaviEngine.getMainRoute().getDest().toWgs84();
        assertEquals(lat, dest.getLatitude(), 1e-4);
        assertEquals(lon, dest.getLongitude(), 1e-4);
    }

    /** A geo: link, as the manifest routes it to home, becomes the route's destination. */
    @Test
    public void geoLinkBecomesDestination() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=25.0478,121.5170"))
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), "com.tortafen.ui.NavigateTo"));
        Screens.open(UIHome.class, view);
        assertDestination(25.0478, 121.5170);
    }

    /** An outside app's navigate-to point ("lat,lon,name") does the same. */
    @Test
    public void outsideAppPointBecomesDestination() {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), UIHome.class).putExtra("STR_Point", "24.1369,120.6869,Station");
        Screens.open(UIHome.class, call);
        assertDestination(24.1369, 120.6869);
    }
}
