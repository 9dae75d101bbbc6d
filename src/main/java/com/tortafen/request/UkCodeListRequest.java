/*
 * Sends a list of codes as one comma-joined string under ukcode, in a single object, instead of
 * one object per code as UkListRequest does.
 */
package com.tortafen.request;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONStringer;

public class UkCodeListRequest extends BaseRequest {
	ArrayList<String> ukCodes;
	
	public UkCodeListRequest(String inputCode, ArrayList<String> ukCodes) {
		this.inputCode = inputCode;
		this.ukCodes = ukCodes;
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
					String ukCodeList = "";
					
					// ukCodes must not be null. An empty list sends ukcode as an empty string.
					Iterator<String> iterator = ukCodes.iterator();
					while(iterator.hasNext()){
						ukCodeList += iterator.next() + ",";						
					}
					
					// drop the trailing comma
					StringBuffer stringBuffer = new StringBuffer(ukCodeList);
					// Reversing puts the trailing comma first, so replaceFirst removes it and not
					// an inner one. ["A","B"] gives "A,B,", reversed ",B,A", stripped "B,A",
					// reversed back "A,B".
					ukCodeList = stringBuffer.reverse().toString();
					ukCodeList = ukCodeList.replaceFirst(",", "");
					stringBuffer = new StringBuffer(ukCodeList);
					ukCodeList = stringBuffer.reverse().toString();
					
					stringer.object();
					{
						stringer.key("ukcode");
						stringer.value(ukCodeList);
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
