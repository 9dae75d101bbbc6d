/*
 * Turns a parsed road response into the RouteNode list shown by route-list screens and finds
 * positions in it. parseResponse builds the response from text and resets each node record.
 * getNodes then builds the list once, with one RouteNode per entry of the first node list plus a
 * closing node, and caches it. nearestIndex and indexOfSection search that cached list, so
 * getNodes must have run first or they return 0. The static placeholder methods give a list of
 * empty nodes.
 */
package com.tortafen.utility.route;

import com.tortafen.response.road.NodeInfo;
import com.tortafen.response.road.RoadResponse;
import com.tortafen.utility.AppUtils;

import java.util.ArrayList;

public class RouteNodeManager {

    RoadResponse response;
    ArrayList<RouteNode> nodes;

    /**
     * On an instance made this way, build and the node lookups throw a NullPointerException, since
     * response stays null.
     */
    public RouteNodeManager() {
        this.response = null;
    }

    public RouteNodeManager(RoadResponse response) {
        this.response = response;
    }

    public NodeInfo getFirstNode(int i) {
        // Out-of-range indexes, including -1 from createRouteNode(0), return null instead of
        // throwing.
        if (i < 0) {
            return null;
        }

        if (i >= response.getFirstNodes().size()) {
            return null;
        }

        return response.getFirstNodes().get(i);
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

    public void build() {
        // Repeated calls keep the first list; a different response needs a new manager.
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
     * Node i takes entry i of the second list as itself, entry i of the first list as next and
     * entry i-1 as previous. For i = 0 there is no previous record, so its reverse road stays
     * null. If the second list is shorter, the node takes its position from first[i].
     */
    private RouteNode createRouteNode(int i) {
        NodeInfo nodeInfo = this.getSecondNode(i);
        NodeInfo nodeInfoNext = this.getFirstNode(i);
        NodeInfo nodeInfoPrev = this.getFirstNode(i - 1);

        RouteNode routeNode = new RouteNode(nodeInfo, nodeInfoNext, nodeInfoPrev);

        return routeNode;
    }

    private RouteNode createLastNode() {
        // The closing node repeats the last first-list entry's name, position and other road; with
        // an empty first list this get(-1) throws.
        NodeInfo nodeInfo = response.getFirstNodes().get(response.getFirstNodes().size() - 1);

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

                // Using <= lets a later node win a tie: distances 5, 3, 3 give index 2. A node
                // whose distance calculation throws IllegalArgumentException is skipped.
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

        // No match also returns 0, the same as a match at the first node.
        return 0;
    }

    public ArrayList<RouteNode> getNodes() {
        this.build();
        return nodes;
    }

    public static ArrayList<RouteNode> createPlaceholderNodes() {
        ArrayList<RouteNode> nodes = new ArrayList<>();

        int nodeCount = 15;
        // The <= bound runs the loop 16 times, for i = 0 to 15.
        for (int i = 0; i <= nodeCount; i++) {
            RouteNode node = new RouteNode();
            nodes.add(node);
        }

        return nodes;
    }

    public static RouteNodeManager parseResponse(String responseData) {
        if (responseData == null) {
            return null;
        }

        RoadResponse response = new RoadResponse(responseData);

        // Every record in both lists is reset before the manager is handed out.
        for (NodeInfo nodeInfo : response.getFirstNodes()) {
            nodeInfo.reset();
        }

        for (NodeInfo nodeInfo : response.getSecondNodes()) {
            nodeInfo.reset();
        }

        RouteNodeManager manager = new RouteNodeManager(response);
        return manager;
    }

    // The names the route-list screens use for the methods above.

    public static ArrayList<RouteNode> defaultRouteNodes() {
        return createPlaceholderNodes();
    }

    public static ArrayList<RouteNode> getDefaultRoutes() {
        return createPlaceholderNodes();
    }

    public static RouteNodeManager parse(String responseData) {
        return parseResponse(responseData);
    }

    public static RouteNodeManager parseRoutes(String responseData) {
        return parseResponse(responseData);
    }

    public ArrayList<RouteNode> getRouteNodes() {
        return getNodes();
    }

    public ArrayList<RouteNode> getRouteList() {
        return getNodes();
    }

    public int findSectionIndex(double lat, double lon) {
        return nearestIndex(lat, lon);
    }
}
