/*
 * Turns a list of strings into one {"uk":value} object per entry in input_datas, in list order.
 */
package com.tortafen.request;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONStringer;

public class UkListRequest extends BaseRequest {
	ArrayList<String> ukList;
	
	public UkListRequest(String inputCode, ArrayList<String> list) {
		this.inputCode = inputCode;
		this.ukList = list;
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
					// An empty list sends an empty array. A null list throws NullPointerException,
					// which is not caught because only JSONException is handled.
					Iterator<String> iterator = ukList.iterator();
					while(iterator.hasNext()){
						stringer.object();
						{
							stringer.key("uk");
							stringer.value(iterator.next());
						}
						stringer.endObject();						
					}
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
