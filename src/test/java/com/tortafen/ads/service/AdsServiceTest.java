package com.tortafen.ads.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.tortafen.ads.media.AdsManager;
import com.tortafen.localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J158: the background refresh fetches the ad list, downloads its videos and uploads the logged plays. */
@RunWith(RobolectricTestRunner.class)
public class AdsServiceTest {

    @Test
    public void refreshDownloadsTheListedVideoAndUploadsThePlayLog() throws Exception {
        LocalServer server = LocalServer.get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String base = System.getProperty(LocalServer.PROPERTY);
        server.ads().putAd("GetVideoAd", new JSONArray().put(new JSONObject().put("adid", "V1")
                .put("url", base + "/files/photo/UK50001/1.png").put("count", 3)));
        AdsManager.appendScheduleEntry(app, "V0");
        int uploads = server.ads().uploaded("adLogs").length();

        Robolectric.setupService(AdsService.class).refreshAds(app);
        for (int i = 0; i < 100 && (AdsManager.needsDownload(app, "V1") || AdsManager.loadScheduleEntries(app) != null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(AdsManager.needsDownload(app, "V1"));
        assertNull(AdsManager.loadScheduleEntries(app));
        JSONArray logs = server.ads().uploaded("adLogs");
        assertEquals(uploads + 1, logs.length());
        JSONObject upload = logs.getJSONObject(uploads);
        assertEquals("UploadAdImpression", upload.getString("op"));
        assertEquals("V0", upload.getJSONObject("data").getJSONArray("logs").getJSONObject(0).getString("adid"));
    }
}
