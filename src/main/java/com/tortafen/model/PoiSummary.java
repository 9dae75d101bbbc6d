/*
 * Holds a place summary read by parseData from the first object of a server reply and passed
 * between components as a Parcelable. Every value, including rating, review count and coordinates,
 * is kept as the raw string from the reply. getRating and getReviewsCountValue convert on demand
 * and fall back to 0. Fields whose hasNonNull check fails stay null, and localKingRegister stays
 * 0.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSummary extends ServerResponse implements Parcelable {
    String poiId, name, mainCategoryName, subCategoryName, rating, reviewsCount,
            tel, address, lat, lon, cpContent, description;

    String poiNo, brdNo, uk;
    int localKingRegister;

    public PoiSummary(JSONObject gson) {
        super(gson);
    }

    /**
     * The subclass fields are read in the order writeToParcel writes them, after whatever
     * super(in) consumes.
     */
    public PoiSummary(Parcel in) {
        super(in);
        poiId = in.readString();
        name = in.readString();
        mainCategoryName = in.readString();
        subCategoryName = in.readString();
        rating = in.readString();
        reviewsCount = in.readString();
        tel = in.readString();
        address = in.readString();
        lat = in.readString();
        lon = in.readString();
        cpContent = in.readString();
        description = in.readString();
        poiNo = in.readString();
        brdNo = in.readString();
        uk = in.readString();
        localKingRegister = in.readInt();
    }

    /**
     * Keys are read in sequence. A JSONException, for example from an empty array or a
     * LocalKingRegister that can't be read as an int, stops parsing and keeps the fields already
     * set. A null array throws NullPointerException, which isn't caught here.
     */
    @Override
    public void parseData(JSONArray output_data) {
        try {
            JSONObject outputData = output_data.getJSONObject(0);

            if (hasNonNull(outputData, "poiid"))
                poiId = outputData.getString("poiid");

            if (hasNonNull(outputData, "name"))
                name = outputData.getString("name");

            if (hasNonNull(outputData, "mcn"))
                mainCategoryName = outputData.getString("mcn");

            if (hasNonNull(outputData, "cn"))
                subCategoryName = outputData.getString("cn");

            if (hasNonNull(outputData, "rating"))
                rating = outputData.getString("rating");

            if (hasNonNull(outputData, "reviews_count"))
                reviewsCount = outputData.getString("reviews_count");

            if (hasNonNull(outputData, "tel"))
                tel = outputData.getString("tel");

            if (hasNonNull(outputData, "address"))
                address = outputData.getString("address");

            if (hasNonNull(outputData, "lat"))
                lat = outputData.getString("lat");

            if (hasNonNull(outputData, "lon"))
                lon = outputData.getString("lon");

            if (hasNonNull(outputData, "cp_content"))
                cpContent = outputData.getString("cp_content");

            if (hasNonNull(outputData, "Description"))
                description = outputData.getString("Description");

            if (hasNonNull(outputData, "poi_no"))
                poiNo = outputData.getString("poi_no");

            if (hasNonNull(outputData, "brd_no"))
                brdNo = outputData.getString("brd_no");

            if (hasNonNull(outputData, "uk"))
                uk = outputData.getString("uk");

            if (hasNonNull(outputData, "LocalKingRegister"))
                localKingRegister = outputData.getInt("LocalKingRegister");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPoiId() {
        return poiId;
    }

    public float getRating() {
        return parseFloatOrZero(rating);
    }

    /**
     * Returns 0 for null, empty or unparseable text, so "4.5" gives 4.5 and "n/a" gives 0.
     */
    public static float parseFloatOrZero(String from) {
        float f = 0;

        if (from != null && from.length() > 0) {
            try {
                f = Float.valueOf(from);
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
                f = 0;
            }
        }
        return f;
    }

    /**
     * A null, empty or non-integer count gives 0, since Integer.valueOf throws
     * NumberFormatException for each of them. "12" gives 12, but "12.0" gives 0.
     */
    public int getReviewsCountValue() {
        int i;
        try {
            i = Integer.valueOf(reviewsCount);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            i = 0;
        }
        return i;
    }

    public String getCpContent() {
        return cpContent;
    }

    @Override
    public String toString() {
        return "Lon:" + lon + ",Lat:" + lat + ",Address:" + address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the fields declared here, in the order PoiSummary(Parcel) reads them after
     * super(in), so both sides must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(poiId);
        dest.writeString(name);
        dest.writeString(mainCategoryName);
        dest.writeString(subCategoryName);
        dest.writeString(rating);
        dest.writeString(reviewsCount);
        dest.writeString(tel);
        dest.writeString(address);
        dest.writeString(lat);
        dest.writeString(lon);
        dest.writeString(cpContent);
        dest.writeString(description);
        dest.writeString(poiNo);
        dest.writeString(brdNo);
        dest.writeString(uk);
        dest.writeInt(localKingRegister);
    }

    public static final Parcelable.Creator<PoiSummary> CREATOR = new Parcelable.Creator<PoiSummary>() {
        public PoiSummary createFromParcel(Parcel in) {
            return new PoiSummary(in);
        }

        public PoiSummary[] newArray(int size) {
            return new PoiSummary[size];
        }
    };

}
