/*
 * Builds a request body with an empty input_code and one input_datas element holding sourceid "3"
 * and the device id.
 */
package com.tortafen.ads.api2;

import org.json.JSONException;
import org.json.JSONStringer;

public class DeviceIdRequest extends ApiRequest {
	String deviceId;
	
	public DeviceIdRequest(String deviceId){
		this.deviceId = deviceId;
	}
	
	@Override
	public String toJson() {
		String json = "";
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			// Fixed empty, so setInputCode does not change this body.
			jsonStringer.key("input_code").value("");
			
			jsonStringer.key("input_datas");
			jsonStringer.array();
			jsonStringer.object();
			// AppOpRequest and LoginRequest send "1" and "2" under the same key in the same
			// envelope.
			jsonStringer.key("sourceid").value("3");
			jsonStringer.key("did").value(deviceId);
			jsonStringer.endObject();
			jsonStringer.endArray();
			jsonStringer.endObject();
			
			json = jsonStringer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
