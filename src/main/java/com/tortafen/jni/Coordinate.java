package com.tortafen.jni;

/**
 * A position in millionths of a degree (or grid metres for a TM2 result), with a label. Older
 * callers read it as Lat/Lon and newer ones as lat/lon; the constructors set both spellings.
 */
public class Coordinate {
    public int Lat, Lon;
    public int lat, lon;
    public String name;

    public Coordinate() {
    }

    public Coordinate(int lon, int lat) {
        this.Lon = this.lon = lon;
        this.Lat = this.lat = lat;
    }

    public Coordinate(int lon, int lat, String name) {
        this(lon, lat);
        this.name = name;
    }
}
