/*
 * Wraps a single serial number as {"str_SN":...} inside input_datas, beside the inherited input
 * code. A JSON error leaves toJson returning null.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class SerialNumberRequest extends BaseRequest {
	/**
	 * The constructor replaces this empty default with its argument.
	 */
	String serialNumber = "";
	
	public SerialNumberRequest(String serialNumber) {
		this.serialNumber = serialNumber;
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
						stringer.key("str_SN");
						stringer.value(serialNumber);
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
