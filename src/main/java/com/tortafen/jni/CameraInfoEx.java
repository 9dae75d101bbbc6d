package com.tortafen.jni;

/**
 * A traffic camera read from the transit database; position in millionths of a degree. Filled by native code.
 */
public class CameraInfoEx {
    public int Camera_ID;
    public String POINAME;
    public int Lat, Lon;
    public int ref_distance;
}
