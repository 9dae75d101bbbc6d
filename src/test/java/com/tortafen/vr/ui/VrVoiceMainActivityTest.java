package com.tortafen.vr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tortafen.ui.navi.MapViewActivity;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J165: the voice screen hears a phrase through the recogniser stand-in and does what its parser decides. */
@RunWith(RobolectricTestRunner.class)
public class VrVoiceMainActivityTest {

    @Test
    public void spokenBackToMapOpensTheMapAndCloses() throws Exception {
        HciCloudAsr.handText("回到地圖");
        VrVoiceMainActivity main = Robolectric.buildActivity(VrVoiceMainActivity.class,
                VrVoiceMainActivity.newIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        assertEquals(MapViewActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** The next screen the activity starts, once the recogniser's answer has come back. */
    static Intent nextStarted(android.app.Activity main) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(main).getNextStartedActivity();
            Thread.sleep(10);
        }
        return next;
    }
}
