/*
 * Builds the JSON body for an app operation: one input_datas element with a fixed sourceid of "1"
 * and the op, app and device ids.
 */
package com.tortafen.ads.api2;

import org.json.JSONException;
import org.json.JSONStringer;

public class AppOpRequest extends ApiRequest {
	String opId,appId,deviceId;

	public AppOpRequest(String opId,String appId,String deviceId) {
		this.opId = opId;
		this.appId = appId;
		this.deviceId = deviceId;
	}

	@Override
	public String toJson() {
		String json = "";
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			// Always sent empty here, so setInputCode has no effect on this request.
			jsonStringer.key("input_code").value("");
			
			jsonStringer.key("input_datas");
			jsonStringer.array();
			jsonStringer.object();
			jsonStringer.key("sourceid").value("1");
			jsonStringer.key("opid").value(opId);
			jsonStringer.key("appid").value(appId);
			jsonStringer.key("did").value(deviceId);
			jsonStringer.endObject();
			jsonStringer.endArray();
			jsonStringer.endObject();
			
			json = jsonStringer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty string comes back if any JSONStringer step throws.
		return json;
	}
	
	

}
