/*
 * Sends a serial number and a device id as str_SN and did in a single input_datas object. It
 * starts from an empty string and catches any Exception, so a failure returns "" rather than null.
 */
package com.tortafen.request;

import org.json.JSONStringer;

public class SerialRequest extends BaseRequest {

	String serialNumber;
	String deviceId;
	
	public SerialRequest(String serialNumber, String deviceId) {
		this.serialNumber = serialNumber;
		this.deviceId = deviceId;
	}

	@Override
	public String toJson() {
		
		// Unlike the null used by most requests here, a failure leaves this empty string as the
		// result.
		String json = "";
		
		try {
			JSONStringer js = new JSONStringer();
			
			js.object().key("input_code").value(inputCode);
				
			js.key("input_datas").array();
			
			js.object();
			js.key("str_SN").value(serialNumber);
			js.key("did").value(deviceId);
			js.endObject();
			
			js.endArray().endObject();
			
			json = js.toString();
			
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return json;
	}

}
