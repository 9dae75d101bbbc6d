/*
 * Serializes the two kinds of pass-code request as JSON text. Each is an object with an empty
 * input_code and an input_datas array holding one field object. getPassRequest is what
 * WebAgent.PassCode posts to GetPass.
 */
package com.tortafen.web;

import org.json.JSONException;
import org.json.JSONStringer;

public class JSONPasrser {
	
	/**
	 * Values sent as the sourceid field, written as text, so SOURCE_ID_DEMO goes out as "3".
	 */
	public static final int SOURCE_ID_FACEBOOK = 1;
	public static final int SOURCE_ID_PHONE = 2;
	public static final int SOURCE_ID_DEMO = 3;
	
	public static String getPassRequest(String OPENID, String DID,int TYPE) {		
		String jsonResult = null;
		
		try {			
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code");
			jsonText.value("");
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();
			// opid is left out entirely when OPENID is null, as on the device-id path in WebAgent;
			// a JSONException is printed and null is returned.
			if (OPENID != null) {
				jsonText.key("opid");
				jsonText.value(OPENID);
			}
			jsonText.key("did");
			jsonText.value(DID);
			jsonText.key("sourceid");
			jsonText.value(String.valueOf(TYPE));
			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			jsonResult = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonResult;
	}
	
	public static String getPassRequestByPhone(String ACCOUNT,String PW,String DID,int TYPE) {		
		String jsonResult = null;
		
		try {			
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code");
			jsonText.value("");
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();
			// did is omitted when DID is null, while account and password are always written.
			if (DID != null) {
				jsonText.key("did");
				jsonText.value(DID);
			}
			jsonText.key("account");
			jsonText.value(ACCOUNT);
			jsonText.key("password");
			jsonText.value(PW);				
			jsonText.key("sourceid");
			jsonText.value(String.valueOf(TYPE));
			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			jsonResult = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonResult;
	}
	
}
