/*
 * Holds a web result whose data array is turned by parsingData into a list of StatusItem records,
 * read back through getList. Success is judged solely from the inherited result code.
 */
package com.tortafen.model.reservation;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tortafen.model.WebResultAbstract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class GetReservationStatus extends WebResultAbstract {

    ArrayList<StatusItem> mInfoList;

    public class StatusItem {
        @Expose
        @SerializedName("displayText")
        public String displayText;
        @Expose
        @SerializedName("color")
        public String color;
        @Expose
        @SerializedName("shortDisplayText")
        public String shortDisplayText;
        @Expose
        @SerializedName("congestionLevel")
        public int congestionLevel;
        @Expose
        @SerializedName("roadId")
        public int roadId;
    }

    public GetReservationStatus(String msg) {
        super(msg);
    }

    public boolean isSuccess() {
        // A result code of exactly 1 counts as success; any other value is failure.
        return getResultCode() == 1;
    }

    public ArrayList<StatusItem> getList() {
        return mInfoList;
    }

    @Override
    public void parsingData(JSONArray data) {
        // The list is replaced on every call, so null or empty input leaves an empty list rather
        // than null. Before parsingData runs, getList returns null.
        mInfoList = new ArrayList<>();

        if (data == null || data.length() == 0) {
            return;
        }

        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject jsonObject = data.getJSONObject(i);
                StatusItem item = new StatusItem();
                // getString and getInt throw JSONException when a key is missing, so that entry is
                // skipped by the catch below while the rest of the array is still parsed.
                item.displayText = jsonObject.getString("displayText");
                item.color = jsonObject.getString("color");
                item.shortDisplayText = jsonObject.getString("shortDisplayText");
                item.congestionLevel = jsonObject.getInt("congestionLevel");
                // roadId is optional: optInt yields 0 when the key is absent or not numeric.
                item.roadId = jsonObject.optInt("roadId");
                mInfoList.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
