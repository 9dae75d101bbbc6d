package com.tortafen.jni;

/**
 * An intersection found by the keyword search engine; latitude and longitude in millionths of a degree. Filled by native code.
 */
public class KwnIntersection {
    public String name;
    public int latitude, longitude;
}
