package com.tortafen.jni;

/**
 * The cover of a travel guide book. Filled by native code.
 */
public class CoverInfo {
    public String Type, Editors, Intro;
}
