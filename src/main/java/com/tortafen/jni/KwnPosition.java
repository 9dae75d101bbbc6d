package com.tortafen.jni;

/**
 * A position found by the keyword search engine; latitude and longitude in millionths of a degree. Filled by native code.
 */
public class KwnPosition {
    public int citycode;
    public int latitude, longitude;
    public int road_id;
}
