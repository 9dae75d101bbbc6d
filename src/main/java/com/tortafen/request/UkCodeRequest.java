/*
 * Sends a list of codes as one comma-separated ukcode string inside a single input_datas object.
 */
package com.tortafen.request;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

public class UkCodeRequest extends BaseRequest {

	ArrayList<String> ukCodes;

	public UkCodeRequest(String inputCode, ArrayList<String> ukCodes) {
		this.inputCode = inputCode;
		this.ukCodes = ukCodes;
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
			
			String ukCode="";
			
			// Every code gets a trailing comma here, and a null list throws NullPointerException.
			for(String code :ukCodes){

				ukCode = ukCode + code+",";
			}
			// 反轉後移除第一個逗號，即去掉結尾的逗號
			StringBuffer ss = new StringBuffer(ukCode);
			// For example, ["A","B"] builds "A,B,", which reverses to ",B,A", loses its first
			// comma to become "B,A", and reverses back to "A,B". An empty list stays "".
			ukCode = ss.reverse().toString();
			ukCode = ukCode.replaceFirst(",", "");
			ss = new StringBuffer(ukCode);
			ukCode = ss.reverse().toString();
			
			js.object();
			js.key("ukcode").value(ukCode);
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
