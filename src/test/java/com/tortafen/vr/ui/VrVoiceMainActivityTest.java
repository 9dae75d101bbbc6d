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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import command.VoiceRecognizer;
import viewmodel.VoiceViewModel;

/** The voice screen hears a phrase through the recogniser stand-in and does what its parser decides. */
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

    /** Listening stopped and started again: the phrase of the stopped session is not delivered. */
    @Test
    public void restartedListeningGetsOnlyItsOwnAnswer() throws Exception {
        final List<String> got = new ArrayList<>();
        VoiceViewModel model = new VoiceViewModel(RuntimeEnvironment.getApplication());
        model.setVoiceCallbacks(new VoiceRecognizer.VoiceCallbacks() {
            public void onResponse(String response) { }
            public void onIdle() { got.add("idle"); }
            public void onListening() { }
            public void onResult(String response) { got.add(response); }
            public void onCancel() { }
            public void onError(int code) { }
            public void onRmsChanged(float rmsdB) { }
        });
        HciCloudAsr.handText("回到地圖");
        shadowOf(Looper.getMainLooper()).idle();
        model.startRecognizer();
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        model.stopAll();
        model.startRecognizer();
        for (int i = 0; i < 250 && got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Collections.singletonList("idle"), got);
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
