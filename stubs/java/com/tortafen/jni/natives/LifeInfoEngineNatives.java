// Stand-in for the native grid/pole coordinate library (proprietary, not served): the TWD67/TM2 conversions give the origin.
package com.tortafen.jni.natives;

import com.tortafen.jni.Coordinate;

public class LifeInfoEngineNatives {
    public static Coordinate TWD67to97(int x, int y) { return new Coordinate(); }
    public static Coordinate LatLon2TM67(double lon, double lat) { return new Coordinate(); }
}
