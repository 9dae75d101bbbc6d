package com.tortafen.navi.jni;

/**
 * One road of the legacy engine's route list. Created by native code; the ids index
 * PathManager's point and name tables.
 */
public class KWRoutingListNode {
    public int pointID;
    public int nameID;
    public int roadState;
    public int wayIndex;
    public int distance;
    public int nConnectSlip;
}
