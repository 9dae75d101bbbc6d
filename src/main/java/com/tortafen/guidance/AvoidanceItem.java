package com.tortafen.guidance;

/**
 * Something the route plan must avoid: a road (type 0) or a map position (type 1), in engine map
 * coordinates. Type 2, a square of half-width range around a position, has no maker here.
 */
public class AvoidanceItem {
    private final int type;
    private final int roadId;
    private final int x;
    private final int y;
    private final int range;

    public AvoidanceItem(int roadId) {
        this(0, roadId, 0, 0, 0);
    }

    public AvoidanceItem(int x, int y) {
        this(1, 0, x, y, 0);
    }

    private AvoidanceItem(int type, int roadId, int x, int y, int range) {
        this.type = type;
        this.roadId = roadId;
        this.x = x;
        this.y = y;
        this.range = range;
    }

    public int getType() {
        return type;
    }

    public int getRoadId() {
        return roadId;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getRange() {
        return range;
    }
}
