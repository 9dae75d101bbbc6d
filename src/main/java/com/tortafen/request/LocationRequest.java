/*
 * Packages one location point (cpid, latitude and longitude, all kept as strings) into the
 * one-object input_datas array of the standard envelope. input_code is not set by the constructor
 * and must be given through setInputCode.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 定位點上傳資料的request格式
 *
 */
public class LocationRequest extends BaseRequest {
	
	String cpId = "";
	String latitude ="";
	String longitude="";
	
	public LocationRequest(String cpId,String latitude,String longitude) {
		this.cpId = cpId;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toJson() {
		
		// Returned as null when the stringer throws.
		String json = null;
		
		try {
			JSONStringer js = new JSONStringer();
			js.object(); 
			
			js.key("input_code"); js.value(inputCode); 
			
			js.key("input_datas"); js.array();
			js.object(); 
			
			js.key("cpid"); js.value(this.cpId);
			js.key("lat"); js.value(this.latitude);
			js.key("lon"); js.value(this.longitude);
			
			js.endObject(); js.endArray();
			
			js.endObject(); 
			
			json = js.toString();
			
		}catch(JSONException ex) {
			ex.printStackTrace();
		}
		
		return json;
	}
	
	

}
