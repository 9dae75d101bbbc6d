/*
 * Describes one route with its type and road id, readable from JSON or from an Android Parcel, and
 * decides selectability from the type code. RouteParser maps each JSON object of an array to a
 * Route. RoadInfoResponse.isRouteEnabled uses isSelectable to answer for each road.
 */
package com.tortafen.response.road;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Route implements Parcelable {
    int routeId;
    String type;
    int roadId;

    public Route(JSONObject jsonObject) {
        try {
            // All three keys are required; a missing one stops parsing and leaves the later fields
            // at null or 0.
            routeId = jsonObject.getInt("route_Id");
            type = jsonObject.getString("type");
            roadId = jsonObject.getInt("road_Id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Route(Parcel parcel) {
        // The read order must match writeToParcel: routeId, type, roadId. Swapping them would mix
        // up the two ints.
        routeId = parcel.readInt();
        type = parcel.readString();
        roadId = parcel.readInt();
    }

    /**
     * Leaves type null, so such a Route is never selectable.
     */
    public Route() {
    }

    public int getRoadId() {
        return roadId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(routeId);
        parcel.writeString(type);
        parcel.writeInt(roadId);
    }

    public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isSelectable() {
        if (type == null || type.isEmpty()) return false;
        // Only "S" and "N" count, case-sensitive: e.g. "S" gives true, while "s" or "X" gives
        // false.
        if (type.equals("S") || type.equals("N"))
            return true;
        else
            return false;
    }

    public static class RouteParser {
        public static ArrayList<Route> parseRoutes(JSONArray routeArray) {
            ArrayList<Route> routes = new ArrayList<Route>();
            int size = routeArray.length();
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject routeObj = routeArray.getJSONObject(i);
                    routes.add(new Route(routeObj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return routes;
        }
    }
}
