/*
 * Keeps a running count of meters driven for display. A background thread samples the engine's
 * remaining route distance once a second while running is true, and startCountDown/stopCountDown
 * add a speed-based estimate for a 15-second window on top. init must run first so that the
 * location lookups have a Context. start launches the thread once; stop only pauses accumulation,
 * because the loop never exits. The synchronized methods share the class lock, so reset and the
 * text getter never interleave with a sampling step.
 */
package com.tortafen.utility.geo;

import android.content.Context;
import android.location.Location;
import android.os.CountDownTimer;
import android.util.Log;

import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.LocationService;

import kr.co.evvovo.engine.ApiProxy;
import kr.co.evvovo.engine.evvovo_api;
import kr.co.evvovo.engine.struct.RG_REMAIN_INFO;

public class DriveDistanceCalculator {
    /**
     * volatile because callers write it and the sampling thread reads it.
     */
    private static volatile boolean running;
    private static int mAccumulatedMeter = 0;


    private static Context context;

    public static void init(Context context) {
        DriveDistanceCalculator.context = context;
    }

    public static void start() {
        Log.i("CaculateDriveDistanceManager", "startCalculateAccumulatedMeter()");
        running = true;
        // A Thread can be started only once; because run never returns, a later start after stop
        // just sets running again and the same thread resumes counting.
        if (!calcThread.isAlive())
            calcThread.start();
    }

    public static void stop() {
        Log.i("CaculateDriveDistanceManager", "stopCalculateAccumulatedMeter()");
        running = false;
    }

    public static synchronized String getAccumulatedMeterText() {
        return FormatUtil.formatDistance(mAccumulatedMeter);
    }

    public static synchronized void reset() {
        mAccumulatedMeter = 0;
        totalDiff = 0;
        lastDiff = 0;
    }

    private static final boolean debugEnabled = DebugLog.DEBUG;
    private static int primaryValue;
    private static int secondaryValue;

    /**
     * The arguments are snapshots of primaryValue and secondaryValue taken by the loop. When the
     * primary snapshot is 0, the current remaining distance is stored as the new primary and
     * nothing is added. Otherwise the gap between the two snapshots is the candidate distance.
     */
    private static synchronized void calculateDiff(int valuePrimary, int valueSecondary) {

        if (!running)
            return;

        int diffDist = 0;

        int originNaviDist = ApiProxy.getInteger(17, 0);
        RG_REMAIN_INFO remainInfo = new RG_REMAIN_INFO();
        evvovo_api.RG_GetRemainInfo(remainInfo);

        if (valuePrimary == 0)
            setPrimary(remainInfo.dist);
        else {
            setSecondary(remainInfo.dist);
            diffDist = Math.abs(valuePrimary - valueSecondary);
            setPrimary(valueSecondary);
        }

        //test
        if (debugEnabled) {
            Location location = LocationService.getLastKnownLocation(context);
            if (location != null)
                DebugLog.logDebug(debugEnabled, "CaculateDriveDistanceManager", "location.getAccuracy() " + location.getAccuracy());
        }

        // Only gaps from 1 to 199 m count: a gap of 35 adds 35, while 0 or 5000 adds nothing.
        if (diffDist > 0 && diffDist < 200)
            mAccumulatedMeter += diffDist;

        DebugLog.logDebug(debugEnabled, "CaculateDriveDistanceManager", "per second diffDist:" + diffDist + ", mAccumulatedMeter:" + mAccumulatedMeter);

        // accumulateCount later adds this value to totalDiff.
        lastDiff = originNaviDist - remainInfo.dist;
    }

    public static void setPrimary(int dist) {
        primaryValue = dist;
    }

    public static void setSecondary(int dist) {
        secondaryValue = dist;
    }

    private static int totalDiff;
    private static int lastDiff;

    public static Thread calcThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // Zeroed so that the first sample only seeds primaryValue.
            primaryValue = 0;
            secondaryValue = 0;
            while (true) {
                calculateDiff(primaryValue, secondaryValue);
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    });


    private static CountDownTimer countDownTimer;
    private static int countDownDiff;

    public static void startCountDown() {
        // Location speed is in m/s, so two seconds' worth seeds the estimate and each one-second
        // tick of the 15 s timer adds another second's worth; at a steady 10 m/s that is 20 plus
        // 10 per tick.
        countDownDiff = currentSpeed() * 2;

        // Reset so that the sampling thread reseeds from a fresh remaining distance instead of
        // comparing against a value from before the countdown.
        primaryValue = 0;
        secondaryValue = 0;

        countDownTimer = new CountDownTimer(15 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                countDownDiff += currentSpeed();
            }

            @Override
            public void onFinish() {
            }
        }.start();

    }


    private static int testAddCount;

    public static synchronized void stopCountDown() {
        // countDownTimer is null until startCountDown has run once, so this call must follow it.
        // The estimate is added only while running, whether or not the timer has already finished.
        countDownTimer.cancel();

        if (running) {
            mAccumulatedMeter += countDownDiff;
            DebugLog.logDebug(debugEnabled, "CaculateDriveDistanceManager", "mCountDownDiffDistnace: " + countDownDiff);
            DebugLog.logDebug(debugEnabled, "CaculateDriveDistanceManager", "mTestAddCountDistance: " + testAddCount);
            testAddCount = 0;
        }
    }

    public static synchronized void accumulateCount() {
        if (running)
            totalDiff += lastDiff;
    }

    public static int currentSpeed() {
        // A missing fix, or one with an accuracy of 150 m or worse, counts as 0 m/s; the cast
        // truncates, so 9.8 m/s becomes 9.
        Location location = LocationService.getLastKnownLocation(context);
        if (location != null && location.getAccuracy() < 150) {
            return (int) location.getSpeed();
        } else
            return 0;
    }
}
