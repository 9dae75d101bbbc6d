package com.tortafen.jni;

/**
 * The routing data versions; the same natives as DBLib, which it is.
 */
public class RouteNtvEngine extends DBLib {
}
