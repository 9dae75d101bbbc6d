/*
 * Extends the single-uk request with paging: besides input_code and uk, getJSONResult writes
 * page_index and page_rows into the one input_datas object.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class UKExtraInfo extends UKInfo{
	
	int mPageIndex;
	int mPageRows;
	
	public UKExtraInfo(String passCode, String ukCode, int pageIndexint, int pageRows)
	{
		super(passCode, ukCode);
		mPageIndex = pageIndexint;
		mPageRows = pageRows;
	}
	
	@Override
	public String getJSONResult()
	{
		String result = null;
		try{
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code");
			jsonText.value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();
			jsonText.key("uk");
			jsonText.value(mUbcode);
			jsonText.key("page_index");
			// Paging values are sent as JSON strings, not numbers: page 2 with 20 rows gives
			// "page_index":"2","page_rows":"20".
			jsonText.value(String.valueOf(mPageIndex));
			jsonText.key("page_rows");
			jsonText.value(String.valueOf(mPageRows));
			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			result = jsonText.toString();
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
}
