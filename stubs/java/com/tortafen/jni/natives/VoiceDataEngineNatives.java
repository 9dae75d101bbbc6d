// Stand-in for the native voice data engines (keyword, road-name and wave bundle lookups; proprietary, not served): nothing is found.
package com.tortafen.jni.natives;

import com.tortafen.jni.VRMTOInfo;
import com.tortafen.jni.VRRoadInfo;
import com.tortafen.jni.WAVInfo;

public class VoiceDataEngineNatives {
    public static int NewVRMTOEngine(String path) { return 0; }
    public static VRMTOInfo GetVRMTOResult(int handle, char[] keyword) { return null; }
    public static void DestroyVRMTOEngine(int handle) { }

    public static int NewVRRoadEngine(String path) { return 0; }
    public static VRRoadInfo GetVRRoadResult(int handle, char[] name) { return null; }
    public static void DestroyVRRoadEngine(int handle) { }

    public static int NewWAVEngine(String path) { return 0; }
    public static short[] GetWAVResult1(int handle, char[] name) { return null; }
    public static WAVInfo GetWAVResult2(int handle, char[] name) { return null; }
    public static void DestroyWAVEngine(int handle) { }
}
