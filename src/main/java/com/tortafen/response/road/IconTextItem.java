package com.tortafen.response.road;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A road of the KMPT road list, shown as an icon and its name: name, road code ("N1", "F3", ...)
 * and the id of its route list (the road id).
 */
public class IconTextItem implements Parcelable {
    String name;
    String roadCode;
    int routeListId;

    public IconTextItem(String name, String roadCode, int routeListId) {
        this.name = name;
        this.roadCode = roadCode;
        this.routeListId = routeListId;
    }

    /**
     * road_Id is required; road_Name and road_Num default to "".
     */
    public IconTextItem(JSONObject jsonObject) throws JSONException {
        this(jsonObject.optString("road_Name"), jsonObject.optString("road_Num"), jsonObject.getInt("road_Id"));
    }

    public IconTextItem(Parcel parcel) {
        this(parcel.readString(), parcel.readString(), parcel.readInt());
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getRoadCode() {
        return roadCode;
    }

    public int getRouteListId() {
        return routeListId;
    }

    public int getListId() {
        return routeListId;
    }

    public int getIndex() {
        return routeListId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(roadCode);
        parcel.writeInt(routeListId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<IconTextItem> CREATOR = new Parcelable.Creator<IconTextItem>() {
        @Override
        public IconTextItem createFromParcel(Parcel in) {
            return new IconTextItem(in);
        }

        @Override
        public IconTextItem[] newArray(int size) {
            return new IconTextItem[size];
        }
    };

    public static class RoadItemParser {
        /**
         * Entries that are not objects or lack road_Id are skipped.
         */
        public static ArrayList<IconTextItem> parseItems(JSONArray roadArray) {
            ArrayList<IconTextItem> items = new ArrayList<IconTextItem>();
            for (int i = 0; i < roadArray.length(); i++) {
                try {
                    items.add(new IconTextItem(roadArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return items;
        }
    }
}
