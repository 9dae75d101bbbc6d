/*
 * Turns a speed into a coloured background drawable for the junction list's speed buttons.
 * classifyRoad picks a road type from the route's road code. speedLevel grades the speed against
 * that type's thresholds. speedBackground then picks the drawable for that grade and arrow
 * direction. Every member is static and none keeps state.
 */
package com.tortafen.widget;

import com.tortafen.naviking.std.R;
import com.tortafen.response.road.IconTextItem;

public class SpeedLevelHelper {

    enum RoadType {
        HIGHWAY,
        EXPRESSWAY,
        INTERCHANGE
    }

    enum SpeedLevel {
        GREEN,
        ORAGE,
        YELLOW,
        RED,
        GREY
    }

    enum Direction {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

    /**
     * Only the first letter of the code matters. N gives HIGHWAY, and F or Z gives EXPRESSWAY. An
     * empty code gives INTERCHANGE. Any other code, a null code or a null source gives HIGHWAY.
     */
    static RoadType classifyRoad(IconTextItem routeSource) {
        if (routeSource == null)
            return RoadType.HIGHWAY;

        String code = routeSource.getRoadCode();
        if (code == null)
            return RoadType.HIGHWAY;

        if (code.startsWith("N"))
            return RoadType.HIGHWAY;
        else if (code.startsWith("F") || code.startsWith("Z"))
            return RoadType.EXPRESSWAY;
        else {
            // Reached only for codes not starting with N, F or Z, so only the empty string becomes
            // INTERCHANGE.
            if (code.isEmpty())
                return RoadType.INTERCHANGE;
            else
                return RoadType.HIGHWAY;
        }
    }

    /**
     * Example: a speed of 55 grades ORAGE on a highway but GREEN on an expressway or an
     * interchange.
     */
    static SpeedLevel speedLevel(RoadType roadType, int speed) {

        SpeedLevel level = SpeedLevel.GREY;
        switch (roadType) {
            case HIGHWAY:
                level = highwaySpeedLevel(speed);
                break;
            case EXPRESSWAY:
                level = expresswaySpeedLevel(speed);
                break;
            case INTERCHANGE:
                level = interchangeSpeedLevel(speed);
                break;
        }
        return level;
    }

    private static SpeedLevel highwaySpeedLevel(int speed) {
        // 80 and up is GREEN, 60 to 79 YELLOW, 40 to 59 ORAGE and 1 to 39 RED. 0 and negatives,
        // including the -1 used for a missing speed, stay GREY.
        SpeedLevel level = SpeedLevel.GREY;
        if (speed >= 80) {
            level = SpeedLevel.GREEN;
        } else if (speed < 80 && speed >= 60) {
            level = SpeedLevel.YELLOW;
        } else if (speed < 60 && speed >= 40) {
            level = SpeedLevel.ORAGE;
        } else if (speed < 40 && speed > 0) {
            level = SpeedLevel.RED;
        }
        return level;
    }

    private static SpeedLevel expresswaySpeedLevel(int speed) {
        // 50 and up is GREEN, 40 to 49 YELLOW, 20 to 39 ORAGE and 1 to 19 RED; anything else stays
        // GREY.
        SpeedLevel level = SpeedLevel.GREY;
        if (speed >= 50) {
            level = SpeedLevel.GREEN;
        } else if (speed < 50 && speed >= 40) {
            level = SpeedLevel.YELLOW;
        } else if (speed < 40 && speed >= 20) {
            level = SpeedLevel.ORAGE;
        } else if (speed < 20 && speed > 0) {
            level = SpeedLevel.RED;
        }
        return level;
    }

    private static SpeedLevel interchangeSpeedLevel(int speed) {

        // 40 and up is GREEN, 30 to 39 YELLOW, 20 to 29 ORAGE and 1 to 19 RED; anything else stays
        // GREY.
        SpeedLevel level = SpeedLevel.GREY;
        if (speed >= 40) {
            level = SpeedLevel.GREEN;
        } else if (speed < 40 && speed >= 30) {
            level = SpeedLevel.YELLOW;
        } else if (speed < 30 && speed >= 20) {
            level = SpeedLevel.ORAGE;
        } else if (speed < 20 && speed > 0) {
            level = SpeedLevel.RED;
        }
        return level;
    }


    public static int speedBackground(SpeedLevel level, Direction direction) {


        switch (direction) {
            case UP:
                return speedUpDrawable(level);
            case DOWN:
                return speedDownDrawable(level);
            case LEFT:
                return speedLeftDrawable(level);
        }

        // RIGHT has no case above, so it reaches this return.
        return speedRightDrawable(level);
    }

    /**
     * GREY has no case here, so it falls through to the grey drawable; the three methods below
     * handle GREY the same way.
     */
    private static int speedUpDrawable(SpeedLevel level) {

        switch (level) {
            case GREEN:
                return R.drawable.bg_speed_green;
            case ORAGE:
                return R.drawable.bg_speed_orange;
            case YELLOW:
                return R.drawable.bg_speed_yellow;
            case RED:
                return R.drawable.bg_speed_red;
        }

        return R.drawable.bg_speed_grey;
    }

    private static int speedDownDrawable(SpeedLevel level) {

        switch (level) {
            case GREEN:
                return R.drawable.bg_speed_green_down;
            case ORAGE:
                return R.drawable.bg_speed_orange_down;
            case YELLOW:
                return R.drawable.bg_speed_yellow_down;
            case RED:
                return R.drawable.bg_speed_red_down;
        }

        return R.drawable.bg_speed_grey_down;
    }

    private static int speedLeftDrawable(SpeedLevel level) {

        switch (level) {
            case GREEN:
                return R.drawable.bg_speed_green_left;
            case ORAGE:
                return R.drawable.bg_speed_orange_left;
            case YELLOW:
                return R.drawable.bg_speed_yellow_left;
            case RED:
                return R.drawable.bg_speed_red_left;
        }

        return R.drawable.bg_speed_grey_left;
    }

    private static int speedRightDrawable(SpeedLevel level) {

        switch (level) {
            case GREEN:
                return R.drawable.bg_speed_green_right;
            case ORAGE:
                return R.drawable.bg_speed_orange_right;
            case YELLOW:
                return R.drawable.bg_speed_yellow_right;
            case RED:
                return R.drawable.bg_speed_red_right;
        }

        return R.drawable.bg_speed_grey_right;
    }
}
