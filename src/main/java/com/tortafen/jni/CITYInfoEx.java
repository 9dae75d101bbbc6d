package com.tortafen.jni;

/**
 * A city of the transit database. Filled by native code.
 */
public class CITYInfoEx {
    public int CITYID;
    public String CITYNAME;
}
