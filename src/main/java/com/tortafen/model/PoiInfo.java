/*
 * Holds a place record. The no-argument constructor fills defaults, the JSON constructor copies
 * each present key into its field, and toJson writes every field back under the same short keys.
 * lat and lon are integers handed to GeoPoint.fromMicroDegrees, and getAddress() falls back to a
 * lookup from those coordinates when no address text is stored.
 */
package com.tortafen.model;

import com.tortafen.navi.PoiSearch;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PoiInfo {

    public String poiName; // (string)
    public String poiId; // (string)
    public String mcnCode; // (string)
    public int order; // (int)
    public String address; // (string)
    public String cityName; // (string)
    public String tel; // (string)
    public int reviewsCount; // (int, default 0)
    public int dayIndex; // (int, default 1)
    public float rating; // (float, default 0)
    public int lon; // (int, default 0)
    public int lat; // (int, default 0)
    public int localKingRegister; // (int, default 0)
    public String ukCode; // (string)
    public String memo; // (string)
    public String intro; // (string)
    public String poiImage; // (string)

    public int cpType; // (int, default 0)


    public PoiInfo() {
        initDefaults();
    }

    /**
     * Does not call initDefaults(), so absent or null keys keep Java defaults. For example,
     * {"poiid":"A1","day":2} gives poiId "A1" and dayIndex 2, while poiName stays null and order
     * stays 0 instead of 1.
     */
    public PoiInfo(JSONObject jsonObject) {
        // Keys are read top to bottom inside one try, so a value of the wrong type stops parsing
        // there and every later field keeps its default.
        try {

            if(!jsonObject.isNull("poiid")) {
                poiId = jsonObject.getString("poiid");
            }
            if(!jsonObject.isNull("poiname")) {
                poiName = jsonObject.getString("poiname");
            }
            if(!jsonObject.isNull("mcn")) {
                mcnCode = jsonObject.getString("mcn");
            }
            if(!jsonObject.isNull("order")) {
                order = jsonObject.getInt("order");
            }
            if(!jsonObject.isNull("address")) {
                address = jsonObject.getString("address");
            }
            if(!jsonObject.isNull("cn")) {
                cityName = jsonObject.getString("cn");
            }
            if(!jsonObject.isNull("tel")) {
                tel = jsonObject.getString("tel");
            }
            if(!jsonObject.isNull("reviews_count")) {
                reviewsCount = jsonObject.getInt("reviews_count");
            }
            if(!jsonObject.isNull("day")) {
                dayIndex = jsonObject.getInt("day");
            }
            if(!jsonObject.isNull("rating")) {
                // The double is narrowed to float to fit the field, and toJson writes that float
                // back.
                rating = (float) jsonObject.getDouble("rating");
            }
            if(!jsonObject.isNull("lon")) {
                lon = (jsonObject.getInt("lon"));
            }
            if(!jsonObject.isNull("lat")) {
                lat = (jsonObject.getInt("lat"));
            }
            // Unlike the other keys, this one is capitalized; toJson writes it the same way, and
            // lookups are case-sensitive.
            if(!jsonObject.isNull("LocalKingRegister")) {
                localKingRegister = (jsonObject.getInt("LocalKingRegister"));
            }
            if(!jsonObject.isNull("uk")) {
                ukCode = jsonObject.getString("uk");
            }
            if(!jsonObject.isNull("memo")) {
                memo = jsonObject.getString("memo");
            }
            if(!jsonObject.isNull("intro")) {
                intro = jsonObject.getString("intro");
            }
            if(!jsonObject.isNull("poiimage")) {
                poiImage = jsonObject.getString("poiimage");
            }
            if(!jsonObject.isNull("cptype")) {
                cpType = (jsonObject.getInt("cptype"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Initialize default state when empty
    void initDefaults() {
        poiId = ""; // (string)
        poiName = ""; // (string)
        mcnCode = "";
        // order and dayIndex start at 1 here, while the other numeric fields start at 0.
        order = 1;
        address = "";
        cityName = "";
        tel = "";
        reviewsCount = 0; // (int, default 0)
        dayIndex = 1;
        rating = 0; // (float, default 0)
        lon = 0;
        lat = 0;
        localKingRegister = 0;
        ukCode = ""; // (string)
        memo = ""; // (string)
        poiImage = ""; // (string)
        cpType = 0;
    }

    public GeoPoint toLatLon() {
        // lat is passed before lon.
        return GeoPoint.fromMicroDegrees(lat, lon);
    }

    public String toJson() {

        // Keys match those read by the JSON constructor, so that constructor can read this output
        // back; a JSONException is only printed.
        JSONStringer stringer = new JSONStringer();
        try {
            stringer.object();

            stringer.key("poiid").value(poiId);
            stringer.key("poiname").value(poiName);
            stringer.key("mcn").value(mcnCode);
            stringer.key("order").value(order);
            stringer.key("address").value(address);
            stringer.key("cn").value(cityName);
            stringer.key("tel").value(tel);
            stringer.key("reviews_count").value(reviewsCount);
            stringer.key("day").value(dayIndex);
            stringer.key("rating").value(rating);
            stringer.key("lon").value(lon);
            stringer.key("lat").value(lat);
            stringer.key("LocalKingRegister").value(localKingRegister);
            stringer.key("uk").value(ukCode);
            stringer.key("memo").value(memo);
            stringer.key("intro").value(intro);
            stringer.key("poiimage").value(poiImage);
            stringer.key("cptype").value(cpType);

            stringer.endObject();

        } catch (JSONException e) {
            e.printStackTrace();
        }



        return stringer.toString();
    }

    public String getAddress() {
        // Example: with an address of "" or null, the text comes from PoiSearch.AddressFormatter
        // for toLatLon(); any non-empty stored address is returned as it is.
        return (address != null && address.isEmpty() == false)
                ? address
                : PoiSearch.AddressFormatter.getAddressForLocation(toLatLon());
    }
}
