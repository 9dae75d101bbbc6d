// Stand-in for the native travel guide book engine (proprietary library, not served): no book opens, nothing is found.
package com.tortafen.jni.natives;

import com.tortafen.jni.CoverInfo;
import com.tortafen.jni.SPOIData;
import com.tortafen.jni.SPOIList;

public class GuideBookEngineNatives {
    public static int NewSPOIEngine(String path) { return 0; }
    public static void DestroySPOIEngine(int handle) { }
    /** Null, as for a book file that is not there. */
    public static byte[] LYSGetDataBaseVer(String path) { return null; }
    public static CoverInfo GetCoverInfo(int handle) { return null; }
    public static int GetCoverPhotoInfo(int handle) { return 0; }
    public static byte[] ReadPhotoData(int handle, int size) { return new byte[0]; }
    public static int GetSPOIInfoByCurrentPosition(int handle, int lat, int lon) { return 0; }
    public static SPOIList[] ReadSPOIData(int handle, int count) { return new SPOIList[0]; }
    public static SPOIData GetSPOIInfoById(int handle, int poiId) { return null; }
    public static int GetSPOIPhotoInfoById(int handle, int poiId, int photoIndex) { return 0; }
}
