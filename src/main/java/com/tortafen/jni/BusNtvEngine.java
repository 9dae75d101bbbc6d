package com.tortafen.jni;

import com.tortafen.jni.natives.TransitEngineNatives;

/**
 * JNI binding of the native transit database (BUS.BIN: bus, train, MRT, flight and ferry routes,
 * stations, timetables and fees), the CCTV list and the junction-view photos. Its native half is
 * the engine it extends.
 */
public class BusNtvEngine extends TransitEngineNatives {
}
