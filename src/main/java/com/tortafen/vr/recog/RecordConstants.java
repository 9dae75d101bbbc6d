/*
 * Numeric recording states, kept as mutable statics: idle 0, running 1, done 2.
 */
package com.tortafen.vr.recog;

public class RecordConstants {
    public static int STATE_IDLE = 0;
    public static int STATE_RUNNING = 1;
    public static int STATE_DONE = 2;
}
