/*
 * Sends one uk value in a single object under input_datas, with the input code the constructor
 * sets. UkPageRequest reuses the uk field through its super constructor.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class UkRequest extends BaseRequest {
	/**
	 * The constructor replaces this empty default with its argument.
	 */
	String uk = "";
	public UkRequest(String inputCode, String uk) {
		this.inputCode = inputCode;
		this.uk = uk;
	}
	
	public String getUk(){
		return uk;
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
						stringer.key("uk");
						stringer.value(uk);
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
