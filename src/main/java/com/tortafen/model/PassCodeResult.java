package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PassCodeResult Parser
 */
public class PassCodeResult extends WebResultAbstract{	
	/**
	 * These fields belong to each PassCodeResult and hold the pass code and message of that
	 * instance.
	 */
	String mPassCode;
	String mMsg;
	
	public PassCodeResult(int errorCode, String passCode){
		super("{\"output_code\":1,\"output_data\":[{\"code\":\"\"}]}");
		// Runs after the super call, so the given errorCode and passCode override whatever the
		// fixed JSON set.
		initWithLocalData(errorCode,passCode);
	}

	public PassCodeResult(String  jsonData){
		super(jsonData);
	}

	public String getPassCode(){
		return mPassCode;
	}
	
	public String getMsg(){
		return mMsg;
	}
	
	public int getErrorCode(){
		return mErrorCode;
	}

	public void initWithLocalData(int errorCode, String passCode){
		mErrorCode = errorCode;
		mPassCode = passCode;
		mMsg = "";
	}

	@Override
	public void parsingData(JSONArray _jsonResult){
		try{
			JSONObject jsonResult = _jsonResult.getJSONObject(0);

			// An absent or null key leaves the field null.
			if(!jsonResult.isNull("code"))
				mPassCode = jsonResult.getString("code");

			if(!jsonResult.isNull("msg"))
				mMsg = jsonResult.getString("msg");			
			
		}
		catch(JSONException ex){
			ex.printStackTrace();
		}

	}
}
