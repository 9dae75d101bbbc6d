/*
 * Extends the engine's ROUTE_ITEM with accessors for its fields and adds per-item state: a turn
 * code, a raw index range, optional guide objects, and distance and speed accumulators.
 * accumulate() feeds the accumulators. isReliable() then gates getTimeSeconds() and
 * getSpeedAverage(), which return -1 until enough distance has been measured, and reset() returns
 * the accumulators to the unstarted state. fillGuideInfo() picks a road name for the guide
 * structure and copies it into next_road_name.
 */
package com.tortafen.model;

import android.content.Context;

import com.tortafen.model.guide.AccidentInfo;
import com.tortafen.model.guide.CameraInfo;
import com.tortafen.model.guide.CityEvent;
import com.tortafen.model.guide.CmsMessage;
import com.tortafen.navi.RouteManager;
import com.tortafen.naviking.std.R;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.RG_GUIDE_INFO;
import kr.co.evvovo.engine.struct.ROUTE_ITEM;

public class RouteItemInfo extends ROUTE_ITEM implements Cloneable {

    private String label = "";
    private int turnCode = -1;

    // Distance and speed accumulators.
    private double totalDistance = -1;
    /**
     * As with totalDistance, -1 means not started, until accumulate() sets the value to 0.
     * segmentDistance counts every reported distance, while totalDistance counts only those with a
     * valid cycle.
     */
    private double segmentDistance = -1;
    private int cycleIndex = -1;
    /**
     * speedSum and cycleIndex are set only through setSpeed(), separately from avgSpeedSum, which
     * accumulate() builds.
     */
    private double speedSum = -1;
    private double avgSpeedSum = 0;

    // Raw index range.
    private int rawStart = 0;
    private int rawEnd = 0;

    private AccidentInfo sectionInfo;
    private CmsMessage interchangeInfo;

    private CityEvent junctionInfo;
    private ArrayList<CameraInfo> laneList;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy(), so both return ROUTE_ITEM's clone result cast to this type.
        return copy();
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    /**
     * Returns the sum built by accumulate(), not the value stored by setSpeed(); that value comes
     * from getSpeed().
     */
    public double getSpeedSum() {
        return avgSpeedSum;
    }

    public double getSegmentDistance() {
        return segmentDistance;
    }

    public RouteItemInfo copy() throws CloneNotSupportedException {
        return (RouteItemInfo) super.clone();
    }

    public void setImageId(int image_id) {
        this.image_id = image_id;
    }

    public void setDistFromStart(int dist_from_start) {
        this.dist_from_start = dist_from_start;
    }

    public void setPartIdx(int part_idx) {
        this.part_idx = part_idx;
    }

    public void fillGuideInfo(Context context, int navistage,RG_GUIDE_INFO guide_info) {

        // Stage 8: arrival at destination
        if(navistage == 8) {
            // The main route is checked before the temporary route, and the string resource is
            // used only when neither has a destination.
            if(RouteManager.getMainRoute().getDestination() != null)
                guide_info.rname = RouteManager.getMainRoute().getDestination().name;
            else if(RouteManager.getTempRoute().getDestination() != null)
                guide_info.rname = RouteManager.getTempRoute().getDestination().name;
            else
                guide_info.rname = context.getString(R.string.route_item_destination);
        }

        // Stage 7: arrival at mid point
        if(navistage == 7) {
            if(RouteManager.getMainRoute().getMidPoint() != null)
                guide_info.rname = RouteManager.getMainRoute().getMidPoint().name;
            else if(RouteManager.getTempRoute().getMidPoint() != null)
                guide_info.rname = RouteManager.getTempRoute().getMidPoint().name;
            else
                guide_info.rname = context.getString(R.string.route_item_mid_point);
        }
        // For any stage, a null or empty name falls back to the normal-road string, including an
        // empty destination or mid point name.
        if(guide_info.rname== null || guide_info.rname.length() == 0)
            guide_info.rname = context.getString(R.string.route_item_normal_road);
        // next_road_name is always set to guide_info.rname, so getNextRoadName() reflects the last
        // call.
        next_road_name = guide_info.rname;
    }

    public void setRoadId(int road_id) {
        this.road_id = road_id;
    }

    public int getRoadId() {
        return road_id;
    }

    public int getImageId() {
        return image_id;
    }

    public int getDistFromStart() {
        return dist_from_start;
    }

    public CharSequence getNextRoadName() {
        return next_road_name;
    }

    public void setNextRoadName(String name) {
        next_road_name = name;
    }

    public void setXpos(int xpos) {
        this.xpos = xpos;
    }

    public void setYpos(int ypos) {
        this.ypos = ypos;
    }

    public int getXpos(){
        return this. xpos;
    }

