package com.tortafen.jni;

/**
 * Where one voice clip lies in a wave bundle file. Filled by native code.
 */
public class WAVInfo {
    public int offset, length;
}
