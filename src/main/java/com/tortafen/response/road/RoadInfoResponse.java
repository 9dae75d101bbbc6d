/*
 * Reads road items and routes from the Road and Route arrays of the first data object. Also offers
 * a lookup that tells whether the route for a road id can be selected.
 */
package com.tortafen.response.road;

import com.tortafen.model.ServerResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadInfoResponse extends ServerResponse {
    ArrayList<IconTextItem> roads;
    ArrayList<Route> routes;

    public RoadInfoResponse(String sResponse) {
        super(sResponse);
    }

    @Override
    public void parseData(JSONArray dataArray) {
        try {
            JSONObject dataObject = dataArray.getJSONObject(0);
            // Road is read first, so if it is missing, neither list is set.
            roads = IconTextItem.RoadItemParser.parseItems(dataObject.getJSONArray("Road"));
            routes = Route.RouteParser.parseRoutes(dataObject.getJSONArray("Route"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<IconTextItem> getRoads() {
        return roads;
    }

    public ArrayList<Route> getRoutes() {
        return routes;
    }

    public static boolean isRouteEnabled(ArrayList<Route> routes, int roadId) {
        if (routes == null) return false;
        // The first route with a matching id decides. E.g. a route with road id 5 and type "S"
        // gives true for 5, while 7 with no match gives false.
        for (Route route : routes) {
            if (roadId == route.getRoadId())
                return route.isSelectable();
        }
        return false;
    }
}
