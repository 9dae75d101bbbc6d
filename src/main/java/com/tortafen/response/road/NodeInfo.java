/*
 * Holds one node of a route as read from a JSON object, including speed, position, camera count
 * and an optional OtherRoadInfo for a linked road. NodeListParser maps each object of an array to
 * a NodeInfo in order, and RouteGroup hands it the node list of a route. reset clears identity,
 * speed, camera count and the linked road, but leaves name, position and section untouched.
 */
package com.tortafen.response.road;

import com.tortafen.utility.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeInfo {
    int nodeId;
    String name;
    int speed;
    int meter;
    float lat;
    float lon;
    int cameraCount;
    String sectionId;
    String speedTime;
    OtherRoadInfo otherRoad;

    public NodeInfo(JSONObject jsonObject) {
        try {
            nodeId = jsonObject.optInt("node_Id");
            name = jsonObject.optString("node_Name");
            speed = jsonObject.optInt("NodeSpeed");
            meter = jsonObject.optInt("meter");
            // A missing coordinate defaults to the text "0.0" before it is parsed.
            lat = AppUtils.parseFloatOrZero(jsonObject.optString("Lat", "0.0"));
            lon = AppUtils.parseFloatOrZero(jsonObject.optString("Lon", "0.0"));
            cameraCount = jsonObject.optInt("Camera_Count");
            sectionId = jsonObject.optString("SectionID");
            speedTime = jsonObject.optString("SpeedTime");

            // otherRoad stays null unless OtherRoadInfo is a JSON object.
            JSONObject otherObj = jsonObject.optJSONObject("OtherRoadInfo");
            if (otherObj != null)
                otherRoad = new OtherRoadInfo(otherObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        nodeId = 0;
        // Set to -1 rather than 0, so a reset node differs from one whose NodeSpeed was 0 or
        // missing.
        speed = -1;
        cameraCount = 0;
        otherRoad = null;
    }

    public int getNodeId() {
        return nodeId;
    }

    public String getName() {
        return name;
    }

    public int getSpeed() {
        return speed;
    }

    public int getCameraCount() {
        return cameraCount;
    }

    public String getSectionId() {
        return sectionId;
    }

    public float getLon() {
        return lon;
    }

    public float getLat() {
        return lat;
    }

    public OtherRoadInfo getOtherRoad() {
        return otherRoad;
    }

    public static class NodeListParser {
        public static ArrayList<NodeInfo> parseNodes(JSONArray jArray) {
            ArrayList<NodeInfo> nodeList = new ArrayList<NodeInfo>();
            int size = jArray.length();

            // Entries that are not objects are skipped, so the list can be shorter than the array.
            for (int i = 0; i < size; i++) {
                try {
                    nodeList.add(new NodeInfo(jArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return nodeList;
        }
    }
}
