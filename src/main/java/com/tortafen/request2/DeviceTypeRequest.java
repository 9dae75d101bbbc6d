/*
 * Builds the JSON request body that pairs a device identifier with a fixed OS type. Both values
 * sit in a one-element input_datas array beside the inherited inputCode.
 */
package com.tortafen.request2;

import com.tortafen.request.BaseRequest;
import com.tortafen.utility.SafeJsonStringer;

import org.json.JSONException;

public class DeviceTypeRequest extends BaseRequest {
    /**
     * Written as OS_Type with the same value, 1, in every request from this class.
     */
    private final int osType = 1;
    String deviceId;

    public DeviceTypeRequest(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toJson() {
        // Stays null if the builder throws, so callers get null instead of a partial string when
        // serialization fails.
        String json = null;
        try {
            SafeJsonStringer jsSBoject = new SafeJsonStringer();
            jsSBoject.object();
            jsSBoject.key("input_code");
            jsSBoject.value(inputCode);

            jsSBoject.key("input_datas");
            jsSBoject.array();
            jsSBoject.object();
            jsSBoject.put("OS_Type", osType);
            jsSBoject.put("did", deviceId);
            jsSBoject.endObject();
            jsSBoject.endArray();
            jsSBoject.endObject();

            json = jsSBoject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
