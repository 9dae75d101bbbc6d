package com.tortafen.navi.jni;

/**
 * The POI the legacy engine picked on the map: name, phone, road or region, and position in
 * degrees (x longitude, y latitude).
 */
public class POIInfo {
    public String m_PoiName;
    public String m_Phone;
    public String m_RoadName;
    public double x;
    public double y;

    public POIInfo(String poiName, String phone, String roadName, double x, double y) {
        this.m_PoiName = poiName;
        this.m_Phone = phone;
        this.m_RoadName = roadName;
        this.x = x;
        this.y = y;
    }
}
