package com.tortafen.jni;

/**
 * A road name found by the keyword search engine, with the cities it runs through. Filled by native code.
 */
public class KwnRoadName {
    public String name;
    public int[] citycodes;
    public int num_citycodes;
}
