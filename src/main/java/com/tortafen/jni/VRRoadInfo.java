package com.tortafen.jni;

/**
 * Result of a voice road-name lookup; position in millionths of a degree. Filled by native code.
 */
public class VRRoadInfo {
    public int Lat, Lon;
}
