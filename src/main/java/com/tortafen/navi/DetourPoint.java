package com.tortafen.navi;

/**
 * A point the route must pass (degrees) and the road it lies on.
 */
public class DetourPoint {
    public double lon;
    public double lat;
    public int roadId;

    public DetourPoint(double lon, double lat, int roadId) {
        this.lon = lon;
        this.lat = lat;
        this.roadId = roadId;
    }

    public DetourPoint(DetourPoint other) {
        this(other.lon, other.lat, other.roadId);
    }
}
