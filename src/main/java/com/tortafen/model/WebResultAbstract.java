/*
 * Base for parsing server replies shaped like {"output_code": int, "output_data": array}. The
 * String and JSONObject constructors call init, then getJSONOutputObject, which stores output_code
 * in mErrorCode and returns output_data; that array goes to the subclass's parsingData. The
 * JSONArray constructor skips init and the header and parses the array directly.
 */
package com.tortafen.model;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebResultAbstract {
	
	public static final String JSON_KEY_OUTPUT_CODE = "output_code";
	public static final String JSON_KEY_OUTPUT_DATA = "output_data";
	
	/**
	 * Stays -2 when no output_code was read, such as when the JSON fails to parse or the JSONArray
	 * constructor is used.
	 */
	protected int mErrorCode = -2;
	
	public WebResultAbstract(int Cnt,ArrayList<ReviewInfoResult.ReviewsDatas> mData) {}
	
	public WebResultAbstract(Parcel in) {}
	
	public WebResultAbstract(String jsonData) {
		JSONArray jsonResult = null;
		// init runs before any subclass field initializers, so an override must not rely on
		// subclass fields being set.
		init();
		try
		{
			jsonResult = getJSONOutputObject(jsonData);
			parsingData(jsonResult);			
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
	}
	
	public WebResultAbstract(JSONObject jsonData) {
		JSONArray jsonResult = null;
		init();
		try
		{
			jsonResult = getJSONOutputObject(jsonData);
			parsingData(jsonResult);		
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}	
	
	public WebResultAbstract(JSONArray JsonArray) throws JSONException{
		parsingData(JsonArray);
		
	}
	
	
	protected void init(){
		
	}
	
	public JSONArray getJSONOutputObject(String jsonData) throws JSONException
	{
		JSONArray jsonResult = null;
		
		if (jsonData == null){			
			// Thrown instead of returning null, so the String constructor's NullPointerException
			// catch skips parsingData.
			throw new NullPointerException("JSON data cant not be null");			
		}
		
		JSONObject jsonTop = new JSONObject(jsonData);
		if (jsonTop != null){
			mErrorCode = jsonTop.getInt(JSON_KEY_OUTPUT_CODE);
			jsonResult = jsonTop.getJSONArray(JSON_KEY_OUTPUT_DATA);
		}		
		return jsonResult;
	}
	
	
	public JSONArray getJSONOutputObject(JSONObject jsonObjData) throws JSONException
	{
		JSONArray jsonResult = null;
		
		// A null object yields a null array, which the JSONObject constructor still passes to
		// parsingData.
		if (jsonObjData != null){			
			mErrorCode = jsonObjData.getInt(JSON_KEY_OUTPUT_CODE);
			jsonResult = jsonObjData.getJSONArray(JSON_KEY_OUTPUT_DATA);
		}
		
		return jsonResult;
	}	
	
	public abstract void parsingData(JSONArray jsonObjData);
	
	/**
	 * Return Status Code (JSON Header)
	 * output_code. eg:{"output_code" : 0, "output_data":Object} ===> Success
	 * */
	public int getResultCode(){
		return mErrorCode;
	}
	
	/**
	 * Returns 0.0f for null, empty or unparsable text; "4.5" gives 4.5f.
	 */
	public static float convertRatingToFloat(String ratingString)
	{
		float ratingValue = 0.0f;
		
     	if (ratingString != null && ratingString.length() > 0)
		{
			try
			{
				ratingValue = Float.valueOf(ratingString);
			}
			
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		
		return ratingValue;    		
	}
	
	
	/**
	 * True only when the key exists and its value is not JSON null; for {"a":null}, key "a" gives
	 * false.
	 */
	public static boolean checkObjNotEmpty(JSONObject obj, String key){
		
    	if (obj.has(key) && !obj.isNull(key))
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
	}

}
