package com.tortafen.utility;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import com.tortafen.AppFlags;
import com.tortafen.voice.VoiceFilePaths;

import java.io.File;

/**
 * Static debug switches and logging helpers. The boolean constants are compile-time constants, so
 * blocks guarded by them are left out when false, and callers inline their values. Changing one
 * therefore needs the callers rebuilt.
 */
public class DebugHelper {

    static String TAG = "DebugHelper";

    public static final boolean flagB = false;

    public static final boolean flagE = false;

    public static final boolean flagC = false;

    public static final boolean flagD = false;

    public static final boolean flagF = false;

    public static final boolean flagG = false;

    public static final boolean flagH = false;

    public static final boolean flagI = false;

    public static final boolean flagJ = false;

    public static final boolean flagK = false;

    public static final boolean flagL = false;



    /**
     * DebugLog flags and NaviTypeHelper.isDebugMode copy this value when their classes are
     * initialized, so they do not follow later changes.
     */
    private static boolean debugEnabled;
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /** Legacy name of the global debug switch. */
    public static boolean DEBUG = isDebugEnabled();

    /** Legacy name of isDebugEnabled(). */
    public static boolean checkOpen() {
        return isDebugEnabled();
    }

    public static boolean isDebugMode() {
        return isDebugEnabled();
    }

    /** Legacy name of logDebug(String, String). */
    public static void debugLog(String tag, String message) {
        logDebug(tag, message);
    }

    // Developer test switches, all off; none of them may bypass a licence or trial check.
    public static final boolean bUseSysytemShareAlert = false;
    public static final boolean IS_USING_FAKE_DB_VER_AND_ = false;
    public static final boolean adsDisabled = false;
    public static final boolean showDebugDialogs = false;
    public static final boolean useTestProgramVersion = false;
    public static final boolean useTestMapVersion = false;
    public static final boolean useOldMapVersion = false;
    public static final boolean isMock = false;
    public static final int CHANGE_W = 800;
    public static final int CHANGE_H = 480;
    public static final int CHANGE_TYPE = 0;

    public static boolean changeSize() { return false; }
    public static boolean checkAutoInput() { return false; }
    public static boolean checkFakePNDDevice() { return false; }
    public static boolean checkFakeDownload() { return false; }
    public static boolean checkNoRuleDownloadOpen() { return false; }
    public static boolean checkRegisterOpen() { return false; }
    public static boolean Set30DaysTrailFail() { return false; }

    public static boolean needDumpAnyWave(Context context) {
        return isDebugEnabled() && hasVrLog(context);
    }

    private static boolean useInternalService;

    public static boolean isUseInternalService() {
        return useInternalService;
    }

    public static void setUseInternalService(boolean use) {
        useInternalService = use;
    }

    public static class VR {
        public static boolean checkRejectionLevelOpen() {
            return false;
        }
    }

    // Always reports false; the file lookup does not change the result.
    public static boolean hasVrLog(Context context) {
        String filePath = VoiceFilePaths.getVrDataDir(context) + "vrlog.txt";
        File path = new File(filePath);
        if (path.exists()) {
            return false;
        }
        return false;
    }

    public static boolean isSupported() {
        return true;
    }

    public static class FeatureFlags {
        public static boolean flagA;

        public static boolean flagB; // 50
        public static boolean flagC; // 1000
        public static boolean flagD; // 1006
        /**
         * Copied from flagA once, at class initialization. Setting flagA afterwards does not
         * change flagE.
         */
        public static boolean flagE = flagA; // 1005
        public static boolean flagF; // 1003
        public static boolean flagG; // 1002
        public static boolean flagH; // 1012
        public static boolean flagI; // 1013

        /**
         * Returns the code of the first set flag in the order checked, so if several are set the
         * earlier one wins. Returns -1 when none is set.
         */
        public static int getEdition() {
            if (flagB) {
                return 50;
            }
            if (flagC) {
                return 1000;
            }
            if (flagD) {
                return 1006;
            }
            if (flagE) {
                return 1005;
            }
            if (flagF) {
                return 1003;
            }
            if (flagG) {
                return 1002;
            }
            if (flagH) {
                return 1012;
            }
            if (flagI) {
                return 1013;
            }
            return -1;
        }
    }

    /**
     * Logs {@code message} if the given boolean provided is {@code true}.
     *
     * @param enabled the boolean for controlling whether to log the message.
     * @param tag the tag of the message.
     * @param message the message to be logged.
     */
    public static void logDebugIf(boolean enabled, String tag, String message) {
        if (enabled) logDebug(tag, message);
    }

    /**
     * Logs {@code message} if debug is enabled.
     *
     * @param tag the tag of the message.
     * @param message the message to be logged.
     */
    public static void logDebug(String tag, String message) {
        // A null tag or message is dropped silently instead of reaching Log.
        if (tag == null) return;
        if (message == null) return;

        if (isDebugEnabled()) {
            Log.i(tag, message);
        }
    }

    /* Enables StrictMode to detect minor errors in the app. */
    public static void enableStrictMode() {
        // Policies are installed only in test mode. Otherwise StrictMode keeps its defaults.
        if (AppFlags.testMode) {
            // Disk reads and writes on this thread are allowed, so only network and custom slow
            // calls are reported. They are logged and flash the screen.
            StrictMode.ThreadPolicy.Builder threadPolicy = new StrictMode.ThreadPolicy.Builder()
                    .detectNetwork() // or .detectAll() for all detectable problems
                    .detectCustomSlowCalls()
                    .penaltyLog()
                    .penaltyFlashScreen()
                    .permitDiskWrites()
                    .permitDiskReads();

            // Leaked activities and unclosed Closeables are only logged.
            StrictMode.VmPolicy.Builder vmPolicy = new StrictMode.VmPolicy.Builder()
                    .detectActivityLeaks()
                    .detectLeakedClosableObjects()
                    .penaltyLog();

            StrictMode.setThreadPolicy(threadPolicy.build());
            StrictMode.setVmPolicy(vmPolicy.build());
        }
    }

}
