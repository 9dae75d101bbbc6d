package com.tortafen.ads.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.VideoView;

import com.tortafen.ads.AdResources;
import com.tortafen.localserver.LocalServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The full-screen ad plays the video of its url, reports the play, and closes on its button. */
@RunWith(RobolectricTestRunner.class)
public class UiUrlVideoActivityTest {

    @Test
    public void playsTheUrlReportsThePlayAndCloses() throws Exception {
        LocalServer server = LocalServer.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        int uploads = server.ads().uploaded("adLogs").length();
        String url = System.getProperty(LocalServer.PROPERTY) + "/files/ad/v9.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UiUrlVideoActivity.class).putExtra("adid", "V9").putExtra("url", url);

        UiUrlVideoActivity activity = Robolectric.buildActivity(UiUrlVideoActivity.class, intent).setup().get();

        VideoView video = activity.findViewById(AdResources.Ids.surface_view);
        assertEquals(url, shadowOf(video).getVideoURIString());
        JSONArray logs = server.ads().uploaded("adLogs");
        for (int i = 0; i < 100 && logs.length() == uploads; i++) {
            Thread.sleep(50);
            logs = server.ads().uploaded("adLogs");
        }
        assertEquals("V9", logs.getJSONObject(uploads).getJSONObject("data").getJSONArray("logs").getJSONObject(0).getString("adid"));

        activity.findViewById(AdResources.Ids.imageview_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
