package com.tortafen.navi.callbacks;

/**
 * The speed driven over one road for the traffic upload: road, next road, when it was left,
 * time spent on it, the speed in km/h and the road kind (tmcSpeed).
 */
public class TmcLineSpeed {
    public int roadId;
    public int nextRoadId;
    public long timestamp;
    public int elapseTime;
    public int speed;
    public int tmcSpeed;
}
