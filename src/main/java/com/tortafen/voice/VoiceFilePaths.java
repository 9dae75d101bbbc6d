/*
 * Builds file-system paths for the voice-recognition data. These are the app's base directory,
 * cached in a static field, its lib folder and .so file names, the VR data folder, the data files
 * inside that folder, and the folder each downloaded VR zip is unpacked to. The VR data folder
 * sits under the user-data folder or the map folder, depending on the premium check. getLibFile
 * reads basePath without a Context, so getBasePath or getLibDir must have run first.
 */
package com.tortafen.voice;

import android.content.Context;

import com.tortafen.api.device.DirectoryUtils;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.NaviTypeHelper;

public class VoiceFilePaths {

    /**
     * Set on first use to the parent of the app's files directory and reused afterwards.
     */
    public static String basePath;
    public static String getBasePath(Context context){
        if(basePath == null){
            // getFileStreamPath("") points into the app's files directory, and its parent is taken
            // as the base.
            final String path = context.getApplicationContext().
                    getFileStreamPath("").getParentFile().getAbsolutePath();
            basePath = path;
        }
        return basePath;
    }

    private static String cachedBasePath = null;

    public static String getLibDir(Context ct) {


        // Calling getBasePath here makes sure basePath is set before "/lib" is appended to it.
        if (cachedBasePath == null) {
            cachedBasePath = getBasePath(ct);
        }

        return basePath + "/lib";
    }

    public static String getLibFile(String libName) {
        // For example, libName "abc" gives basePath + "/lib/libabc.so".
        return basePath + "/lib" + String.format("/lib%s.so", libName);
    }

    public static String getVrDataDir(Context ct) {
        // Non-premium installs keep VR data under the user-data folder; all others keep it under
        // the map folder.
        if (NaviTypeHelper.PremiumCheck.isNotPremium(ct)) {
            return DirectoryUtils.joinPath(DataDirectoryHelper.getUserDataFolderPath(ct), "VR");
        }
        return DirectoryUtils.joinPath(DataDirectoryHelper.getMapFolderPath(ct), "VR");
    }

    public static String getVrMtoPath(Context ct) {

            // Fixed file names are appended to the VR data folder with a plain "/".
            return getVrDataDir(ct) + "/VRMTO.bin";

    }

    public static String getTalkWavPath(Context ct) {

            return getVrDataDir(ct) + "/TalkWavFile.bin";


    }

    public static String getRoadJuncPath(Context ct) {

            return getVrDataDir(ct) + "/VRRoadJunc.bin";


    }


    public static String getTurnWavPath(Context ct) {
            return DirectoryUtils.appendPath(getVrDataDir(ct), "TurnWavFile.bin");
    }

    public static String getStorageDir(Context ct) {
        return DataDirectoryHelper.TempPaths.getUnzipFolderPath(ct);
    }

    public static String getSecondaryStorageDir(Context ct) {
        return DataDirectoryHelper.TempPaths.getVRUnzipFolderPath(ct);
    }

    public static String getVrLibDir(Context ct) {
            return DirectoryUtils.joinPath(getVrDataDir(ct), "lib");
    }

    /**
     * Picks the unpack folder by searching the URL for a "VRn.zip" substring, checked in the order
     * shown. For example, a URL ending in "VR4.zip" maps to the secondary unzip folder plus
     * "bin/Model". A URL matching none of the names falls back to the primary unzip folder.
     */
    public static String getModelDirFor(Context ct, String downloadUrl) {
        final String vr1_name = "VR1";
        final String vr3_name = "VR3";
        final String vr4_name = "VR4";
        final String vr5_name = "VR5";
        final String vr6_name = "VR6";
        final String vr7_name = "VR7";
        final String vr8_name = "VR8";
        final String vr9_name = "VR9";
        final String vr10_name = "VR10";
        final String vr11_name = "VR11";
        final String vr12_name = "VR12";


        String path;

        if (downloadUrl.contains(vr1_name + ".zip")) {

            path = getSecondaryStorageDir(ct);
        } else if (downloadUrl.contains(vr3_name + ".zip")) {

            path = getSecondaryStorageDir(ct);
        } else if (downloadUrl.contains(vr5_name + ".zip")) {

            path = getSecondaryStorageDir(ct);
        } else if (downloadUrl.contains(vr4_name + ".zip")) {

            path = DirectoryUtils.joinPath(getSecondaryStorageDir(ct), "bin/Model");

        } else if (downloadUrl.contains(vr6_name + ".zip")) {

            path = DirectoryUtils.joinPath(getSecondaryStorageDir(ct), "bin/POIAddr");

        } else if (downloadUrl.contains(vr7_name + ".zip")) {

            path = getSecondaryStorageDir(ct);

        } else if (downloadUrl.contains(vr8_name + ".zip")) {

            path = DirectoryUtils.joinPath(getSecondaryStorageDir(ct), "lib");
            // Marks the voice resources ready as a side effect of computing this path, before any
            // unpacking happens in this method.
            VoiceResources.markReady();
        } else if (downloadUrl.contains(vr9_name + ".zip")) {

            path = getSecondaryStorageDir(ct);
        } else if (downloadUrl.contains(vr10_name + ".zip")) {

            path = getSecondaryStorageDir(ct);
        } else if (downloadUrl.contains(vr11_name + ".zip")) {

            path = getSecondaryStorageDir(ct);
        } else if (downloadUrl.contains(vr12_name + ".zip")) {

            path = getSecondaryStorageDir(ct);
        } else {
            path = getStorageDir(ct);
        }


        return path;
    }

}
