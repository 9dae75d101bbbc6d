/*
 * Groups one route's id, kept as text, with the NodeInfo list parsed from its NodeList array; a
 * missing route_id becomes "0".
 */
package com.tortafen.response.road;

import java.util.ArrayList;

import org.json.JSONObject;

public class RouteGroup {
    String routeId;
    ArrayList<NodeInfo> nodes;

    public RouteGroup(JSONObject jsonObject) {
        routeId = String.valueOf(jsonObject.optInt("route_id"));
        nodes = NodeInfo.NodeListParser.parseNodes(jsonObject.optJSONArray("NodeList"));
    }

    public ArrayList<NodeInfo> getNodes() {
        return nodes;
    }
}
