package com.tortafen.navi;

import com.tortafen.model.navi.DT_AccidentProne;
import com.tortafen.model.navi.DT_CityCMS;
import com.tortafen.model.navi.DT_CityEvent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One raw road of the route (signed road id UID) with the traffic found for it: TMC speed (-1
 * while unknown), speed limit, cameras, and the city event, CMS sign or accident spot on it.
 */
public class PathID_Speed implements Serializable {
    public int UID;
    public double Lon;
    public double Lat;
    public double nDistance;
    public int SpeedLimit;
    public int nTMCSpeed = -1;
    public int nConnectSlip;
    public ArrayList<CCTV_Speed> m_CCTV = new ArrayList<CCTV_Speed>();
    public transient DT_CityEvent mCityEvent;
    public transient DT_CityCMS mCityCMS;
    public transient DT_AccidentProne mAccident;

    public int getUID() {
        return UID;
    }
}
