/*
 * Adds paging to the single-uk request: the uk kept by UkRequest goes out with page_index and
 * page_rows in one object.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class UkPageRequest extends UkRequest {
	int pageIndex;
	int pageRows;
	
	public UkPageRequest(String inputCode, String uk, int pageIndex, int pageRows) {
		super(inputCode, uk);
		this.pageIndex = pageIndex;
		this.pageRows = pageRows;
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
						stringer.key("uk");
						stringer.value(uk);
						stringer.key("page_index");
						// Page numbers are sent as JSON strings, so pageIndex 2 and pageRows 20
						// become "page_index":"2" and "page_rows":"20".
						stringer.value(String.valueOf(pageIndex));
						stringer.key("page_rows");
						stringer.value(String.valueOf(pageRows));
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
