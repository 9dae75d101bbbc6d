package com.tortafen.jni;

/**
 * One departure of a route-station timetable: day type and minute of the day. Filled by native code.
 */
public class TimeTable {
    public int DateTypeID, Time;
}
