/*
 * Turns each object in the data array into an AdvertItem and collects them into a list in array
 * order.
 */
package com.tortafen.response.advert;

import com.tortafen.model.ServerResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertResponse extends ServerResponse {
    private ArrayList<AdvertItem> items;

    public AdvertResponse(String sResponse) {
        super(sResponse);
    }

    @Override
    public void parseData(JSONArray dataArray) {
        // With a null or empty array, items stays null, so getItems can return null.
        if (dataArray == null || dataArray.length() == 0) return;

        items = new ArrayList<AdvertItem>();

        for (int i = 0; i < dataArray.length(); i++) {
            try {
                // An element that is not an object is skipped and the loop continues.
                JSONObject dataObject = dataArray.getJSONObject(i);
                items.add(new AdvertItem(dataObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<AdvertItem> getItems() {
        return items;
    }
}
