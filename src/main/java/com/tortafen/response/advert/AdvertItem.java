/*
 * Represents one advertisement entry, built either from a JSON object or from explicit values.
 * Start and end times are stored in seconds and returned in milliseconds.
 */
package com.tortafen.response.advert;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertItem {
    private int id;
    private int adType;
    private String name;
    private long startDate;
    private long endDate;

    public AdvertItem(JSONObject item) {
        parseJson(item);
    }

    public AdvertItem(int id, int adType, String name, long startDate, long endDate) {
        this.id = id;
        this.adType = adType;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void parseJson(JSONObject obj) {
        try {
            // adtype, startdate and enddate are required and throw when absent, while id and name
            // default to 0 and "". A throw keeps the fields already set.
            this.adType = obj.getInt("adtype");
            this.id = obj.optInt("id");
            this.name = obj.optString("name");
            this.startDate = obj.getLong("startdate");
            this.endDate = obj.getLong("enddate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public long getEndDateMillis() {
        // Converts seconds to milliseconds, e.g. 60 becomes 60000.
        return endDate * 1000;
    }

    public long getStartDateMillis() {
        return startDate * 1000;
    }
}
