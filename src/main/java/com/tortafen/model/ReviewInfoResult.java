/*
 * Parses a page of user reviews. The first object of the server's result array supplies a max
 * count and a reviews_datas array. Each element of that array becomes a ReviewsDatas holding name,
 * photo, four ratings, time and content, all as strings. ReviewsDatas can cross Android Parcels,
 * and the outer result hands out its list through getReviewsList. A third constructor builds a
 * result from a count and list already in hand.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewInfoResult extends WebResultAbstract{
	
	int mMax;
	ArrayList<ReviewsDatas> mReviewDataList;
	
	public static class ReviewsDatas implements Parcelable{
		String mName;
		String mUserPhotoUrl;
		String mRating1;
		String mRating2;
		String mRating3;
		String mRating4;
		String mTime; //留言時間
		String mContent; //留言內容
		
		
		/**
		 * Fills only name, content and time, using fixed demo text; photo and the four ratings
		 * stay null.
		 */
		public ReviewsDatas(){
			mName ="DemoName";
			mContent = "DemoContent";
			mTime = "2013-12-23";
		}
		
		/**
		 * Reads the keys in order and stops at the first one that is missing, logging the error,
		 * so the fields after it stay null.
		 */
		public ReviewsDatas(JSONObject jsonObj){
			try{
				
					mName = jsonObj.getString("name");
					mUserPhotoUrl = jsonObj.getString("photo");
					mRating1 =  jsonObj.getString("rating1");
					mRating2 =  jsonObj.getString("rating2");
					mRating3 =  jsonObj.getString("rating3");
					mRating4 =  jsonObj.getString("rating4");
					mTime =  jsonObj.getString("time");
					mContent = jsonObj.getString("content");
				
			}
			catch(JSONException ex){
				ex.printStackTrace();
			}
			
		}
		
		public ReviewsDatas(Parcel in){
			mName = in.readString();
			mUserPhotoUrl = in.readString();
			mRating1 = in.readString();
			mRating2 = in.readString();
			mRating3 = in.readString();
			mRating4 = in.readString();
			mTime = in.readString();
			mContent = in.readString();			
		}
		
		public String getName(){
			return mName;
		}
		
		public String getUserPhotoUrl(){
			return mUserPhotoUrl;
		}
		
		public float getRating1() {
			return convertRatingToFloat(mRating1);
		}
	
		public float getRating2() {
			return convertRatingToFloat(mRating2);
		}
	
		public float getRating3() {
			return convertRatingToFloat(mRating3);
		}
	
		public float getRating4() {
			return convertRatingToFloat(mRating4);
		}
		
		public String getTime() {
			return mTime;
		}
		
		public String getContent() {
			return mContent;
		}		
		
		@Override
		public String toString(){
			return "Name:"+mName + ",Content:" + mContent + ",Time:" + mTime;
			
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			// This order must match the reads in the Parcel constructor.
			parcel.writeString(mName);
			parcel.writeString(mUserPhotoUrl);
			parcel.writeString(mRating1);
			parcel.writeString(mRating2);
			parcel.writeString(mRating3);
			parcel.writeString(mRating4);
			parcel.writeString(mTime);
			parcel.writeString(mContent);
		}
		
		public static final Creator<ReviewsDatas> CREATOR = new Creator<ReviewsDatas>(){
			@Override
			public ReviewsDatas createFromParcel(Parcel in) {
				return new ReviewsDatas(in);
			}
	
			@Override
			public ReviewsDatas[] newArray(int size) {
				return new ReviewsDatas[size];
			}    	
		};
	}
	

	public ReviewInfoResult(String jsonData) {
		super(jsonData);
	}
	
	public ReviewInfoResult(JSONObject jsonData) {
		super(jsonData);
	}
	
	public ReviewInfoResult(int maxCount, ArrayList<ReviewsDatas> reviewData) {		
		super(maxCount, reviewData);
		mMax = maxCount;
		mReviewDataList = reviewData;
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {	
		
		try {
			JSONObject jsonResult = _jsonResult.getJSONObject(0);       //取得output_data
			// max is read as its own value and is not derived from the list size. If max or
			// reviews_datas is missing, the JSONException leaves mReviewDataList unchanged.
			mMax = jsonResult.getInt("max");
			JSONArray jsonArray = jsonResult.getJSONArray("reviews_datas"); //取得留言列表
			if (jsonArray != null) {
				mReviewDataList = new ArrayList<ReviewsDatas>();
				// A non-object element throws out of the loop, so the new list keeps only the
				// reviews that came before it.
				for(int nLoop = 0; nLoop < jsonArray.length(); nLoop++){
					mReviewDataList.add(new ReviewsDatas(jsonArray.getJSONObject(nLoop)));                                  
				}
			}
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}			
	}
	
	/**
	 * Returns the held list itself, so a caller's changes show up here. The list may be null if
	 * parsing stopped before the reviews array was read.
	 */
	public ArrayList<ReviewsDatas> getReviewsList(){
		return mReviewDataList;
	}
	
	public int getReviewMaxCount(){
		return mMax;
	}

}
