package com.tortafen.jni;

/**
 * A CCTV camera read from the CCTV database; position in millionths of a degree. Filled by native code.
 */
public class CameraInfoEx_CCTV {
    public int Camera_ID;
    public String POINAME;
    public int Lat, Lon;
    public int ref_distance;

    public CameraInfoEx_CCTV() {
    }

    public CameraInfoEx_CCTV(int cameraId, int lat, int lon, String name, int refDistance) {
        Camera_ID = cameraId;
        Lat = lat;
        Lon = lon;
        POINAME = name;
        ref_distance = refDistance;
    }
}
