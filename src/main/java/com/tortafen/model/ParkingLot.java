/*
 * Carries one parking lot as the text fields the server sent, parses the stall counts and rates to
 * ints only when they are read, and builds display text from them with app string resources. It is
 * Parcelable, so the constructor that takes a Parcel must read the fields in exactly the order
 * writeToParcel writes them.
 */
package com.tortafen.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;

public class ParkingLot implements Parcelable {
	String name;
	String address;
	String tel;
	String ukCode;
	String flagRealtime;
	String emptyCount;
	String totalCount;
	String opTime;
	String fee;
	String note;
	double lat;
	double lon;
	String rate;
	String rateOnetime;
	String message2;

	public String getEmptyCount() {
		return emptyCount;
	}

	/**
	 * Returns -1 when isValidString rejects the text or the text isn't an integer, so callers test
	 * for a negative value instead of null; the total-count and rate getters below follow the same
	 * rule.
	 */
	public int getEmptyCountValue() {
		if (DeviceUtils.isValidString(emptyCount)) {
			try {
				return Integer.parseInt(emptyCount);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return -1;
			}
		}

		return -1;
	}

	public int getTotalCountValue() {
		if (DeviceUtils.isValidString(totalCount)) {
			try {
				return Integer.parseInt(totalCount);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return -1;
			}
		}

		return -1;
	}

	public String getTotalCount() {
		return totalCount;
	}

	/**
	 * A negative empty count means there is no usable count, so the server's message2 is shown
	 * instead. Otherwise both counts must be valid: "12" and "40" fill parking_empty_count with
	 * those two strings, while an invalid total gives an empty string.
	 */
	public String getEmptyCountText(Context context) {

		String parkingText = "";

		if (getEmptyCountValue() < 0) {
			parkingText = message2;
		} else {
			if (getEmptyCountValue() >= 0 && getTotalCountValue() >= 0) {
				parkingText = String.format(
						context.getString(R.string.parking_empty_count),
						getEmptyCount(), getTotalCount());
			}
		}

		return parkingText;
	}

	/**
	 * Uses rate when it parses to zero or more, otherwise rateOnetime, otherwise an empty string;
	 * e.g. rate "" and rateOnetime "50" format parking_rate_per_time with 50.
	 */
	public String getRateText(Context context) {

		String rateText = "";

		if (getRateValue() >= 0) {
			rateText = String.format(
					context.getString(R.string.parking_rate), getRateValue());
		} else {
			if (getRateOnetimeValue() >= 0) {
				rateText = String.format(
						context.getString(R.string.parking_rate_per_time),
						getRateOnetimeValue());
			}
		}

		return rateText;
	}

	public int getRateValue() {
		if (DeviceUtils.isValidString(rate)) {
			try {
				return Integer.valueOf(rate);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return -1;
			}
		}

		return -1;
	}

	public int getRateOnetimeValue() {
		if (DeviceUtils.isValidString(rateOnetime)) {
			try {
				return Integer.valueOf(rateOnetime);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return -1;
			}
		}

		return -1;
	}

	public ParkingLot(String name, String address, String tel, String ukCode,
			String flagRealtime, String emptyCount, String totalCount,
			String opTime, String fee, String note, double lat, double lon,
			String rate, String rateOnetime, String message2) {
		super();
		this.name = name;
		this.address = address;
		this.tel = tel;
		this.ukCode = ukCode;
		this.flagRealtime = flagRealtime;
		this.emptyCount = emptyCount;
		this.totalCount = totalCount;
		this.opTime = opTime;
		this.fee = fee;
		this.note = note;
		this.lat = lat;
		this.lon = lon;
		this.rate = rate;
		this.rateOnetime = rateOnetime;
		this.message2 = message2;
	}

	/**
	 * Leaves every field null or 0.
	 */
	public ParkingLot() {
	}

	public ParkingLot(Parcel parcel) {
		name = parcel.readString();
		address = parcel.readString();
		tel = parcel.readString();
		ukCode = parcel.readString();
		flagRealtime = parcel.readString();
		emptyCount = parcel.readString();
		totalCount = parcel.readString();
		opTime = parcel.readString();
		fee = parcel.readString();
		note = parcel.readString();
		// lat and lon sit between note and rate in the parcel as doubles, matching writeToParcel.
		lat = parcel.readDouble();
		lon = parcel.readDouble();
		rate = parcel.readString();
		rateOnetime = parcel.readString();
		message2 = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(tel);
		dest.writeString(ukCode);
		dest.writeString(flagRealtime);
		dest.writeString(emptyCount);
		dest.writeString(totalCount);
		dest.writeString(opTime);
		dest.writeString(fee);
		dest.writeString(note);
		dest.writeDouble(lat);
		dest.writeDouble(lon);
		dest.writeString(rate);
		dest.writeString(rateOnetime);
		dest.writeString(message2);
	}

	/**
	 * Lets Android rebuild a ParkingLot from a parcel, for example when one is passed in an Intent
	 * or Bundle.
	 */
	public static final Parcelable.Creator<ParkingLot> CREATOR = new Creator<ParkingLot>() {

		@Override
		public ParkingLot createFromParcel(Parcel source) {
			return new ParkingLot(source);
		}

		@Override
		public ParkingLot[] newArray(int size) {
			return new ParkingLot[size];
		}
	};

}
