/*
 * Serializes an input code plus one data string into the request JSON envelope.
 */
package com.tortafen.api.data;

import org.json.JSONException;
import org.json.JSONStringer;

public abstract class DataRequest extends BaseRequest {
	String data;
	
	public DataRequest(String data){
        super();
    	this.data = data;
    }
	
	@Override
	public String toJsonString(){
		String result = "";

		try {
			JSONStringer jsonStringer = new JSONStringer();
			// For example, inputCode "A1" and data "x" give
			// {"input_code":"A1","input_datas":[{"data":"x"}]}; a JSONException yields the empty
			// string.
			jsonStringer.object()
				.key("input_code").value(inputCode)
				.key("input_datas").array()
					.object()
						.key("data").value(data)
					.endObject()
				.endArray()
			.endObject();
		
			result = jsonStringer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
