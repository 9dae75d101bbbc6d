/*
 * Builds a request whose input_datas array holds one object with the uk code, as in
 * {"input_code":code,"input_datas":[{"uk":ukCode}]}.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class UKInfo extends WebPostImpl{

	
	/**
	 * Read directly by the UKExtraInfo subclass as well as through getUbcode.
	 */
	String mUbcode = "";
	
	public UKInfo(String PASS_CODE, String UK_CODE)
	{
		mPassCode = PASS_CODE;
		mUbcode = UK_CODE;
	}
	
	public String getUbcode()
	{
		return mUbcode;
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
			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			// The result stays null if JSONStringer throws, since the catch only prints.
			result = jsonText.toString();
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
}
