package com.tortafen.jni;

/**
 * One entry of a travel guide book POI list; distance in km. Filled by native code.
 */
public class SPOIList {
    public int Id, SPOI_NO;
    public String Name, City, Town;
    public double distance;
}
