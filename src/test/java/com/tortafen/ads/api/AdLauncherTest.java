package com.tortafen.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tortafen.ads.AdResources;
import com.tortafen.ads.api2.AdBanner;
import com.tortafen.ads.api2.AdDialogListener;
import com.tortafen.localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The video ad before a map download is asked from the ads API and played in the ExoPlayer dialog, or reported missing. */
@RunWith(RobolectricTestRunner.class)
public class AdLauncherTest {

    static class Recorder implements AdDialogListener {
        final List<String> events = new ArrayList<>();
        AdBanner banner;
        Dialog dialog;

        public void onStart() { events.add("start"); }
        public void onDismiss() { events.add("dismiss"); }
        public void onClose() { events.add("close"); }
        public void onDialogShown(Dialog d) { dialog = d; events.add("shown"); }
        public void onAdClick(AdBanner b) { banner = b; events.add("ad"); }
        public void onAdLoaded(AdBanner b, int count, int total) { events.add("loaded"); }
        public void onAdFailed(AdBanner b, int count, int total) { events.add("failed"); }
        public void onAdProgress(AdBanner b, int progress, int total) { events.add("progress"); }
        public void onError(String e) { events.add("error"); }
        public void onMessage(String msg) { events.add("message"); }
        public void onResult(boolean cancelled) { events.add("muted"); }
    }

    private static void waitFor(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 100 && recorder.events.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void playsTheAdTheServerHasOrReportsThatThereIsNone() throws Exception {
        LocalServer server = LocalServer.get();
        server.ads().clearAds();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Recorder none = new Recorder();
        AdLauncher.showVideoAd(activity, "", "", "", "", none);
        waitFor(none);
        assertEquals(List.of("error"), none.events);

        String base = System.getProperty(LocalServer.PROPERTY);
        server.ads().putAd("GetVideoAdRealTime", new JSONArray().put(new JSONObject().put("adid", "A7")
                .put("multi_rate", base + "/files/ad/a7").put("imgurl", base + "/files/photo/UK1/1.png").put("type", 1).put("target", "")));
        Recorder played = new Recorder();
        AdLauncher.showVideoAd(activity, "", "", "", "", played);
        waitFor(played);

        assertEquals(List.of("ad", "shown"), played.events);
        assertEquals("A7", played.banner.getAdId());
        assertTrue(played.dialog.isShowing());
        assertNotNull(played.dialog.findViewById(AdResources.Ids.player_view));
    }

    /** When the ads API gives no pass, the background task tells the user and still asks for the ad. */
    @Test
    public void failedPassIsToldFromTheBackgroundTask() throws Exception {
        LocalServer.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Recorder recorder = new Recorder();
        AdLauncher.showVideoAd(activity, "", "", "", "", recorder);
        waitFor(recorder);

        assertEquals(List.of("error"), recorder.events);
        assertEquals("取得登入驗證碼錯誤", ShadowToast.getTextOfLatestToast());
    }
}
