package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stop of a trip plan: name, coordinates in degrees times 1,000,000, phone, address, its day
 * (1-based) and order in that day, a memo and the UK code.
 */
public class AttractionInfo implements Parcelable {

	public String poiName;
	public int lat;
	public int lon;
	public String tel;
	public String address;
	public int dayIndex;
	public int order;
	public String memo;
	public String ukCode;

	public AttractionInfo(String poiName, int lat, int lon, String tel, String address, int dayIndex,
			int order, String memo, String ukCode) {
		this.poiName = poiName;
		this.lat = lat;
		this.lon = lon;
		this.tel = tel;
		this.address = address;
		this.dayIndex = dayIndex;
		this.order = order;
		this.memo = memo;
		this.ukCode = ukCode;
	}

	protected AttractionInfo(Parcel in) {
		this(in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readInt(),
				in.readInt(), in.readString(), in.readString());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(poiName);
		dest.writeInt(lat);
		dest.writeInt(lon);
		dest.writeString(tel);
		dest.writeString(address);
		dest.writeInt(dayIndex);
		dest.writeInt(order);
		dest.writeString(memo);
		dest.writeString(ukCode);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AttractionInfo> CREATOR = new Parcelable.Creator<AttractionInfo>() {
		public AttractionInfo createFromParcel(Parcel in) {
			return new AttractionInfo(in);
		}

		public AttractionInfo[] newArray(int size) {
			return new AttractionInfo[size];
		}
	};
}
