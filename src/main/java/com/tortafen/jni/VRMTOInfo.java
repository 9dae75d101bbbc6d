package com.tortafen.jni;

/**
 * Result of a voice keyword lookup: POI kind codes for a keyword (Type 1 keyword, 2 kind). Filled by native code.
 */
public class VRMTOInfo {
    public String Name, POI_NO;
    public int Type;
}
