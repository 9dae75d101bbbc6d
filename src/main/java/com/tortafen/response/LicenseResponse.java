/*
 * Holds the fields of a license check reply, filled by parseData from the first object of the data
 * array. A missing or null key leaves its field untouched, except status, which falls back to -99.
 */
package com.tortafen.response;

import com.tortafen.model.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseResponse extends ServerResponse {
    String license;
    String voice;
    int status;
    long checktime;
    long nextChecktime;

    public LicenseResponse(String sResponse) {
        super(sResponse);
    }

    @Override
    public void parseData(JSONArray dataArray) {
        try {
            // A null or empty array skips parsing and leaves status at its default 0, so 0 means
            // nothing was parsed while -99 means the object lacked a status.
            if (dataArray != null && dataArray.length() > 0) {
                JSONObject dataObject = dataArray.getJSONObject(0);

                if (!dataObject.isNull("status"))
                    status = dataObject.getInt("status");
                else
                    status = -99;

                if (!dataObject.isNull("license"))
                    license = dataObject.getString("license");

                if (!dataObject.isNull("voice"))
                    voice = dataObject.getString("voice");

                // The times are read as int and widened to long; a failure here stops parsing, so
                // any later field keeps its previous value.
                if (!dataObject.isNull("checktime"))
                    checktime = dataObject.getInt("checktime");

                if (!dataObject.isNull("next_checktime"))
                    nextChecktime = dataObject.getInt("next_checktime");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLicense() {
        return license;
    }

    public String getVoice() {
        return voice;
    }

    public int getStatus() {
        return status;
    }

    public long getChecktime() {
        return checktime;
    }

    public long getNextChecktime() {
        return nextChecktime;
    }
}
