/*
 * Builds a request whose input_datas array holds one object that pairs a string payload under
 * str_Array with a device id under did. arrayData is written as a quoted JSON string, not parsed
 * into an array.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class DeviceArrayRequest extends BaseRequest {
	String arrayData;
	String did;
	
	public DeviceArrayRequest(String arrayData, String did) {
		this.arrayData = arrayData;
		this.did = did;
	}
	
	@Override
	public String toJson() {
		String json = null;
		try {
			JSONStringer stringer = new JSONStringer();
			stringer.object();
			{
				stringer.key("input_code");
				stringer.value(inputCode);
				
				stringer.key("input_datas");
				stringer.array();
				{
					stringer.object();
					{
						stringer.key("str_Array");
						stringer.value(arrayData);
						stringer.key("did");
						stringer.value(did);
					}
					stringer.endObject();
				}
				stringer.endArray();
			}
			stringer.endObject();
			
			json = stringer.toString();
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
		return json;
	}
}
