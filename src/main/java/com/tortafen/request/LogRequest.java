/*
 * Builds a log upload request with one entry that holds an operation name, its argument parsed
 * from JSON text, and a timestamp taken at construction.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Log 上傳的request格式
 * 
 */
public class LogRequest extends BaseRequest {

	String op;
	String argJson;
	long logTime; 

	public LogRequest(String op, String argJson) {
		this.op = op;
		this.argJson = argJson;
		// Seconds since the epoch, fixed when the request is created rather than when it is
		// serialized. For example, 1700000123456 ms becomes 1700000123.
		this.logTime = System.currentTimeMillis()/1000;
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
			writeLog(js);
			js.endArray();

			js.endObject();

			json = js.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public void writeLog(JSONStringer js) {
		try {
			
			// Parsing comes before js.object(), so malformed argJson throws here and no entry is
			// written, leaving input_datas empty. A valid arg is nested as an object, not a
			// string.
			JSONObject arg = new JSONObject(argJson);
			
			js.object();
			js.key("op").value(op);
			js.key("arg").value(arg);
			js.key("logtime").value(logTime);
			
			js.endObject();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}

}
