/*
 * Parses a list of camera entries from the data array. Each element becomes an inner Camera that
 * reads its fields by key, with defaults for missing keys.
 */
package com.tortafen.response.road;

import com.tortafen.model.ServerResponse;
import com.tortafen.utility.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraResponse extends ServerResponse {
    ArrayList<Camera> cameras;

    public CameraResponse(String sResponse) {
        super(sResponse);
    }

    @Override
    public void parseData(JSONArray dataArray) {
        // Each call replaces any earlier list; elements that are not objects are skipped after the
        // error is printed.
        cameras = new ArrayList<Camera>();
        int size = dataArray.length();

        for (int i = 0; i < size; i++) {
            try {
                cameras.add(new Camera(dataArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<Camera> getCameras() {
        return cameras;
    }

    /**
     * An inner, non-static class, so creating one needs an enclosing CameraResponse instance.
     */
    public class Camera {
        int id;
        String name;
        float lat;
        float lon;
        String url;
        String image;
        String type;
        String recordTime;

        public Camera(JSONObject cameraJson) {
            // Every key is optional: missing ints become 0 and missing strings become "".
            // Coordinates are taken in text form and passed through AppUtils.parseFloatOrZero.
            id = cameraJson.optInt("Camera_ID");
            name = cameraJson.optString("Camera_Name");
            lat = AppUtils.parseFloatOrZero(cameraJson.optString("Lat"));
            lon = AppUtils.parseFloatOrZero(cameraJson.optString("Lon"));
            url = cameraJson.optString("DC_Url");
            image = cameraJson.optString("DC_Image");
            type = cameraJson.optString("DC_Type");
            recordTime = cameraJson.optString("DC_RecordTime");
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
