package com.tortafen.jni;

/**
 * One express run between two stations: route, type, departure and arrival in minutes of the day. Filled by native code.
 */
public class OnlyExpressPathInfo {
    public int RouteID, RouteNameID, Type;
    public short Time, Etime;
}
