package com.tortafen.jni;

/**
 * One departure of a timetable, in minutes of the day. Filled by native code.
 */
public class TimeTableEx {
    public int Time;
}
