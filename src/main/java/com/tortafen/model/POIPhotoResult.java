/*
 * Parses a photo list for a point of interest. The first object of the result array gives a "max"
 * count and a "photo_datas" array, and each element of that array becomes a PhotoData. PhotoData
 * is Parcelable on its own, so single photos or the list can be passed on even though
 * POIPhotoResult itself is not.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POIPhotoResult extends WebResultAbstract {

	int mMax;
	ArrayList<PhotoData> mPhotoDataList;

	public POIPhotoResult(String jsonData) {
		super(jsonData);
	}
	
	public POIPhotoResult(JSONObject jsonData) {
		super(jsonData);
	}
	
	@Override
	public void parsingData(JSONArray _jsonResult) {
		try {
			JSONObject jsonResult = _jsonResult.getJSONObject(0);
			
			// "max" is read before the list is created, so a missing or non-numeric max leaves
			// mPhotoDataList null and getPhotoDataList returns null.
			mMax = jsonResult.getInt("max");
			JSONArray photoJsonArrays = jsonResult.getJSONArray("photo_datas");
			JSONObject _photoData;
			// A new list is built on each call. If reading an element throws, the photos added
			// before it are kept and the rest are dropped.
			mPhotoDataList = new ArrayList<PhotoData>();
			for (int i=0;i<photoJsonArrays.length();i++){ 
				_photoData = (JSONObject) photoJsonArrays.get(i);
				mPhotoDataList.add(new PhotoData(_photoData));				
			} 
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getMax() {
		return mMax;
	}
	public ArrayList<PhotoData> getPhotoDataList() {
		return mPhotoDataList;
	}
	
	@Override
	public String toString() {
		return "Max:" + mMax;
	}
	
	public static class PhotoData implements Parcelable {
		String mImgUrlSmall;
		String mImgUrlLarge;
		String mRemarks;
		String mUserName;
		String mTime;
		
		/**
		 * A null object leaves all five fields null. Otherwise the keys are read in order, and the
		 * first missing one leaves that field and the ones after it null.
		 */
		public PhotoData(JSONObject jArrayObject) {
			if (jArrayObject != null) {
				try {
					mImgUrlSmall = jArrayObject.getString("img_url_s");
					mImgUrlLarge = jArrayObject.getString("img_url_l");
					mRemarks = jArrayObject.getString("remarks");
					
					mUserName = jArrayObject.getString("username");
					mTime = jArrayObject.getString("time");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Reads the fields in the same order writeToParcel writes them. It is private, so only
		 * CREATOR uses it.
		 */
		private PhotoData(Parcel in) {
			mImgUrlSmall = in.readString();
			mImgUrlLarge = in.readString();
			mRemarks = in.readString();
			
			mUserName = in.readString();
			mTime = in.readString();
		}
		
		public String getImgUrlSmall() {
			return mImgUrlSmall;
		}
		
		public String getImgUrlLarge() {
			return mImgUrlLarge;
		}
		public void setImageUrlLarge(String _str) {
			mImgUrlLarge = _str;
		}
		
		public String getRemarks() {
			return mRemarks;
		}
		
		public String getUserName() {
			return mUserName;
		}
		
		public String getTime() {
			return mTime;
		}
		
		@Override
		public String toString() {
			return "UserName:" + mUserName + ",ImgUrl:" + mImgUrlLarge + ",Time:" + mTime;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(mImgUrlSmall);
			parcel.writeString(mImgUrlLarge);
			parcel.writeString(mRemarks);
			parcel.writeString(mUserName);
			parcel.writeString(mTime);
		}
		
		public static final Parcelable.Creator<PhotoData> CREATOR = new Parcelable.Creator<PhotoData>()
		{
			@Override
			public PhotoData createFromParcel(Parcel in) {
				return new PhotoData(in);
			}
			@Override
			public PhotoData[] newArray(int size) {
				return new PhotoData[size];
			}
		};
	}
}
