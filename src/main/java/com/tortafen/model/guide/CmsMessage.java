/*
 * A CMS message tied to a road, read from a JSON object with DC_-prefixed keys or restored from a
 * Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel writes them,
 * so the two must change together.
 */
package com.tortafen.model.guide;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsMessage extends CmsRecord implements Parcelable {
	
	
	String cmsId = "";
	String location = "";
	String content = "";
	String updateTime = "1999-01-01 01:01:01";
	int cityId = 0;
	long pointX = 0;
	long pointY = 0;
	int roadId = 0;
	
	
	public CmsMessage(JSONObject targetObj) throws JSONException {
		
		// Every key is required: getString, getInt and getLong throw JSONException when a key is
		// missing, which aborts building the whole object.
		cmsId = targetObj.getString("DC_CMSID");
		location = targetObj.getString("DC_Location");
		content = targetObj.getString("DC_Content");
		updateTime = targetObj.getString("DC_UpdateTime");
		cityId = targetObj.getInt("DC_CityID");
		pointX = targetObj.getLong("DC_px");
		pointY = targetObj.getLong("DC_py");
		roadId = targetObj.getInt("DC_RoadID");
	}
	
	// Parcelable
	
	public  CmsMessage(Parcel parcel)
	{
		cmsId = parcel.readString();
		location = parcel.readString();
		content = parcel.readString();
		updateTime = parcel.readString();
		cityId = parcel.readInt();
		pointX = parcel.readLong();
		pointY = parcel.readLong();
		roadId = parcel.readInt();
	}
	
	// Parcelable creator
	public static final Parcelable.Creator<CmsMessage> CREATOR = new Creator<CmsMessage>() {

		public CmsMessage createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public CmsMessage[] newArray(int size) {
			return newCmsMessageArray(size);
		}
		
		public CmsMessage readFromParcel(Parcel in)
		{
			return new CmsMessage(in);
		}
		
		public CmsMessage[] newCmsMessageArray(int size)
		{
			return new CmsMessage[size];
		}
	};

	public int getRoadId() {
		return roadId;
	}

	public String getContent() {
		return content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeString(cmsId);
		parcel.writeString(location);
		parcel.writeString(content);
		parcel.writeString(updateTime);
		parcel.writeInt(cityId);
		parcel.writeLong(pointX);
		parcel.writeLong(pointY);
		parcel.writeInt(roadId);
	}
}
