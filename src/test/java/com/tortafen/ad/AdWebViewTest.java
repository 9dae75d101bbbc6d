package com.tortafen.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.tortafen.ad.util.LocationService;
import com.tortafen.localserver.LocalServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The banner ad view asks the ad server for the banner, starts the location service, and shows the bundled page on errors. */
@RunWith(RobolectricTestRunner.class)
public class AdWebViewTest {

    @Test
    public void loadsTheBannerOfTheAdServerAndFallsBackToTheBundledPage() throws Exception {
        LocalServer server = LocalServer.get();
        String banner = "<html><body>Banner ad</body></html>";
        server.ads().putAd("banner", new JSONArray().put(banner));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        AdWebView view = new AdWebView(activity, "naviking_ad_code");

        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(System.getProperty(LocalServer.PROPERTY) + "/ad.aspx?data="));
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(banner, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(LocationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", url);
        assertEquals("file:///android_asset/ad.htm", shadowOf(view).getLastLoadedUrl());
    }
}
