// Stand-in for the native travel guide book engine (proprietary library, not served): it reads no book (a book file that is there has a zero version and an empty cover), nothing is found.
package com.tortafen.jni.natives;

import com.tortafen.jni.CoverInfo;
import com.tortafen.jni.SPOIData;
import com.tortafen.jni.SPOIList;

import java.io.File;

public class GuideBookEngineNatives {
    public static int NewSPOIEngine(String path) { return 0; }
    public static void DestroySPOIEngine(int handle) { }
    /** Null for a book file that is not there; the version record (major, id, minor) of one that is reads zero. */
    public static byte[] LYSGetDataBaseVer(String path) { return new File(path).isFile() ? new byte[4] : null; }
    public static CoverInfo GetCoverInfo(int handle) { return new CoverInfo(); }
    public static int GetCoverPhotoInfo(int handle) { return 0; }
    public static byte[] ReadPhotoData(int handle, int size) { return new byte[0]; }
    public static int GetSPOIInfoByCurrentPosition(int handle, int lat, int lon) { return 0; }
    public static SPOIList[] ReadSPOIData(int handle, int count) { return new SPOIList[0]; }
    public static SPOIData GetSPOIInfoById(int handle, int poiId) { return null; }
    public static int GetSPOIPhotoInfoById(int handle, int poiId, int photoIndex) { return 0; }
}
