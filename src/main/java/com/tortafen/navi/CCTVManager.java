/*
 * Holds static state for a single CCTV display: when a camera was last accepted, when each camera
 * id was accepted, and the road name, speed and road id shown with it. onFirstFrame accepts an id
 * that is new or was last accepted longer than recheckInterval ago and so starts or extends the
 * display. isShowing keeps the display up for displayTimeout after the latest acceptance, then
 * resets it. A lastFoundTime of -1 means nothing is showing.
 */
package com.tortafen.navi;

import android.util.Log;

import com.tortafen.utility.DebugLog;

import java.util.HashMap;

public class CCTVManager {

    public static String TAG = "CCTVManager";

    /**
     * How long a display lasts after its latest acceptance: 15 s.
     */
    public static int displayTimeout = 15 * 1000;

    /**
     * How long the same camera id is ignored after it was accepted: 60 s.
     */
    public static int recheckInterval = 60 * 1000;

    private static long lastFoundTime = -1;

    private static String roadName = "";
    private static int speed = 0;

    private static int targetIndex = -1;

    /**
     * Entries are never removed; clear resets only lastFoundTime, so the recheck interval still
     * applies after a clear.
     */
    private static HashMap<String, Long> foundTimes = new HashMap<>();

    private static final boolean debugEnabled = DebugLog.isDebugEnabled()
            && DebugLog.isDebugEnabled();

    /**
     * Found at t=100000 it returns true until t=114999; at t=115000 it resets the state and
     * returns false.
     */
    public static boolean isShowing() {
        final long currentTime = System.currentTimeMillis();
        final boolean isFound = lastFoundTime != -1;
        final long timeout = lastFoundTime + displayTimeout;
        final boolean isTimeout = currentTime >= timeout;
        final boolean shouldReset = isFound && isTimeout;
        if (shouldReset) {
            resetFoundState();
            return false;
        }
        return isFound;
    }

    public static void onFirstFrame(String id) {
        if (debugEnabled) {
            Log.i(TAG, "[Set]setFoundCCTVDataAndSetCurrentTime:" + id);
        }
        final long time = System.currentTimeMillis();
        Long lastFound = foundTimes.get(id);
        if (lastFound == null) {
            saveCheckedCamera(id);
            return;
        }

        // Last accepted at 100000: at 160000 the sum equals the time and the id is dropped; at
        // 160001 it is accepted again.
        final boolean expired = lastFound + recheckInterval < time;
        if (expired) {
            saveCheckedCamera(id);
        } else if (debugEnabled) {
            Log.i(TAG, "-[Drop]" + id);
        }
    }

    static void saveCheckedCamera(String id) {
        final long time = System.currentTimeMillis();
        if (debugEnabled) {
            Log.i(TAG, "-[Save]Set to check table:" + id);
        }
        lastFoundTime = time;
        foundTimes.put(id, time);
    }

    static void resetFoundState() {
        if (debugEnabled) Log.i(TAG, "[Clear]Out of display range...");
        lastFoundTime = -1;
    }

    public static boolean hasFoundCctv() {
        return lastFoundTime != -1;
    }

    public static String getName() {
        return roadName;
    }

    public static void setName(String roadName) {
        CCTVManager.roadName = roadName;
    }

    public static String getSpeed() {
        // A speed of zero or less gives an empty label.
        return speed > 0 ? speed + "km/h" : "";
    }

    public static void setSpeed(int speed) {
        CCTVManager.speed = speed;
    }

    public static void clear() {
        resetFoundState();
    }

    public static void setRoadId(int targetIndex) {
        CCTVManager.targetIndex = targetIndex;
    }

    public static int getRoadId() {
        return targetIndex;
    }
}
