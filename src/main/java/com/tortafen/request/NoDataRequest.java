/*
 * Produces the envelope with input_code and an empty input_datas array in one chained JSONStringer
 * call. The result is null only if the stringer throws.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class NoDataRequest extends BaseRequest {

	@Override
	public String toJson() {
		
		String json = null;
		
		try {
			JSONStringer js = new JSONStringer();
			js.object().key("input_code").value(inputCode)
					   .key("input_datas").array().endArray().endObject();
			
			json = js.toString();
			
		}catch(JSONException ex) {
			ex.printStackTrace();
		}
		
		return json;
	}

}
