package com.tortafen.jni;

/**
 * A travel guide book POI; position in millionths of a degree. Filled by native code.
 */
public class SPOIData {
    public int SPOI_NO, Road_id;
    public String POI_NO;
    public double Lat, Lon;
    public String Name, SubBranch, address, tel, internet, price, Bus_Time, Introduction, Recommend, Story;
}
