/*
 * Writes the standard envelope with input_code and an empty input_datas array. The result is null
 * only if the stringer throws.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class EmptyDataRequest extends BaseRequest {

	public EmptyDataRequest() {
		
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

			js.endArray();

			js.endObject();

			json = js.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;	
	}

}
