package com.tortafen.model.guide;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An accident-prone section (DT_AccidentProne) of the traffic data: an event whose text is the
 * warning shown for that road.
 */
public class AccidentInfo extends EventBase implements Parcelable {

	public AccidentInfo(JSONObject targetObj) throws JSONException {
		super(targetObj);
	}

	public AccidentInfo(Parcel parcel) {
		super(parcel.readString(), parcel.readInt(), parcel.readLong(), parcel.readLong(), parcel.readString(),
				parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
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

	public static final Parcelable.Creator<AccidentInfo> CREATOR = new Creator<AccidentInfo>() {
		public AccidentInfo createFromParcel(Parcel source) {
			return new AccidentInfo(source);
		}

		public AccidentInfo[] newArray(int size) {
			return new AccidentInfo[size];
		}
	};
}
