/*
 * Serializes an input code plus one token into the request JSON envelope, mirroring DataRequest
 * with the key token.
 */
package com.tortafen.api.data;

import org.json.JSONException;
import org.json.JSONStringer;

public abstract class TokenRequest extends BaseRequest {
	protected String token;
	
	public TokenRequest(String token){
        super();
    	this.token = token;
    }
	
	@Override
	public String toJsonString(){
		String result = "";

		try {
			JSONStringer jsonStringer = new JSONStringer();
			// inputCode is read at call time, so setInputCode must come first; a JSONException
			// yields an empty string.
			jsonStringer.object()
				.key("input_code").value(inputCode)
				.key("input_datas").array()
					.object()
						.key("token").value(token)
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
