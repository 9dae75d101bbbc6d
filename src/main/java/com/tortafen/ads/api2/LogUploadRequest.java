/*
 * Builds the JSON body that uploads a batch of ad view logs: one input_datas element with the app
 * id, device id, device name, version and screen, plus a logs array with one object per
 * AdLogEntry.
 */
package com.tortafen.ads.api2;

import java.util.ArrayList;

import org.json.JSONStringer;

public class LogUploadRequest extends ApiRequest {
	
	String appId;
	String deviceId;
	String deviceName;
	String version;
	String screen;
	
	/**
	 * Must not be null: the loop in toJson would throw, and the catch would turn the result into
	 * an empty string.
	 */
	ArrayList<AdLogEntry> adLogs;
	
	public LogUploadRequest(String appId,String deviceId,String deviceName,String version,String screen,ArrayList<AdLogEntry> adLogs){
		this.appId = appId;
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.version = version;
		this.screen = screen;
		this.adLogs = adLogs;
	}
	
	@Override
	public String toJson() {
		String json = "";
		try {

			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("input_code").value(inputCode);
			
			jsonStringer.key("input_datas");
			jsonStringer.array();
			jsonStringer.object();
			jsonStringer.key("appid").value(appId);
			jsonStringer.key("deviceid").value(deviceId);
			jsonStringer.key("devicename").value(deviceName);
			jsonStringer.key("version").value(version);
			jsonStringer.key("screen").value(screen);
			jsonStringer.key("logs");
			jsonStringer.array();
			
			for(AdLogEntry entry : adLogs){
				jsonStringer.object(); 
				// These keys match AdLogEntry's serialized names, so each log has the same shape
				// Gson would give an entry.
				jsonStringer.key("adid").value(entry.getAdId());
				jsonStringer.key("lat").value(entry.getLatitude());
				jsonStringer.key("lon").value(entry.getLongitude());
				jsonStringer.key("viewtime").value(entry.getViewTime());
				jsonStringer.endObject();
			}

			// Closes logs, then the input_datas element, the input_datas array and the root, in
			// that order; with two entries the body ends in "logs":[{...},{...}]}]}, and any
			// unbalanced close makes JSONStringer throw.
			jsonStringer.endArray();
			jsonStringer.endObject();
			jsonStringer.endArray();
			jsonStringer.endObject();

			json = jsonStringer.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

}
