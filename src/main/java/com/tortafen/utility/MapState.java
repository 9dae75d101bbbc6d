/*
 * Holds process-wide static flags for demo, simulation, offline, recording and navigation modes,
 * set by the enable and disable methods and cleared together by resetAllModes. It also reads the
 * installed map's version through the native DBLib library, using the map folder path.
 */
package com.tortafen.utility;

import android.content.Context;

import com.tortafen.jni.DBLib;

public class MapState {

    private static boolean simulationMode = false;
    private static boolean demoMode = false;
    private static boolean offlineMode = false;
    private static boolean recordingMode = false;

    private static boolean navigationMode = false;

    /*
     * Read currently used map's version
     */
    public static String readMapVersion(Context context) {

        String mapPath = DataDirectoryHelper.getMapFolderPath(context);

        try {
            // Returns null when the native library cannot be linked or the call throws; the link
            // failure is also logged as a crash with the path.
            return DBLib.GetMapVersion(mapPath);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            if (mapPath != null) {
                AppUtils.logCrash("getMapVersion UnsatisfiedLinkError,path ="
                        + mapPath);
            } else {
                AppUtils.logCrash("getMapVersion,UnsatisfiedLinkError,path = null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getMapVersion(Context context) {
        return readMapVersion(context);
    }

    public static void enableDemoMode() {
        demoMode = true;
    }
    public static boolean isDemoMode() {
        return demoMode;
    }
    public static void enableSimulationMode() {
        simulationMode = true;
    }
    public static void enableOfflineMode() {
        offlineMode = true;
    }
    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static void disableOfflineMode() {
        offlineMode = false;
    }

    public static void enableRecordingMode() {
        recordingMode = true;
    }

    public static boolean isRecordingMode() {
        return recordingMode;
    }


    public static void disableRecordingMode() {
        recordingMode = false;
    }

    public static boolean isOfflineOrRecording() {
        // True if either flag is set.
        return offlineMode || recordingMode;
    }

    public static void enableNavigationMode() {
        navigationMode = true;
    }

    public static boolean isNavigationMode() {
        return navigationMode;
    }

    public static void resetAllModes() {

        simulationMode = false;
        demoMode = false;
        navigationMode = false;
        offlineMode = false;
        recordingMode = false;
    }

    public static class StateFlags {
        static boolean flag = false;
        public static void setFlag(boolean setBoolean) {
            flag = setBoolean;
        }
        public static boolean getFlag() {
            return flag;
        }
        static boolean extraFlag = false;
    }

    public static boolean isMapNewerThan2019(Context context) {
        String mapVersion = MapState.readMapVersion(context);
        // The version string is compared as a number, so "20200101" gives true. A null version
        // from readMapVersion makes Long.valueOf throw NumberFormatException instead of returning
        // false.
        return Long.valueOf(mapVersion) >= 20190620L;
    }

}
