package com.tortafen.navi;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The raw roads behind one road of the route: the index of the first in the engine's raw list,
 * the roads with their speeds, and when their traffic was last updated (0: never).
 */
public class RawRoadInfo implements Serializable {
    public int RawRoadIdx;
    public long Updatetime;
    public ArrayList<PathID_Speed> aryID_SpeedLimit = new ArrayList<PathID_Speed>();
}
