/*
 * Builds a request body that sends a serial number and a device identifier together as str_SN and
 * did. They sit inside a one-element input_datas array, after the inherited inputCode.
 */
package com.tortafen.request2;

import com.tortafen.request.BaseRequest;
import com.tortafen.utility.SafeJsonStringer;

import org.json.JSONException;

public class SerialDeviceRequest extends BaseRequest {
    String serialNumber;
    String deviceId;

    public SerialDeviceRequest(String serialNumber, String deviceId) {
        this.serialNumber = serialNumber;
        this.deviceId = deviceId;
    }

    @Override
    public String toJson() {
        // Left null on a JSONException, so a failed build returns null.
        String json = null;
        try {
            SafeJsonStringer jsSBoject = new SafeJsonStringer();
            jsSBoject.object();
            jsSBoject.key("input_code");
            jsSBoject.value(inputCode);

            // The calls must stay balanced: the array and object opened here are closed in reverse
            // order before the outer endObject.
            jsSBoject.key("input_datas");
            jsSBoject.array();
            jsSBoject.object();
            jsSBoject.put("str_SN", serialNumber);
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
