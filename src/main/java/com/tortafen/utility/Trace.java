package com.tortafen.utility;

/**
 * DebugLog under the name the older files use, with the switches they read.
 */
public class Trace extends DebugLog {

    public static boolean DATA_UPDATE = isDebugEnabled();
    public static boolean DEBUG_BILLING = isDebugEnabled();
    public static boolean DEBUG_HAMI = isDebugEnabled();
    public static boolean debugDataDirectory = isDebugEnabled();
    public static boolean debugLocationService = isDebugEnabled();
}
