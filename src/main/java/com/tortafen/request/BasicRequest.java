/*
 * Builds the request body that carries only the inherited input code, plus an input_datas array
 * holding one empty object, serialized with JSONStringer.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 僅包含input_code之Request
 */
public class BasicRequest extends BaseRequest {

	public BasicRequest(String inputCode) {
		this.inputCode = inputCode;
	}

	@Override
	public String toJson() {
		// This stays null if the stringer throws, so callers can get null back.
		String json = null;

		try {
			JSONStringer js = new JSONStringer();
			js.object();

			js.key("input_code");
			js.value(inputCode);

			js.key("input_datas");
			js.array();
			js.object();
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
