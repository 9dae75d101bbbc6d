/*
 * Parses a review summary made of four strings from the first object of the server's result array:
 * average cost, coming time, stop hours and a recommendation. It also carries those four values
 * across Android Parcels. isEmpty reports whether any of them came back. writeToParcel and the
 * Parcel constructor move the same four strings in the same order.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewAvgInfoResult extends WebResultAbstract implements Parcelable{

	String mAvgCost;
	String mComingTime;
	String mStopHr;
	String mRecommend;
	
	public ReviewAvgInfoResult(String jsonData) {
		super(jsonData);
	}
	public ReviewAvgInfoResult(JSONObject jsonData) {
		super(jsonData);
	}
	
	public ReviewAvgInfoResult(Parcel in){
		super(in);
		
		mAvgCost = in.readString();
		mComingTime = in.readString();
		mStopHr = in.readString();
		mRecommend = in.readString();
		
	}

	/**
	 * getString throws on a missing key, so parsing stops at that key and the fields after it stay
	 * null; the error is only logged.
	 */
	@Override
	public void parsingData(JSONArray _jsonResult) {	
		try{
			JSONObject jsonResult = _jsonResult.getJSONObject(0);
			
			mAvgCost =jsonResult.getString("avg_cost");
			mComingTime =jsonResult.getString("coming_time");
			mStopHr = jsonResult.getString("stop_hr");
			mRecommend = jsonResult.getString("recommend");
			
			// Avoid unexpected string 
			if(mComingTime != null)
				mComingTime = mComingTime.trim();
	
		}
		catch(JSONException ex){
			ex.printStackTrace();
		}
	}
	
	/** Getters **/
	public String getAvgCost(){
		return mAvgCost;
	}
	
	public String getComingTime(){
		return mComingTime;
	}
	
	public String getStopHr(){
		return mStopHr;
	}
	
	public String getRecommend(){
		return mRecommend;
	}

    public boolean isEmpty() {
        boolean bEmpty = true;
        try {
            // True only when all four fields are null or empty. A single non-empty field, such as
            // avg_cost "200", makes the result false.
            if ((mAvgCost == null || mAvgCost.length() == 0) &&
                    (mComingTime == null || mComingTime.length() == 0) &&
                    (mStopHr == null || mStopHr.length() == 0) &&
                    (mRecommend == null || mRecommend.length() == 0)) {
                bEmpty = true;
            } else {
                bEmpty = false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
		
		return bEmpty;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {		
		// This order must match the reads in the Parcel constructor.
		parcel.writeString(mAvgCost);
		parcel.writeString(mComingTime);
		parcel.writeString(mStopHr);
		parcel.writeString(mRecommend);	
	}
	
	public static final Creator<ReviewAvgInfoResult> CREATOR = new Creator<ReviewAvgInfoResult>(){
		@Override
		public ReviewAvgInfoResult createFromParcel(Parcel in) {
			return new ReviewAvgInfoResult(in);
		}
	
		@Override
		public ReviewAvgInfoResult[] newArray(int size) {
			return new ReviewAvgInfoResult[size];
		}    	
	};	

}
