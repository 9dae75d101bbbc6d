/*
 * Parses a point of interest's identity, contact, location and rating fields from the first object
 * of a JSON result array, and lets them travel through a Parcel. Values are kept as the raw
 * strings; only getRating and getReviewsCount convert on read, and the registration flag is the
 * only int field. writeToParcel and the Parcel constructor must list the fifteen strings and the
 * int in the same order.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POIInfoResult extends WebResultAbstract implements Parcelable {

	String mPoiId;
	String mName;
	String mMCN;
	String mCn;
	String mRating;
	String mReviewsCount;
	String mTel;
	String mAddress;
	String mLat;
	String mLon;
	String mCpContent;
	String mDescription;
	String mPoiNo;
	String mBrdNo;
	String mUk;
	/**
	 * Read with getInt and parcelled with writeInt. It stays 0 when checkObjNotEmpty does not
	 * accept the key.
	 */
	int mLocalKingRegister;

	public POIInfoResult(String jsonData) {
		super(jsonData);
	}
	
	public POIInfoResult(JSONObject jsonData) {
		super(jsonData);
	}
	
	@Override
	public void parsingData(JSONArray _jsonResult) {
		try {
			// An empty array makes this throw, and the catch leaves every field unset. Each key
			// below is read only when checkObjNotEmpty approves it, so skipped fields stay null. A
			// getter that still throws, such as getInt on non-numeric text, aborts all the keys
			// after it.
			JSONObject jsonResult = _jsonResult.getJSONObject(0);
			
			if (checkObjNotEmpty(jsonResult, "poiid"))
				this.mPoiId = jsonResult.getString("poiid");
			
			if (checkObjNotEmpty(jsonResult, "name"))
				this.mName = jsonResult.getString("name");
			
			if (checkObjNotEmpty(jsonResult, "mcn"))
				this.mMCN = jsonResult.getString("mcn");
			
			if (checkObjNotEmpty(jsonResult, "cn"))
				this.mCn = jsonResult.getString("cn");
			
			if (checkObjNotEmpty(jsonResult, "rating"))
				this.mRating = jsonResult.getString("rating");
			
			if (checkObjNotEmpty(jsonResult, "reviews_count"))
				this.mReviewsCount = jsonResult.getString("reviews_count");
			
			if (checkObjNotEmpty(jsonResult, "tel"))
				this.mTel = jsonResult.getString("tel");
			
			if (checkObjNotEmpty(jsonResult, "address"))
				this.mAddress = jsonResult.getString("address");
			
			if (checkObjNotEmpty(jsonResult, "lat"))
				this.mLat = jsonResult.getString("lat");
			
			if (checkObjNotEmpty(jsonResult, "lon"))
				this.mLon = jsonResult.getString("lon");
			
			if (checkObjNotEmpty(jsonResult, "cp_content"))
				this.mCpContent = jsonResult.getString("cp_content");
			
			// This key is looked up with a capital D, as is "LocalKingRegister", unlike the
			// lower-case keys around them.
			if (checkObjNotEmpty(jsonResult, "Description"))
				this.mDescription = jsonResult.getString("Description");
			
			if (checkObjNotEmpty(jsonResult, "poi_no"))
				this.mPoiNo = jsonResult.getString("poi_no");
			
			if (checkObjNotEmpty(jsonResult, "brd_no"))
				this.mBrdNo = jsonResult.getString("brd_no");
			
			if (checkObjNotEmpty(jsonResult, "uk"))
				this.mUk = jsonResult.getString("uk");
			
			if (checkObjNotEmpty(jsonResult, "LocalKingRegister"))
				this.mLocalKingRegister = jsonResult.getInt("LocalKingRegister");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getPoiId() {
		return mPoiId;
	}
	public String getName() {
		return mName;
	}
	public String getMCN() {
		return mMCN;
	}
	public String getCn() {
		return mCn;
	}
	
	/**
	 * The rating is stored as text so the Parcel carries the raw value; convertRatingToFloat
	 * converts it on each call.
	 */
	public float getRating() {
		return convertRatingToFloat(mRating);
	}
	public int getReviewsCount() {
		// Integer.valueOf throws NumberFormatException for null as well as for text like "12a", so
		// a missing or malformed count returns 0, while "12" returns 12.
		int reviewCount = 0;
		try {
			reviewCount = Integer.valueOf(mReviewsCount);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return reviewCount;
	}
	public String getTel() {
		return mTel;
	}
	public String getAddress() {
		return mAddress;
	}
	public String getLat() {
		return mLat;
	}
	public String getLon() {
		return mLon;
	}
	public String getCpContent() {
		return mCpContent;
	}
	public String getDescription() {
		return mDescription;
	}
	public String getPoiNo() {
		return mPoiNo;
	}
	public String getBrdNo() {
		return mBrdNo;
	}
	public String getUk() {
		return mUk;
	}
	
	@Override
	public String toString() {
		return "Lon:" + mLon + ",Lat:" + mLat + ",Address:" + mAddress;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel , int flags){
		parcel.writeString(mPoiId);
		parcel.writeString(mName);
		parcel.writeString(mMCN);
		parcel.writeString(mCn);
		parcel.writeString(mRating);
		parcel.writeString(mReviewsCount);
		parcel.writeString(mTel);
		parcel.writeString(mAddress);
		parcel.writeString(mLat);
		parcel.writeString(mLon);
		parcel.writeString(mCpContent);
		parcel.writeString(mDescription);
		parcel.writeString(mPoiNo);
		parcel.writeString(mBrdNo);
		parcel.writeString(mUk);
		parcel.writeInt(mLocalKingRegister);
	}
	
	
	public static final Parcelable.Creator<POIInfoResult> CREATOR = new Parcelable.Creator<POIInfoResult>(){
		@Override
		public POIInfoResult createFromParcel(Parcel in){
			return new POIInfoResult(in);
		}
		@Override
		public POIInfoResult[] newArray(int i){
			return new POIInfoResult[i];
		}
	};
	
	/**
	 * super(in) runs first, then the fields are read back in exactly the order writeToParcel wrote
	 * them. A new field must be added at the same position in both methods.
	 */
	public POIInfoResult(Parcel in){
		super(in);
		
		mPoiId = in.readString();
		mName = in.readString();
		mMCN = in.readString();
		mCn = in.readString();
		mRating = in.readString();
		mReviewsCount = in.readString();
		mTel = in.readString();
		mAddress = in.readString();
		mLat = in.readString();
		mLon = in.readString();
		mCpContent = in.readString();
		mDescription = in.readString();
		mPoiNo = in.readString();
		mBrdNo = in.readString();
		mUk = in.readString();
		mLocalKingRegister = in.readInt();
	}
}
