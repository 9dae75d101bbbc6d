/*
 * Builds and searches the same kind of RouteNode list as RouteNodeManager, but walks the second
 * node list forward and the first list from its end, and takes the closing node from the first
 * list's entry 0. getNodes builds the list once and caches it; nearestIndex and indexOfSection
 * return 0 until then. The last three methods are the names the urban route-list screen calls.
 */
package com.tortafen.utility.route;

import com.tortafen.response.road.NodeInfo;
import com.tortafen.response.road.RoadResponse;
import com.tortafen.utility.AppUtils;

import java.util.ArrayList;

public class UrbanRoadNodeManager {

    RoadResponse response;
    ArrayList<RouteNode> nodes;

    String TAG = "KmptUrbanRoadNodeManager";

    public UrbanRoadNodeManager() {
        this.response = null;
    }

    public UrbanRoadNodeManager(RoadResponse response) {
        this.response = response;
    }

    public NodeInfo getSecondNode(int i) {
        if (i < 0) {
            return null;
        }

        if (i >= response.getSecondNodes().size()) {
            return null;
        }

        return response.getSecondNodes().get(i);
    }

    public NodeInfo getFirstNodeFromEnd(int i) {
        // Counts back from the end: with 4 entries, i = 1 gives entry 3 and i = 4 gives entry 0,
        // while i = 0 and i > 4 return null.
        int index = response.getFirstNodes().size() - i;

        if (index < 0) {
            return null;
        }

        if (index >= response.getFirstNodes().size()) {
            return null;
        }

        return response.getFirstNodes().get(index);
    }

    public void build() {
        if (this.nodes != null) {
            return;
        }

        this.nodes = new ArrayList<>();

        int nodeCount = response.getFirstNodes().size();

        for (int i = 0; i < nodeCount; i++) {
            RouteNode routeNode = this.createRouteNode(i);
            this.nodes.add(routeNode);
        }

        RouteNode lastRouteNode = this.createLastNode();
        this.nodes.add(lastRouteNode);
    }

    /**
     * With 4 first entries, node 0 gets next = first[3] and prev = first[2]. Node 3 gets next =
     * first[0] and no previous record, so its reverse road stays null.
     */
    private RouteNode createRouteNode(int i) {
        NodeInfo nodeInfo = this.getSecondNode(i);
        NodeInfo nodeInfoNext = this.getFirstNodeFromEnd(i + 1);
        NodeInfo nodeInfoPrev = this.getFirstNodeFromEnd(i + 2);

        RouteNode routeNode = new RouteNode(nodeInfo, nodeInfoNext, nodeInfoPrev);

        return routeNode;
    }

    private RouteNode createLastNode() {
        // Entry 0 is the end of the reversed walk; an empty first list makes this call throw.
        NodeInfo nodeInfo = response.getFirstNodes().get(0);

        RouteNode routeNode = new RouteNode();
        routeNode.setPrevOtherRoad(nodeInfo.getOtherRoad());
        routeNode.setName(nodeInfo.getName());
        routeNode.setPosition(nodeInfo.getLat(), nodeInfo.getLon());
        routeNode.setSpeed(-1);
        routeNode.setNextSpeed(-1);

        return routeNode;
    }

    // 找出最接近位置的節點索引
    public int nearestIndex(double lat, double lon) {
        if (this.nodes == null) {
            return 0;
        }

        int count = nodes.size();

        double dist = -1.0;
        int index = 0;

        for (int i = 0; i < count; i++) {
            RouteNode node = nodes.get(i);

            try {
                double d = AppUtils.calculateDistance(lat, lon, node.getLat(), node.getLon());

                // Ties go to the later index, so distances 4, 2, 2 give index 2; a node whose
                // distance calculation throws is skipped.
                if ((dist == -1) || (d <= dist)) {
                    dist = d;
                    index = i;
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }

        return index;
    }

    public int indexOfSection(String sectionId) {
        if (this.nodes == null) {
            return 0;
        }

        int count = this.nodes.size();

        for (int i = 0; i < count; i++) {
            RouteNode node = nodes.get(i);

            if (node.matchesSectionId(sectionId)) {
                return i;
            }
        }

        // Returns 0 both when nothing matches and when the first node matches.
        return 0;
    }

    public ArrayList<RouteNode> getNodes() {
        this.build();
        return nodes;
    }

    // The names the urban route-list screen uses for the methods above.

    public int getIndexByLocation(double lat, double lon) {
        return nearestIndex(lat, lon);
    }

    public ArrayList<RouteNode> getDefaultRoutes() {
        return getNodes();
    }

    public int indexOf(String sectionId) {
        return indexOfSection(sectionId);
    }
}
