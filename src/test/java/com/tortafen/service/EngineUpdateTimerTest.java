package com.tortafen.service;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine service's guidance clock: ticks count the GPS down, ending its active state, and wake the client one tick at a time. */
@RunWith(RobolectricTestRunner.class)
public class EngineUpdateTimerTest {
    private int updates;

    @After
    public void tearDown() {
        EngineUpdateTimer.clearCallback();
        EngineUpdateTimer.reset();
        EngineUpdateTimer.setCountdown(0);
    }

    @Test
    public void aTickWakesTheClientUnlessLockedOrStillHandlingThePreviousOne() {
        EngineUpdateTimer.setCallback(new UpdateTimerCallback.Stub() {
            @Override
            public void onUpdate() {
                updates++;
            }

            @Override
            public void onToggle() {
            }
        });
        EngineUpdateTimer.setCountdown(2);
        EngineUpdateTimer.setGpsActive(1);

        EngineUpdateTimer.tick();
        assertEquals(1, updates);
        assertEquals(1, EngineUpdateTimer.getCountdown());
        assertEquals(1, EngineUpdateTimer.getGpsActive());

        EngineUpdateTimer.tick();
        assertEquals(1, updates);
        assertEquals(0, EngineUpdateTimer.getCountdown());
        assertEquals(0, EngineUpdateTimer.getGpsActive());

        EngineUpdateTimer.setTicking(false);
        EngineUpdateTimer.setBusy(true);
        EngineUpdateTimer.tick();
        assertEquals(1, updates);
        assertEquals(0, EngineUpdateTimer.getCountdown());

        EngineUpdateTimer.setBusy(false);
        EngineUpdateTimer.tick();
        assertEquals(2, updates);
    }
}
