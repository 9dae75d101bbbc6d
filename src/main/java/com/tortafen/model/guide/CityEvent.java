/*
 * A traffic event at a city location, built either from JSON through EventBase or from a Parcel,
 * and mapped to a drawable icon by its event type. writeToParcel and the Parcel constructor must
 * keep the same field order, because the constructor feeds its reads straight into EventBase's
 * argument list. The CREATOR hands both of its jobs to helper methods.
 */
package com.tortafen.model.guide;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.naviking.std.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CityEvent extends EventBase implements  Parcelable{

	
	public CityEvent(JSONObject targetObj) throws JSONException {
		super(targetObj);
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The written order matches EventBase's constructor parameters: content, cityId, pointX,
		// pointY, eventType, roadId, happenTime, updateTime, roadName. Inserting or moving a field
		// here needs the same change in the Parcel constructor.
		parcel.writeString(content);
		parcel.writeInt(cityId);
		parcel.writeLong(pointX);
		parcel.writeLong(pointY);
		parcel.writeString(eventType);
		parcel.writeInt(roadId);
		parcel.writeString(happenTime);
		parcel.writeString(updateTime);
		parcel.writeString(roadName);
	}
	
	public CityEvent(Parcel parcel)
	{
		// Java evaluates arguments left to right, so each read lines up with the matching write in
		// writeToParcel.
		super(parcel.readString(), parcel.readInt(), 
				parcel.readLong(), parcel.readLong(), 
				parcel.readString(), parcel.readInt(), 
				parcel.readString(), parcel.readString(),
				parcel.readString());
	}
	
	public static final Parcelable.Creator<CityEvent> CREATOR = new Creator<CityEvent>() {

		public CityEvent createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public CityEvent[] newArray(int size) {
			return newCityEventArray(size);
		}
		
		public CityEvent readFromParcel(Parcel in)
		{
			return new CityEvent(in);
		}
		
		public CityEvent[] newCityEventArray(int size)
		{
			return new CityEvent[size];
		}
	};

	public String getMessage() {
		return content;
	}

	public int getIconResource(Context context) {
		return getIconResId(context);
	}

	public String getSummary() {
		// Example: pointX 121500000, pointY 25000000, roadId 7 and content "Jam" give
		// "121500000,25000000,7,Jam".
		return pointX + "," + pointY + "," + roadId + "," + content;
	}

	/**
	 * Compares the trimmed type string against string resources in a fixed order, and the first
	 * match wins. A type that matches none of them falls through to the generic message icon.
	 * Matching depends on the resource values loaded for the device's current configuration.
	 */
	public int getIconResId(Context context) {
		
		String evtType = getEventType();
		
		if(evtType.equals(context.getString(R.string.city_event_type_a)))
		{
			return R.drawable.icon_tmc_event_a;
		}
		else if(evtType.equals(context.getString(R.string.city_event_type_b)))
		{
			return R.drawable.icon_tmc_event_b;
		}
		else if(evtType.equals(context.getString(R.string.city_event_type_c)))
		{
			return R.drawable.icon_tmc_event_c;
		}
		else if(evtType.equals(context.getString(R.string.city_event_type_d)))
		{
			return R.drawable.icon_tmc_event_d;
		}
		else if(evtType.equals(context.getString(R.string.city_event_type_e)))
		{
			return R.drawable.icon_tmc_event_e;
		}
		else if(evtType.equals(context.getString(R.string.city_event_type_f)))
		{
			return R.drawable.icon_tmc_event_f;
		}
		else if(evtType.equals(context.getString(R.string.city_event_type_g)))
		{
			return R.drawable.icon_tmc_event_g;
		}
		
		return R.drawable.icon_tmc_event_message;
	}

	/**
	 * equals runs on the stored type, so a null selectedType gives false whenever the stored type
	 * is non-null.
	 */
	public boolean matchesType(String selectedType) {
		//selectedType parameter can be null.
		return getEventType().equals(selectedType);
	}

}
