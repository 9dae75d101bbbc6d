/*
 * Builds a request body whose input_datas array holds one empty object, with input_code from
 * setInputCode, giving {"input_code":"","input_datas":[{}]} by default.
 */
package com.tortafen.ads.api2;

import org.json.JSONStringer;

public class EmptyRecordRequest extends ApiRequest {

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
