package com.tortafen.navi;

import java.io.Serializable;

/**
 * One road of the legacy route list: its point and name ids, road state, turn (wayIndex),
 * length in metres, the slip-road bits, the raw roads it is made of, and the index of the raw
 * road whose camera was last fetched for it.
 */
public class Path implements Serializable {
    public int pointID;
    public int nameID;
    public int roadState;
    public int wayIndex;
    public int distance;
    public int nConnectSlip;
    public int CameraPathIdx = -1;
    public String strRegion = "";
    public RawRoadInfo roadsInfo = new RawRoadInfo();

    /**
     * The lowest known TMC speed of its raw roads (Integer.MAX_VALUE when none is known) and the
     * highest speed limit among them.
     */
    public int[] getSlowestSpeed() {
        int minSpeed = Integer.MAX_VALUE;
        int maxLimit = 0;
        for (PathID_Speed speed : roadsInfo.aryID_SpeedLimit) {
            if (speed.nTMCSpeed >= 0 && speed.nTMCSpeed < minSpeed)
                minSpeed = speed.nTMCSpeed;
            if (speed.SpeedLimit > maxLimit)
                maxLimit = speed.SpeedLimit;
        }
        return new int[]{minSpeed, maxLimit};
    }
}
