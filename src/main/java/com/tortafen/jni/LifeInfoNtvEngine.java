package com.tortafen.jni;

import com.tortafen.jni.natives.LifeInfoEngineNatives;
import com.tortafen.utility.CoordinateParser;

/**
 * Grid coordinate lookups: a power pole number is decoded by CoordinateParser; the TWD67/TM2
 * conversions are the native half, the engine it extends.
 */
public class LifeInfoNtvEngine extends LifeInfoEngineNatives {
    /** Null when the number is not a pole number. */
    public static Coordinate GetLocationByPolesID(String poleId) {
        return CoordinateParser.findByPoleId(poleId);
    }
}
