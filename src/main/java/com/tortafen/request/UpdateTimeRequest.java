/*
 * Sends a last-update time in one input_datas object, adding integer lat and lon only when both
 * coordinates are non-zero.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class UpdateTimeRequest extends BaseRequest {

	String updateTime = "";
	int latitude,longitude;
	
	public UpdateTimeRequest(String updateTime,int latitude,int longitude) {
		this.updateTime = updateTime;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	@Override
	public String toJson() {
		
		String json = null;
		
		try {
			JSONStringer js = new JSONStringer();
			js.object();

			js.key("input_code");
			js.value(inputCode);

			js.key("input_datas");
			js.array();

			js.object();
			js.key("updatetime");
			js.value(updateTime);
			
			// If either coordinate is exactly 0, both keys are left out. For example, lat 0 and
			// lon 5 sends updatetime alone.
			if (latitude!=0&&longitude!=0) {
				
				js.key("lat").value(latitude);
				js.key("lon").value(longitude);
			}
			
			js.endObject();

			js.endArray();

			js.endObject();

			json = js.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}

}
