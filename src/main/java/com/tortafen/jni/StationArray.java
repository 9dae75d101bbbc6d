package com.tortafen.jni;

/**
 * One stop of a transit route: its station and its order on the route. Filled by native code.
 */
public class StationArray {
    public int StationID;
    public short StationSort;
}
