/*
 * Builds a request that carries one object with NFC_ID, Checksum and HardwareKey values, in that
 * key order, beside the caller's input code. On a JSON error toJson returns null.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class NfcRegisterRequest extends BaseRequest {
	/**
	 * The constructor replaces these defaults with its arguments, so a null passed in is written
	 * as a JSON null.
	 */
	String nfcId = "";
	String checksum = null;
	String hardwareKey = null;
	
	public NfcRegisterRequest(String inputCode, String nfcId, String checksum, 
			String hardwareKey) {
		this.inputCode = inputCode;
		this.nfcId = nfcId;
		this.checksum = checksum;
		this.hardwareKey = hardwareKey;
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
						stringer.key("NFC_ID");
						stringer.value(nfcId);
						stringer.key("Checksum");
						stringer.value(checksum);
						stringer.key("HardwareKey");
						stringer.value(hardwareKey);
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
