/*
 * Holds one user's profile fields, taken from the first object of a JSON result array, together
 * with that object's JSON text. parsingData fills the fields and the getters return them; only the
 * score can be changed afterwards, through setScore.
 */
package com.tortafen.model;

import android.util.Log;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LKUserDataResult extends WebResultAbstract {

	String mUserName;
	String mUserimage;
	String mBirthday;
	String mSex;
	String mEmail;
	int mScore;
	String mOutputData;
	private final String TAG = "LKUserDataResult";

	
	public LKUserDataResult(String jsonData) {
		super(jsonData);
				
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	public String getResultString() {
		return mOutputData;
	}
	
	public String getUserName() {
		return mUserName;
	}
	
	public String getUserimage() {
		return mUserimage;
	}
	
	public String getBirthday() {
		return mBirthday;
	}
	
	public String getEmail() {
		return mEmail;
	}
	
	public String getSex() {
		return mSex;
	}
	
	public int getScore() {
		return mScore;
	}
	
	public void setScore(int score) {
		mScore = score;
	}
	
	@Override
	public void parsingData(JSONArray _jsonResult) {
		// An empty array is only logged here. getJSONObject(0) then throws, the catch prints it,
		// and every field keeps its default: null for the strings and 0 for the score.
		if (_jsonResult.length() == 0 && DebugHelper.checkOpen())
			Log.i(TAG, "_jsonResult == null");
		
		try {
			JSONObject jsonResult = _jsonResult.getJSONObject(0);
			mOutputData = jsonResult.toString();
			
			// isNull is true for a missing key as well as a JSON null, so such a field keeps its
			// previous value. If a getter throws, the catch skips every later key. "score" is read
			// last, so a non-numeric score still leaves the five strings read before it.
			if (!jsonResult.isNull("username")) {
				mUserName = jsonResult.getString("username");
			}
			if (!jsonResult.isNull("userimage")) {
				mUserimage = jsonResult.getString("userimage");
			}
			if (!jsonResult.isNull("birthday")) {
				mBirthday = jsonResult.getString("birthday");
			}
			if (!jsonResult.isNull("sex")) {
				mSex = jsonResult.getString("sex");
			}
			if (!jsonResult.isNull("email")) {
				mEmail = jsonResult.getString("email");
			}
			if (!jsonResult.isNull("score")) {
				mScore = jsonResult.getInt("score");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
