/*
 * Process-wide switches kept as public static fields that any class reads or assigns directly. A
 * private unlock state sits beside them; only unlockWithCode can set it and isUnlocked reads it.
 */
package com.tortafen;

public class AppFlags {

    public static boolean voiceGuideEnabled = true;
    public static boolean mapDisplayEnabled = true;

    public static boolean debugMode = false;
    public static boolean testMode = false;
    public static boolean offlineMode = false;

    public static boolean trafficEnabled = false;

    public static boolean recordingEnabled = false;

    public static boolean upgradeNeeded = false;
    public static boolean adEnabled = false;

    public static boolean sdkReady = false;
    public static boolean debugLogEnabled = false;

    public static boolean routeEnabled = true;

    public static boolean premiumUser = false;

    public static boolean syncEnabled = true;

    public static boolean betaMode = false;

    /**
     * Starts false when the process starts and only unlockWithCode sets it, so an unlock lasts
     * until the process ends.
     */
    private static boolean unlocked = false;

    public static void setUpgradeNeeded() {
        AppFlags.upgradeNeeded = true;
    }

    // Returns true only on the call that unlocks; once unlocked, further calls return false
    public static boolean unlockWithCode(String code) {
        if (!unlocked && code != null) {
            if (code.equals("<UNLOCK_CODE>")) {
                unlocked = true;
                return true;
            }
            // Reached only while still locked, so a code that does not match returns false. A null
            // code, or a call after unlocking, falls through to the final false.
            return unlocked;
        }
        return false;
    }

    public static boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Fixed at false whatever the flags hold.
     */
    public static boolean isTrial() {
        return false;
    }
}
