/*
 * Describes one junction in a road-section list, built from up to three engine NodeInfo records:
 * the node itself, the following one and the preceding one. The three-argument constructor copies
 * name, speeds, camera counts, position, other-road data, node IDs and section IDs from them,
 * using defaults where a record is null. Screens read the data through the plain getters or
 * through the positive/reverse names at the end. Those map to this node's own values and to the
 * next node's values, or, for the road, the previous node's.
 */
package com.tortafen.utility.route;

import com.tortafen.response.road.NodeInfo;
import com.tortafen.response.road.OtherRoadInfo;

public class RouteNode {

    /**
     * -1 means no speed is known; both constructors set it when there is no source record.
     */
    int speed;
    int cameraCount;
    int nextSpeed;
    int nextCameraCount;
    /**
     * Either section ID may be null, which matchesSectionId treats as no match.
     */
    String sectionId;
    String nextSectionId;

    /**
     * Stored as float: near longitude 121 a float steps by about 0.0000076 degrees, and getLat and
     * getLon return this widened float value.
     */
    float lat;
    float lon;

    String name;

    OtherRoadInfo otherRoad;
    OtherRoadInfo prevOtherRoad;

    int nodeId;
    int nextNodeId;

    /**
     * Only the speeds are set. The name stays null rather than "", camera counts and IDs stay 0,
     * and section IDs and roads stay null.
     */
    public RouteNode() {
        this.speed = -1;
        this.nextSpeed = -1;
    }

