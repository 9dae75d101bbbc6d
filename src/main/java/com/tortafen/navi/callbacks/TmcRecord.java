package com.tortafen.navi.callbacks;

/**
 * One probe sample for the traffic upload: the matched-road line, when it was taken (location
 * time and elapsed time, in milliseconds), the road kind in hex and the GPS position text.
 */
public class TmcRecord {
    public String matchLine;
    public long locationTime;
    public long elapsedTime;
    public String roadKind;
    public String gpsInfo;
}
