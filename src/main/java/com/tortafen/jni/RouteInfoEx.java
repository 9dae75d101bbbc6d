package com.tortafen.jni;

/**
 * A transit route read from the transit database. Filled by native code; LikelyValue is set by
 * the route list before it sorts, and orders routes by where the keyword stands in their name,
 * routes without it last.
 */
public class RouteInfoEx implements Comparable<RouteInfoEx> {
    public int RouteID, RouteNameID, Type;
    public String RouteName;
    public int LikelyValue;

    public String getRouteName() {
        return RouteName == null ? "" : RouteName;
    }

    @Override
    public int compareTo(RouteInfoEx other) {
        if ((LikelyValue < 0) != (other.LikelyValue < 0))
            return LikelyValue < 0 ? 1 : -1;
        return LikelyValue - other.LikelyValue;
    }
}
