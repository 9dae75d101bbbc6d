/*
 * Pairs the navigation serial, voice serial and hardware id in one input_datas object. Like
 * SerialRequest, it catches any Exception and returns "" on failure rather than null.
 */
package com.tortafen.request;

import org.json.JSONStringer;

public class VoiceDeviceRequest extends BaseRequest {
	
	String navikingSn;
	String voiceSn;
	String hardwareId;
	
	public VoiceDeviceRequest(String navikingSn, String voiceSn, String hardwareId) {
		this.navikingSn = navikingSn;
		this.voiceSn = voiceSn;
		this.hardwareId = hardwareId;
	}

	@Override
	public String toJson() {
		
		// A caught exception leaves this empty string as the result.
		String json = "";
		
		try {
			JSONStringer js = new JSONStringer();
			
			js.object().key("input_code").value(inputCode);
				
			js.key("input_datas").array();
			
			js.object();
			js.key("NavikingSN").value(navikingSn);
			js.key("VoiceSN").value(voiceSn);
			js.key("HardwareID").value(hardwareId);
			js.endObject();
			
			js.endArray().endObject();
			
			json = js.toString();
			
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return json;
	}

}