    public int getYpos(){
        return this. ypos;
    }

    public int getPartIdx() {
        return part_idx;
    }

    public void reset() {
        // Only the accumulators are cleared; speedSum, cycleIndex, the turn code and guide data
        // are kept.
        segmentDistance = -1;
        totalDistance = -1;
        avgSpeedSum = 0;
    }

    // -----------------------------------------------------------------------------
    // Simple speed calculator
    // -----------------------------------------------------------------------------

    public void accumulate(int cycle, double distance) {

        if(segmentDistance == -1) {
            segmentDistance = 0;
        }
        if(totalDistance == -1) {
            totalDistance = 0;
        }

        // Added even when cycle or distance is -1, while the total and the speed sum grow only for
        // valid pairs; this is what lets isReliable() compare the two.
        segmentDistance += distance;

        if(cycle != -1 && distance != -1) {
            totalDistance += distance;
            // Distance is divided by 1000 and then by the cycle. For example, distance 500 over
            // cycle 10 adds 0.05 to avgSpeedSum.
            float speed = (float) ((distance / 1000) / (float) cycle);
            avgSpeedSum += speed;
        }

    }

    public boolean isReliable() {
        // Example: total 700 of segment 1000 gives 0.7, which is reliable. Before any
        // accumulate(), the -1 sentinels fail, and 0 / 0 is NaN and fails too.
        if(segmentDistance == -1) {
            return false;
        }
        float reliableFactor = (float) (totalDistance / segmentDistance);
        return reliableFactor >= 0.7f;
    }

    public float getSpeedAverage() {
        float speedAverage = -1;
        if(!isReliable()) {
            return speedAverage; // Not Computed
        }

        float hours = getTimeSeconds();
        // Example: segment 1000, total 800 and avgSpeedSum 0.4 make getTimeSeconds() return 0.8 /
        // 0.4 = 2, so the average is 1000 / 2 = 500. A quotient below 1 truncates to 0, and the
        // float division then yields Infinity.
        speedAverage = (float) segmentDistance / hours;

        return  speedAverage;
    }

    public int getTimeSeconds() {

        if(!isReliable()) {
            return -1; // not computed
        }

        // The int cast truncates toward zero. Before reliability is reached this returns -1, which
        // toString() prints as the speed.
        float speed = (float) ((totalDistance / 1000) / avgSpeedSum);

        return (int) speed;
    }

    public void setSpeed(double speedSum, int cycleIdx) {
        this.speedSum = speedSum;
        this.cycleIndex = cycleIdx;
    }

    public int getCycleIndex() {
        return cycleIndex;
    }

    public double getSpeed() {
        return speedSum;
    }

    public void setTurnCode(int turnCode) {
        this.turnCode = turnCode;
    }

    public int getTurnCode() {
        return turnCode;
    }


    public void setRawRange(int start, int end) {
        this.rawStart= start;
        this.rawEnd = end;
    }

    public int getRawStart(){
        return this. rawStart;
    }

    public int getRawEnd(){
        return this. rawEnd;
    }

    @Override
    public String toString()  {
        return "RouteItem:" + getNextRoadName()
                + ",rawIdx:[" + rawStart + "-" + rawEnd + "]"
                + ",id:" + getRoadId() + ",targetIdx:" + getPartIdx()
                + ",distance:" + getDistFromStart()
                + ",speed:" + getTimeSeconds();
    }

    /**
     * Get section info.
     */
    public AccidentInfo getSectionInfo() {
        return sectionInfo;
    }

    public CmsMessage getInterchangeInfo() {
        return interchangeInfo;
    }

    public CityEvent getJunctionInfo() {
        return junctionInfo;
    }

    public void setJunctionInfo(CityEvent junctionInfo) {
        this.junctionInfo = junctionInfo;
    }

    public ArrayList<CameraInfo> getLaneList() {
        return laneList;
    }

    public void setLaneList(ArrayList<CameraInfo> laneList) {
        this.laneList = laneList;
    }

    /**
     * fromJunction() sets only junctionInfo, so items it builds report a guide whenever the given
     * event is non-null.
     */
    public boolean hasGuide() {
        return sectionInfo != null
                || interchangeInfo != null
                || junctionInfo != null
                || laneList != null;
    }

    public static RouteItemInfo fromJunction(CityEvent junctionInfo) {
        RouteItemInfo routeItem = new RouteItemInfo();
        routeItem.setJunctionInfo(junctionInfo);
        return routeItem;
    }

    /**
     * flag defaults to 0, so isFlagged() is true for an item with part_idx 0 even if setFlag() was
     * never called.
     */
    private int flag;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isFlagged() {
        return flag == part_idx;
    }

}
