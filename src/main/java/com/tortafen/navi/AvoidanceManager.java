/*
 * Keeps a lazily created static list of avoidance items and pushes each added item into the
 * routing engine as a road id, a single point or a square area. clearAvoidance empties the list
 * and resets the engine's avoidances together. The avoidance type is not kept here but in
 * IndexHolder, which route planning reads when it calculates a route.
 */
package com.tortafen.navi;

import android.app.Activity;

import com.tortafen.guidance.AvoidanceItem;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;

public class AvoidanceManager {

    public static String TAG = "AvoidanceManager";

    public static ArrayList<AvoidanceItem> avoidanceList;

    /**
     * Creates the list on first use, so callers of this getter never receive null.
     */
    static ArrayList<AvoidanceItem> getAvoidanceList() {
        if (avoidanceList == null) {
            avoidanceList = new ArrayList<AvoidanceItem>();
        }
        return avoidanceList;
    }

    /**
     * The item is recorded before it is applied, so the list and the engine stay in step only when
     * items pass through here and are removed with clearAvoidance.
     */
    public static void addAvoidance(Activity activity, AvoidanceItem item) {
        AvoidanceManager.getAvoidanceList().add(item);
        applyAvoidance(item);
    }

    /** The name the map screen calls addAvoidance by. */
    public static void add(Activity activity, AvoidanceItem item) {
        addAvoidance(activity, item);
    }

    static void applyAvoidance(AvoidanceItem item) {
        // A type other than 0, 1 or 2 matches no case, so the item stays in the list but nothing
        // reaches the engine.
        switch (item.getType()) {
            case 0: { // road
                final int id = item.getRoadId();
                DebugLog.logDebug(TAG, "AvoidId:" + id);
                EngineApi.avoid_add_road_id(id);
                break;
            }
            case 1: { // single position
                EngineApi.avoid_add_position(item.getX(), item.getY());
                break;

            }
            case 2: { // square area around the position
                final int offset = item.getRange();
                final int x = item.getX(), y = item.getY();
                // The range is a half-width, so for x=1000, y=2000 and range 50 the area runs from
                // (950,1950) to (1050,2050).
                final int leftUpX = x - offset, leftUpY = y - offset,
                        rightDownX = x + offset, rightDownY = y + offset;
                EngineApi.avoid_add_area(leftUpX, leftUpY, rightDownX, rightDownY);
                break;

            }
        }
    }

    public static void clearAvoidance() {
        DebugLog.logDebug(TAG, "ClearAvoidance");
        AvoidanceManager.getAvoidanceList().clear();
        EngineApi.avoid_reset();
    }

    /**
     * Stored in IndexHolder, which RoutePlanTask reads through getAvoidanceType and
     * BaseRoutingPlanTask reads directly when showing the route alert.
     */
    public static void setAvoidanceType(int avoidType) {
        IndexHolder.setIndex(avoidType);
    }

    public static int getAvoidanceType(){
        return IndexHolder.getIndex();
    }

}
