/*
 * A member profile of six strings, filled either by Gson using the server keys named in
 * SerializedName or from a Parcel. The getters return the fields through AppUtils.validOrEmpty,
 * and getIdKey passes the id to TokenUtil.appendToken. The sex string is mapped both to a text
 * label and to a numeric code.
 */
package com.tortafen.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.encrypt.TokenUtil;

@SuppressLint("ParcelCreator")
public class MemberInfo implements Parcelable {

	/**
	 * The JSON key names come from these annotations, so renaming a field does not change the Gson
	 * mapping.
	 */
	@SerializedName("id")
	private String id;

	@SerializedName("imageurl")
	private String imageUrl;

	@SerializedName("name")
	private String name;

	@SerializedName("sex")
	private String sex;

	@SerializedName("email")
	private String email;

	@SerializedName("birthday")
	private String birthday;

	public MemberInfo(String id, String imageUrl, String name, String sex,
			String email, String birthday) {
		super();
		this.id = id;
		this.imageUrl = imageUrl;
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
	public void writeToParcel(Parcel dest, int flags) {

		// Order must match parseParcel, which passes the six strings to the constructor in this
		// same order.
		dest.writeString(this.id);
		dest.writeString(this.imageUrl);
		dest.writeString(this.name);
		dest.writeString(this.sex);
		dest.writeString(this.email);
		dest.writeString(this.birthday);
	}

	public static final Parcelable.Creator<MemberInfo> CREATOR =
			new Parcelable.Creator<MemberInfo>() {

				@Override
				public MemberInfo createFromParcel(Parcel in) {

					return parseParcel(in);
				}

				@Override
				public MemberInfo[] newArray(int size) {

					return newArrayOf(size);
				}

				MemberInfo parseParcel(Parcel in) {

					return new MemberInfo(in.readString(), in.readString(),
							                              in.readString(),
							                              in.readString(),
							                              in.readString(),
							                              in.readString());
				}

				MemberInfo[] newArrayOf(int size) {

					return new MemberInfo[size];
				}
	};

	// ===== get methods =====
	public String getIdText() {

		return AppUtils.validOrEmpty(this.id);
	}

	public String getIdKey() {

		return TokenUtil.appendToken(this.id);
	}

	public String getImageUrlText() {

		return AppUtils.validOrEmpty(this.imageUrl);
	}

	public String getNameText() {

		return AppUtils.validOrEmpty(this.name);
	}

	public String getSexLabel() {

		String curSex = AppUtils.validOrEmpty(this.sex);
		String result = "";

		// Matching is exact and case-sensitive. One escaped character or male gives male, the
		// other escaped character or female gives female, and anything else, for example Male,
		// gives other.
		if (curSex.equals("\u7537") || curSex.equals("male"))
			result = "male";
		else if (curSex.equals("\u5973") || curSex.equals("female"))
			result = "female";
		else
			result = "other";

		return result;
	}

	public String getEmailText() {

		return AppUtils.validOrEmpty(this.email);
	}

	public String getBirthdayText() {

		return AppUtils.validOrEmpty(this.birthday);
	}

	public int getSexCode() {

		// 0 : Male
		// 1 : Female
		// 2 : n/a
		int curSex = 2;

		// Uses the same matches as getSexLabel, so label male pairs with 0, female with 1 and
		// other with 2.
		String strSex = AppUtils.validOrEmpty(this.sex);

		if (strSex.equals("\u7537") || strSex.equals("male"))
			curSex = 0;
		else if (strSex.equals("\u5973") || strSex.equals("female"))
			curSex = 1;

		return curSex;
	}
}
