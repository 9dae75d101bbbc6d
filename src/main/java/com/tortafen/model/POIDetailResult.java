/*
 * Parses point-of-interest details from the first object of a JSON result array: hours, payment,
 * links, intro, three travel guides and an equipment list. It then reformats them for display.
 * Each getter passes its string through checkAndSetEmptyContent so an empty value reads as null,
 * and getTotalTrafficGuide, getEquimentInfo and isNotEmpty build on those getters. The object can
 * also go through a Parcel, where the write order and the read order must stay matched.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POIDetailResult extends WebResultAbstract implements Parcelable {

	static final String NONE = "無";
	String mTime;
	String mResttime;
	String mCredit_card_info;
	String mUrl;
	String mIntro;
	String mShuttleBus_guide;
	String mDrive_guide;
	String mTraffic_guide;
	String mLocalKingUrl;
	/**
	 * Equipment items in the order the JSON array lists them. The list stays null until
	 * parsingData reaches the "equipment" key.
	 */
	ArrayList<String> mEquimentData;
	
	public POIDetailResult(String jsonData) {
		super(jsonData);
	}

	public POIDetailResult(JSONObject jsonData) {
		super(jsonData);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {
		
		// getString and getJSONArray throw on a missing key, so the first absent key stops parsing
		// and leaves that field and every later one null. The equipment list is read last.
		try {
			JSONObject jsonResult = _jsonResult.getJSONObject(0);
			this.mTime = jsonResult.getString("time");
			this.mResttime = jsonResult.getString("resttime");
			this.mCredit_card_info = jsonResult.getString("credit_card_info");
			this.mUrl = jsonResult.getString("url");
			this.mIntro = jsonResult.getString("intro");
			this.mShuttleBus_guide = jsonResult.getString("shuttleBus_guide");
			this.mDrive_guide = jsonResult.getString("drive_guide");
			this.mTraffic_guide = jsonResult.getString("traffic_guide");
			
			this.mLocalKingUrl = jsonResult.getString("url_localking");
			
			JSONArray equimentJsonArray = jsonResult.getJSONArray("equipment");
			mEquimentData = getEquimentFromJson(equimentJsonArray);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null array yields an empty list. An element that fails to read is printed and skipped, so
	 * the remaining items are still kept.
	 */
	ArrayList<String> getEquimentFromJson(JSONArray equimentArray) {
		ArrayList<String> equimentData = new ArrayList<String>();
		if (equimentArray != null) {
			for (int i=0;i<equimentArray.length();i++){ 
				try {
					equimentData.add(equimentArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			} 
		}
		return equimentData;
	}
	
	public String getTime() {
		return checkAndSetEmptyContent(mTime);
	}

	public String getRestTime() {
		return checkAndSetEmptyContent(mResttime);
	}

	public String getCredit_card_info() {
		return checkAndSetEmptyContent(mCredit_card_info);
	}

	public String getUrl() {
		return checkAndSetEmptyContent(mUrl);
	}

	public String getIntro() {
		return checkAndSetEmptyContent(mIntro);
	}

	public String getShuttleBus_guide() {
		return checkAndSetEmptyContent(mShuttleBus_guide);
	}

	public String getDrive_guide() {
		return checkAndSetEmptyContent(mDrive_guide);
	}

	public String getTraffic_guide() {
		return checkAndSetEmptyContent(mTraffic_guide);
	}
	
	/**
	 * Appends a heading and text for each guide that is present, but returns the text only when
	 * all three guides are present; if any one is missing the result is null. For drive "A",
	 * transit "B" and shuttle "C" it returns "自行開車\nA\n大眾運輸\nB\n轉乘資訊\nC".
	 */
	public String getTotalTrafficGuide() {
		StringBuffer sb = new StringBuffer();
		
		if (getDrive_guide() != null) {
			sb.append("自行開車\n");
			sb.append(mDrive_guide).append("\n");
		}
		
		if (getTraffic_guide() != null) {
			sb.append("大眾運輸\n");
			sb.append(mTraffic_guide).append("\n");
		}
		
		if (getShuttleBus_guide() != null) {
			sb.append("轉乘資訊\n");
			sb.append(mShuttleBus_guide);
		}
		
		String result = null;
		if (getDrive_guide() != null && getTraffic_guide() != null && getShuttleBus_guide() != null) {
			result = sb.toString();
		}
		
		return result;
	}
	
	public String getLocalKingUrl() {
		return checkAndSetEmptyContent(mLocalKingUrl);
	}
	
	/**
	 * Joins the items with "/", so ["Wi-Fi","parking"] gives "Wi-Fi/parking". A null or empty list
	 * gives null.
	 */
	public String getEquimentInfo() {
		String result = null;
		if (mEquimentData != null && mEquimentData.size() > 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(mEquimentData.get(0));
			
			for (int i=1;i<mEquimentData.size();i++) {
				sb.append("/"+mEquimentData.get(i));
			}
			result = sb.toString();
		} 
		return result;
	}
	@Override
	public String toString() {
		return "Credit_card_info:" + mCredit_card_info;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	// Empty content is treated as missing (null)
	String checkAndSetEmptyContent(String content) {
		// null passes through unchanged, and only a zero-length string becomes null, so
		// whitespace-only text still counts as content.
		if(content != null) {
			if(content.length() == 0)
				return null;
		}
		
		return content;
	}

	@Override
	public void writeToParcel(Parcel parcel , int flags)
	{
		parcel.writeString(mTime);
		parcel.writeString(mResttime);
		parcel.writeString(mCredit_card_info);
		parcel.writeString(mUrl);
		parcel.writeString(mIntro);
		parcel.writeString(mShuttleBus_guide);
		parcel.writeString(mDrive_guide);
		parcel.writeString(mTraffic_guide);
		// The equipment list is written before the local URL, and the Parcel constructor reads it
		// back at the same position.
		parcel.writeStringList(mEquimentData);
		parcel.writeString(mLocalKingUrl);
	}


	public static final Parcelable.Creator<POIDetailResult> CREATOR = new Parcelable.Creator<POIDetailResult>(){
		@Override
		public POIDetailResult createFromParcel(Parcel in){
			return new POIDetailResult(in);
		}
		
		@Override
		public POIDetailResult[] newArray(int size){	return new POIDetailResult[size];}
	};
	
	public POIDetailResult(Parcel in){
		super(in);
		
		mTime = in.readString();
		mResttime = in.readString();
		mCredit_card_info = in.readString();
		mUrl = in.readString();
		mIntro = in.readString();
		mShuttleBus_guide = in.readString();
		mDrive_guide = in.readString();
		mTraffic_guide = in.readString();
		mEquimentData = in.createStringArrayList();
		mLocalKingUrl = in.readString();
	}
	
	/**
	 * @return true if at least one of the fields has content, false if they are all empty
	 */
	public boolean isNotEmpty() {
		// getTotalTrafficGuide needs all three guides, so a result whose only content is one or
		// two guides still counts as empty here. The local URL is not among the checked fields.
		return getTime() != null || getRestTime() != null
				|| getCredit_card_info() != null
				|| getUrl() != null
				|| getIntro() != null
				|| getTotalTrafficGuide() != null
				|| getEquimentInfo() != null;
		
	}
}
