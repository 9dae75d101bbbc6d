/*
 * Carries six Facebook profile strings and can be passed between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and CREATOR reads them back in
 * that same order straight into the constructor. Most getters pass the stored value through
 * Utility.adjustNull. The sex value is mapped from Chinese or English labels to a fixed string by
 * getSex and to an index by getSexPosition.
 */
package com.tortafen.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.utility.Utility;
import com.tortafen.utility.encode.TokenEncode;

@SuppressLint("ParcelCreator")
public class FacebookData implements Parcelable {
	
	private String id;
	private String imageurl;
	private String name;
	private String sex;
	private String email;
	private String birthday;
	
	public FacebookData(String id, String imageurl, String name, String sex,
			String email, String birthday) {
		super();
		this.id = id;
		this.imageurl = imageurl;
		this.name = name;
		this.sex = sex;
		
		this.email = email;
		this.birthday = birthday;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(imageurl);
		parcel.writeString(name);
		parcel.writeString(sex);
		parcel.writeString(email);
		parcel.writeString(birthday);
	}
	
	public static final Parcelable.Creator<FacebookData> CREATOR = new Parcelable.Creator<FacebookData>() {
	    @Override
	    public FacebookData createFromParcel(Parcel parcel) {
			 // Java evaluates arguments left to right, so the six reads fill id, imageurl, name,
			 // sex, email and birthday, matching the order in writeToParcel.
			 return new FacebookData(parcel.readString(), parcel.readString(), parcel.readString(),
					 parcel.readString(), parcel.readString(), parcel.readString());
	    }

	    @Override
	    public FacebookData[] newArray(int size) {
			 return new FacebookData[size];
	    }
	 };
	 
	 public String getId() {
		return Utility.adjustNull(id);
	}

	public String getIdEncode() {
		// Hands the raw id, not the adjusted one, to TokenEncode.getOPID.
		return TokenEncode.getOPID(id);
	}
	
	public String getImageUrl() {
		return Utility.adjustNull(imageurl);
	}

	public String getName() {
		return Utility.adjustNull(name);
	}

	public String getSex() {
		String ret = Utility.adjustNull(sex);
		
		// For example, "男" gives "male", "female" gives "female", and any other value such as "M"
		// gives "other".
		if (ret.equals("男") || ret.equals("male")) {
			ret = "male";
		} else if (ret.equals("女") || ret.equals("female")) {
			ret = "female";
		} else {
			ret = "other";
		}
		
		return ret;
	}
	
	public String getEmail() {
		return Utility.adjustNull(email);
	}

	public String getBirthday() {
		return Utility.adjustNull(birthday);
	}
	
	/**
	 * Follows the same matching as getSex but returns 0 for male, 1 for female and 2 for anything
	 * else.
	 */
	public int getSexPosition(){
		int ret;
		String s = Utility.adjustNull(sex);
		
		if (s.equals("男") || s.equals("male")) {
			ret = 0;
		} else if (s.equals("女") || s.equals("female")) {
			ret = 1;
		} else {
			ret = 2;
		}
		
		return ret;
	}
	
}
