package com.tortafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The full-screen message answers OK by its button, the centre key or its timer, and Back closes it. */
@RunWith(RobolectricTestRunner.class)
public class UIMessageTest {

    private static KeyEvent key(int code) {
        return new KeyEvent(KeyEvent.ACTION_DOWN, code);
    }

    @Test
    public void okByKeyOrTimerAndBackCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UIMessage msg = new UIMessage(host, UIMessage.DIALOG_CONFIRM_CANCEL);
        AtomicInteger oks = new AtomicInteger();
        msg.setPositiveButtonListener(v -> oks.incrementAndGet());
        msg.setTimerClick();
        msg.show();

        msg.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, key(KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(1, oks.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UIMessage.TIMER_CLICK_DEFAULT));
        assertEquals(2, oks.get());

        msg.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK));
        assertFalse(msg.isShowing());
    }

    @Test
    public void aCloseMessageHasNoOk() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UIMessage msg = new UIMessage(host, UIMessage.DIALOG_CLOSE);
        AtomicInteger oks = new AtomicInteger();
        msg.setPositiveButtonListener(v -> oks.incrementAndGet());
        msg.show();

        assertEquals(View.INVISIBLE, msg.getPositiveBtn().getVisibility());
        assertTrue(msg.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, key(KeyEvent.KEYCODE_DPAD_CENTER)));
        assertEquals(0, oks.get());
        assertTrue(msg.isShowing());
    }
}