    /**
     * nodeInfo and nodeInfoNext may each be null, but not both, because setPositionFrom then reads
     * from a null nodeInfoNext.
     */
    public RouteNode(NodeInfo nodeInfo, NodeInfo nodeInfoNext, NodeInfo nodeInfoPrev) {

        this.setNameFrom(nodeInfo);
        this.setSpeedFrom(nodeInfo);
        this.setNextSpeedFrom(nodeInfoNext);

        this.setCameraCountFrom(nodeInfo);
        this.setNextCameraCountFrom(nodeInfoNext);

        this.setPositionFrom(nodeInfo, nodeInfoNext);

        this.setOtherRoadFrom(nodeInfo);
        this.setPrevOtherRoadFrom(nodeInfoPrev);

        this.setNodeIdFrom(nodeInfo);
        this.setNextNodeIdFrom(nodeInfoNext);

        this.setSectionIdsFrom(nodeInfo, nodeInfoNext);
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public void setSectionIds(String sectionId, String nextSectionId) {
        this.sectionId = sectionId;
        this.nextSectionId = nextSectionId;
    }

    private void setSectionIdsFrom(NodeInfo nodeInfo, NodeInfo nextNodeInfo) {

        String node1 = null;
        String node2 = null;

        if (nodeInfo != null) {
            node1 = nodeInfo.getSectionId();
        }

        if (nextNodeInfo != null) {
            node2 = nextNodeInfo.getSectionId();
        }

        this.setSectionIds(node1, node2);
    }

    public void setPosition(float lat, float lon) {
        this.lat = lat;
        this.lon = lon;
    }

    private void setPositionFrom(NodeInfo nodeInfo1, NodeInfo nodeInfo2) {

        float lat;
        float lon;

        // Falls back to the next node's position when this node has no record.
        if (nodeInfo1 != null) {
            lat = nodeInfo1.getLat();
            lon = nodeInfo1.getLon();
        } else {
            lat = nodeInfo2.getLat();
            lon = nodeInfo2.getLon();
        }

        this.setPosition(lat, lon);
    }

    public void setCameraCount(int count) {
        this.cameraCount = count;
    }

    public void setCameraCountFrom(NodeInfo nodeInfo) {

        int cameraCount;

        // A missing record counts as zero cameras, so hasCamera is false.
        if (nodeInfo != null) {
            cameraCount = nodeInfo.getCameraCount();
        } else {
            cameraCount = 0;
        }

        this.setCameraCount(cameraCount);
    }

    public void setNextCameraCount(int count) {
        this.nextCameraCount = count;
    }

    public void setNextCameraCountFrom(NodeInfo nodeInfoNext) {

        int cameraCount;

        if (nodeInfoNext != null) {
            cameraCount = nodeInfoNext.getCameraCount();
        } else {
            cameraCount = 0;
        }

        this.setNextCameraCount(cameraCount);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public int getSpeed() {
        return speed;
    }

    public int getNextSpeed() {
        return nextSpeed;
    }

    public boolean hasCamera() {
        return cameraCount > 0;
    }

    public boolean hasNextCamera() {
        return nextCameraCount > 0;
    }

    public OtherRoadInfo getOtherRoad() {
        return otherRoad;
    }

    public OtherRoadInfo getPrevOtherRoad() {
        return prevOtherRoad;
    }

    public void setOtherRoad(OtherRoadInfo otherRoad) {
        this.otherRoad = otherRoad;
    }

    public void setPrevOtherRoad(OtherRoadInfo prevOtherRoad) {
        this.prevOtherRoad = prevOtherRoad;
    }

    private void setOtherRoadFrom(NodeInfo nodeInfo) {
        // A null record leaves the field as it was instead of clearing it; the same holds for the
        // previous road and both node IDs.
        if (nodeInfo == null) {
            return;
        }

        OtherRoadInfo otherRoadInfo = nodeInfo.getOtherRoad();
        this.setOtherRoad(otherRoadInfo);
    }

    private void setPrevOtherRoadFrom(NodeInfo nodeInfo) {
        if (nodeInfo == null) {
            return;
        }

        OtherRoadInfo otherRoadInfo = nodeInfo.getOtherRoad();
        this.setPrevOtherRoad(otherRoadInfo);
    }

    public void setNodeId(int id) {
        this.nodeId = id;
    }

    private void setNodeIdFrom(NodeInfo nodeInfo) {
        if (nodeInfo == null) {
            return;
        }

        int id = nodeInfo.getNodeId();
        this.setNodeId(id);
    }

    public void setNextNodeId(int id) {
        this.nextNodeId = id;
    }

    public void setNextNodeIdFrom(NodeInfo nodeInfo) {
        if (nodeInfo == null) {
            return;
        }

        int id = nodeInfo.getNodeId();
        this.setNextNodeId(id);
    }

    public int getNodeId() {
        return nodeId;
    }

    public int getNextNodeId() {
        return nextNodeId;
    }

    public void setNextSpeed(int nextSpeed) {
        this.nextSpeed = nextSpeed;
    }

    public void setNextSpeedFrom(NodeInfo nodeInfoNext) {
        int nextSpeed;

        // -1 when there is no next record, matching the default constructor.
        if (nodeInfoNext != null) {
            nextSpeed = nodeInfoNext.getSpeed();
        } else {
            nextSpeed = -1;
        }

        this.setNextSpeed(nextSpeed);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setSpeedFrom(NodeInfo nodeInfo) {
        int speed;

        if (nodeInfo != null) {
            speed = nodeInfo.getSpeed();
        } else {
            speed = -1;
        }

        this.setSpeed(speed);
    }

    public void setNameFrom(NodeInfo nodeInfo) {
        String name;

        if (nodeInfo != null) {
            name = nodeInfo.getName();
        } else {
            // An empty string rather than null, unlike the default constructor.
            name = "";
        }

        this.setName(name);
    }

    public boolean matchesSectionId(String sectionId) {
        // Matches either this node's section or the next node's. A null or empty query never
        // matches, so indexOfSection never finds anything for it.
        if (sectionId == null || sectionId.isEmpty()) {
            return false;
        }

        if ((this.sectionId != null) && (this.sectionId.equals(sectionId))) {
            return true;
        }

        if ((this.nextSectionId != null) && (this.nextSectionId.equals(sectionId))) {
            return true;
        }

        return false;
    }

    // The junction list's names: the positive direction is this node's own section, the reverse
    // direction the section of the next node (the other carriageway).

    public String getNodeName() {
        return getName();
    }

    public int getPositiveSpeed() {
        return getSpeed();
    }

    public int getReverseSpeed() {
        return getNextSpeed();
    }

    public OtherRoadInfo getPositiveRoad() {
        return getOtherRoad();
    }

    /**
     * The reverse road comes from the previous record, while the reverse speed, camera and ID come
     * from the next record.
     */
    public OtherRoadInfo getReverseRoad() {
        return getPrevOtherRoad();
    }

    public boolean hasPositiveCamera() {
        return hasCamera();
    }

    public boolean hasReverseCamera() {
        return hasNextCamera();
    }

    public int getPositiveCameraNodeId() {
        return getNodeId();
    }

    public int getReverseCameraNodeId() {
        return getNextNodeId();
    }
}
