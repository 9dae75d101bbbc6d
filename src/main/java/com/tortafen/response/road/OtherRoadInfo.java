/*
 * Holds the linked road named inside a node: section, road number, numeric id and name. All four
 * are required keys, read in that order.
 */
package com.tortafen.response.road;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherRoadInfo {

    String sectionId;
    String roadNum;
    int roadId;
    String roadName;

    public String getSectionId() {
        return sectionId;
    }

    public String getRoadNum() {
        return roadNum;
    }

    public String getRoadName() {
        return roadName;
    }

    public OtherRoadInfo(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    private void parseJson(JSONObject jsonObject) {
        // A null object leaves every field unset.
        if (jsonObject == null)
            return;
        try {
            // If a key is missing, parsing stops there, so later string fields stay null and
            // roadId stays 0.
            sectionId = jsonObject.getString("SectionID");
            roadNum = jsonObject.getString("RoadNum");
            roadId = jsonObject.getInt("Roadid");
            roadName = jsonObject.getString("RoadName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getRoadId() {
        return roadId;
    }
}
