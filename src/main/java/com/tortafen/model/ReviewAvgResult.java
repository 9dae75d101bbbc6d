package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Average review figures of a POI (GetReviewAvgInfo): average cost, suggested visiting time, stay
 * hours and the recommendation, taken from the first object of the output array.
 */
public class ReviewAvgResult extends ServerResponse implements Parcelable {

	String price;
	String suggestTime;
	String stayTime;
	String suggestion;

	public ReviewAvgResult(String json) {
		super(json);
	}

	public ReviewAvgResult(JSONObject json) {
		super(json);
	}

	protected ReviewAvgResult(Parcel in) {
		super(in);
		outputCode = in.readInt();
		price = in.readString();
		suggestTime = in.readString();
		stayTime = in.readString();
		suggestion = in.readString();
	}

	@Override
	public void parseData(JSONArray data) {
		try {
			JSONObject item = data.getJSONObject(0);
			price = item.optString("avg_cost", "");
			suggestTime = item.optString("coming_time", "").trim();
			stayTime = item.optString("stop_hr", "");
			suggestion = item.optString("recommend", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** True when the reply held none of the four figures. */
	public boolean isEmpty() {
		return isBlank(price) && isBlank(suggestTime) && isBlank(stayTime) && isBlank(suggestion);
	}

	private static boolean isBlank(String s) {
		return s == null || s.length() == 0;
	}

	public String getPrice() { return price; }
	public String getSuggestTime() { return suggestTime; }
	public String getStayTime() { return stayTime; }
	public String getSuggestion() { return suggestion; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(outputCode);
		dest.writeString(price);
		dest.writeString(suggestTime);
		dest.writeString(stayTime);
		dest.writeString(suggestion);
	}

	public static final Parcelable.Creator<ReviewAvgResult> CREATOR = new Parcelable.Creator<ReviewAvgResult>() {
		public ReviewAvgResult createFromParcel(Parcel in) {
			return new ReviewAvgResult(in);
		}

		public ReviewAvgResult[] newArray(int size) {
			return new ReviewAvgResult[size];
		}
	};
}
