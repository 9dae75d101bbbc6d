package com.tortafen.ads.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.tortafen.ads.api2.DownloadState;
import com.tortafen.ads.media.AdsManager;
import com.tortafen.ads.util.CacheDirectoryHelper;
import com.tortafen.api.ad.webservice.ApiRequest;
import com.tortafen.api.ad.webservice.WebServiceClient;
import com.tortafen.localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;

/** The background refresh fetches the ad list, downloads its videos and uploads the logged plays. */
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

    /** On start, cached videos that are not listed or not fully downloaded are deleted; a finished listed one stays. */
    @Test
    public void startDeletesVideosNotListedOrNotDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdsManager.cacheAdList(app, "{\"output_code\":1,\"output_data\":[{\"adid\":\"V1\",\"url\":\"u1\",\"count\":1},"
                + "{\"adid\":\"V2\",\"url\":\"u2\",\"count\":1}]}");
        DownloadState done = new DownloadState();
        done.setAdId("V2");
        done.setDownloadComplete(true);
        HashMap<String, DownloadState> states = new HashMap<>();
        states.put("V2", done);
        AdsManager.saveDownloadStates(app, states);
        File dir = new File(CacheDirectoryHelper.getVideoCacheDir(app));
        dir.mkdirs();
        for (String name : new String[] {"V1", "V2", "OLD1", "OLD2"}) {
            new File(dir, name + ".mp4").createNewFile();
        }

        Robolectric.setupService(AdsService.class);

        assertFalse(new File(dir, "V1.mp4").exists());
        assertTrue(new File(dir, "V2.mp4").exists());
        assertFalse(new File(dir, "OLD1.mp4").exists());
        assertFalse(new File(dir, "OLD2.mp4").exists());
    }

    /** The ad client posts a request whose params are empty, as it posts any other. */
    @Test
    public void requestWithEmptyParamsIsPosted() throws Exception {
        String[] method = new String[1];
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> { method[0] = ex.getRequestMethod(); ex.sendResponseHeaders(200, -1); ex.close(); });
        http.start();
        try {
            WebServiceClient.post(new ApiRequest("GetVideoAd", "http://127.0.0.1:" + http.getAddress().getPort() + "/api/"), "");
        } finally {
            http.stop(0);
        }
        assertEquals("POST", method[0]);
    }
}
