package com.tortafen.navi.jni;

/**
 * One entry of the legacy engine's displayed route list. Created by native code.
 */
public class KWShowListNode {
}
