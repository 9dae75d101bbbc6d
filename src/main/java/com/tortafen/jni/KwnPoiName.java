package com.tortafen.jni;

/**
 * A POI name found by the keyword search engine. Filled by native code.
 */
public class KwnPoiName {
    public String name;
}
