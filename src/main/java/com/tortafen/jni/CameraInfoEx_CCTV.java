package com.tortafen.jni;

/**
 * A CCTV camera read from the CCTV database; position in millionths of a degree. Filled by native code.
 */
public class CameraInfoEx_CCTV {
    public int Camera_ID;
    public String POINAME;
    public int Lat, Lon;
    public int ref_distance;
}
