/*
 * Parses the first two entries of the roadinfo array into two RouteGroups and keeps the raw
 * response text as routeKey. Node lists are reached through getFirstNodes and getSecondNodes.
 */
package com.tortafen.response.road;

import com.tortafen.model.ServerResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadResponse extends ServerResponse {
    RouteGroup firstRoute;
    RouteGroup secondRoute;
    String routeKey;

    public RoadResponse(String sResponse) {
        super(sResponse);

        this.routeKey = sResponse;
    }

    @Override
    public void parseData(JSONArray dataArray) {
        try {
            JSONArray roadArray = dataArray.getJSONObject(0).getJSONArray("roadinfo");
            JSONObject firstObject = roadArray.getJSONObject(0);
            firstRoute = new RouteGroup(firstObject);
            // With only one entry this throws after firstRoute is set, so getSecondNodes returns
            // null while getFirstNodes still works.
            JSONObject secondObject = roadArray.getJSONObject(1);
            secondRoute = new RouteGroup(secondObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<NodeInfo> getFirstNodes() {
        // Also null when parsing failed before this group was built.
        if (firstRoute == null) return null;
        return firstRoute.getNodes();
    }

    public ArrayList<NodeInfo> getSecondNodes() {
        if (secondRoute == null) return null;
        return secondRoute.getNodes();
    }

    public String getRouteKey() {
        return routeKey;
    }
}
