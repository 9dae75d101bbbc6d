package com.tortafen.jni;

/**
 * A transit POI (station, airport, port) read from the transit database. Filled by native code.
 */
public class POIInfoEx {
    public int POIID;
    public String POINAME, CITYNAME, TOWNNAME;
    public int ref_distance;
    public int serverPOIId;
}
