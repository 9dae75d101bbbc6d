/*
 * Turns a JSON array string of places into PoiItem objects through the static parsePoiList;
 * parseData does nothing. Every call clears and refills one static list and returns that same
 * list. A list returned earlier therefore changes under its holder on the next call, and
 * concurrent calls share it.
 */
package com.tortafen.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiListParser extends ServerResponse {
    /**
     * Shared across all calls; parsePoiList empties it first, so results never accumulate between
     * calls.
     */
    private static ArrayList<PoiItem> poiResults = new ArrayList<PoiItem>();
    protected PoiListParser(){ super((String)null);}

    public static ArrayList<PoiItem> parsePoiList(String result) {
        if(poiResults != null) poiResults.clear();

        JSONArray jsonArray;
        try {
            // Invalid JSON throws here, and the method returns the emptied list.
            jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                PoiItem item = new PoiItem();
                JSONObject json_data = jsonArray.getJSONObject(i);

                // Server keys land in PoiItem fields under other names: poiid in name, name in
                // district, subbranch in address, address in phone, tel in imagesJson, and so on.
                // Callers reading PoiItem must follow this mapping.
                if (hasNonNull(json_data, "poiid"))
                        item.name = json_data.getString("poiid");

                if(hasNonNull(json_data, "name"))
            	    item.district = json_data.getString("name");
                
                // The location string is read as "lon,lat", so "121.5,25.0" gives lon 121.5 and
                // lat 25.0. Any other number of comma parts leaves both unset. A non-numeric part
                // throws NumberFormatException, which ends the whole loop.
                if (hasNonNull(json_data, "location")) {
                    item.code = json_data.getString("location");
                    String[] latlng = item.code.split(",");
                    if(latlng.length == 2) {
                    	item.lon = Double.valueOf(latlng[0]);
                    	item.lat = Double.valueOf(latlng[1]);
                    }
                }

                if (hasNonNull(json_data, "subbranch"))
                                    item.address = json_data.getString("subbranch");
                
                if (hasNonNull(json_data, "poi_no"))
                    			item.countText = json_data.getString("poi_no");

                if (hasNonNull(json_data, "maincatename"))
                    			item.largeCategory = json_data.getString("maincatename");
                
                if (hasNonNull(json_data, "subcatename"))
                			    item.smallCategory = json_data.getString("subcatename");                
                
                if (hasNonNull(json_data, "address"))
                    			item.phone = json_data.getString("address");
                
                // A bad level only zeroes this item's rating instead of aborting the loop, unlike
                // a bad location.
                if (hasNonNull(json_data, "level")) {
                    try{
                        item.rating = Float.parseFloat(json_data.getString("level"));        
                    }catch(Exception e){
                        item.rating = 0 ;
                        e.printStackTrace();
                    }
                }
                
                if (hasNonNull(json_data, "commentcount"))
    			    item.openHours = json_data.getString("commentcount");
                
                if (hasNonNull(json_data, "uk"))
        			item.remark = json_data.getString("uk");
                
                if (hasNonNull(json_data, "tel"))
                    item.imagesJson = json_data.getString("tel");
                
                if (hasNonNull(json_data, "brd_no"))
                    item.rankText = json_data.getString("brd_no");
                
                
                poiResults.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return poiResults;
    }

    @Override
    public void parseData(JSONArray jsonArray) {
        //do nothing
    }
}
