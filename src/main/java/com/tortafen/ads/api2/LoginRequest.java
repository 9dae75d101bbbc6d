/*
 * Builds the login request body: one input_datas element with sourceid "2", the account, password
 * and device id, and input_code taken from setInputCode.
 */
package com.tortafen.ads.api2;

import org.json.JSONException;
import org.json.JSONStringer;

public class LoginRequest extends ApiRequest {
	String account,password,deviceId;

	public LoginRequest(String account,String password,String deviceId){
		this.account = account;
		this.password = password;
		this.deviceId = deviceId;
	}

	@Override
	public String toJson() {
		String json = "";
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			// Unlike AppOpRequest and DeviceIdRequest, this body carries the caller's input code
			// rather than a fixed empty string.
			jsonStringer.key("input_code").value(inputCode);
			
			jsonStringer.key("input_datas");
			jsonStringer.array();
			jsonStringer.object();
			jsonStringer.key("sourceid").value("2");
			jsonStringer.key("account").value(account);
			jsonStringer.key("password").value(password);
			jsonStringer.key("did").value(deviceId);
			jsonStringer.endObject();
			jsonStringer.endArray();
			jsonStringer.endObject();
			
			json = jsonStringer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty string comes back if any JSONStringer step throws JSONException.
		return json;
	}
}
