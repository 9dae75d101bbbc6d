package com.tortafen.navi.jni;

/**
 * Marks the legacy engine front end.
 */
public interface INaviEngine {
}
