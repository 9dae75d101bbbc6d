package com.tortafen.service;

import android.os.RemoteException;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.evvovo.engine.evvovo_api;

/**
 * The engine service's guidance clock. Each tick counts the GPS countdown down (a fix sets it
 * back and the GPS state active; the tick that ends it clears the state) and wakes the client's
 * callback, unless the client has locked the timer or is still handling the previous tick; a tick
 * also tells the client when the engine has an underpass image ready. The interval is the
 * engine's, or one second when the engine gives none.
 */
public class EngineUpdateTimer {
    static final long DEFAULT_INTERVAL_MS = 1000;

    private static UpdateTimerCallback callback;
    private static Timer timer;
    private static TimerTask timerTask;
    private static int countdown;
    private static int gpsActive;
    private static boolean busy;
    private static boolean ticking;

    public static synchronized void setCountdown(int count) {
        countdown = count;
    }

    public static synchronized int getCountdown() {
        return countdown;
    }

    public static synchronized void setGpsActive(int active) {
        gpsActive = active;
    }

    public static synchronized int getGpsActive() {
        return gpsActive;
    }

    public static synchronized void setBusy(boolean isBusy) {
        busy = isBusy;
    }

    public static synchronized boolean isBusy() {
        return busy;
    }

    public static synchronized void setTicking(boolean isTicking) {
        ticking = isTicking;
    }

    public static synchronized boolean isTicking() {
        return ticking;
    }

    public static synchronized void setCallback(UpdateTimerCallback cb) {
        callback = cb;
    }

    public static synchronized void clearCallback() {
        callback = null;
    }

    /** Clears the lock, the tick in progress and the GPS state; the countdown is set apart. */
    public static synchronized void reset() {
        busy = false;
        ticking = false;
        gpsActive = 0;
    }

    public static synchronized void createTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        };
    }

    /** Starts the task made by createTimerTask, stopping any clock already running. */
    public static synchronized void startTimer() {
        cancelTimers();
        if (timerTask == null) {
            createTimerTask();
        }
        long interval = evvovo_api.SYS_GetMainTimerInterval();
        if (interval <= 0) {
            interval = DEFAULT_INTERVAL_MS;
        }
        timer = new Timer("EngineUpdateTimer", true);
        timer.schedule(timerTask, interval, interval);
    }

    public static synchronized void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerTask = null;
    }

    static void tick() {
        UpdateTimerCallback cb;
        synchronized (EngineUpdateTimer.class) {
            if (countdown > 0 && --countdown == 0) {
                gpsActive = 0;
            }
            cb = callback;
            if (cb == null || busy || ticking) {
                return;
            }
            ticking = true;
        }
        try {
            cb.onUpdate();
            if (evvovo_api.GUIDE_Underpass_IsOkay() > 0) {
                cb.onToggle();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            setTicking(false);
        }
    }
}
