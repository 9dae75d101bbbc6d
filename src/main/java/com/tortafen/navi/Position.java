package com.tortafen.navi;

/**
 * A start, via or destination point of the legacy route: the ids of its location and name in
 * PathManager's tables, its road, and its distance for sorting.
 */
public class Position {
    public int pointID;
    public int nameID;
    public int roadID;
    public int distance;

    public void clear() {
        pointID = 0;
        nameID = 0;
        roadID = 0;
        distance = 0;
    }

    public void Clear() {
        clear();
    }

    public void copy(Position other) {
        pointID = other.pointID;
        nameID = other.nameID;
        roadID = other.roadID;
        distance = other.distance;
    }
}
