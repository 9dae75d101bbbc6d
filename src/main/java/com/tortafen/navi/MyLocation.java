package com.tortafen.navi;

/**
 * A point in degrees of longitude and latitude.
 */
public class MyLocation {
    public double lon;
    public double lat;

    public MyLocation(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }
}
