package com.tortafen.navi.jni;

/**
 * A POI along the legacy route: its city, id, kind, name and position (degrees times 100000).
 * Created by native code.
 */
public class RoutingPoiListNode {
    public String KWCityID;
    public String StrKWPOIID;
    public int sPoiType;
    public String wsName;
    public int nPoint_x;
    public int nPoint_y;
}
