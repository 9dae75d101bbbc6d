/*
 * Serializes the inherited inputCode with an empty input_datas array, giving
 * {"input_code":"X","input_datas":[]}. A JSON error makes toJson return null.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class EmptyRequest extends BaseRequest {
	@Override
	public String toJson() {
		String json = null;
		
		try {
			JSONStringer stringer = new JSONStringer();
			stringer
				.object()
					.key("input_code").value(inputCode)
					.key("input_datas")
						.array()
						.endArray()
					.endObject();
			
			json = stringer.toString();
			
		} catch(JSONException ex) {
			ex.printStackTrace();
		}

		return json;
	}
}
