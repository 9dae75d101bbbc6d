package com.tortafen.navi.jni;

/**
 * One GPS fix handed to the legacy engine: position in degrees (x longitude, y latitude),
 * heading, speed in km/h, altitude, the fix's time, and the fix quality (xyok, xyok1: 0 invalid,
 * 3 a 3D fix). Read by native code.
 */
public class GPSDATA {
    public double x;
    public double y;
    public int deg;
    public double speed;
    public double high;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int min;
    public int sec;
    public int xyok;
    public int xyok1;
}
