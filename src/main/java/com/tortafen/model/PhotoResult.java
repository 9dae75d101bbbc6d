/*
 * Parses a photo listing whose first output object holds an int max and a photo_datas array, and
 * turns each array entry into a PhotoItem with two image URLs, remarks, username and time. It can
 * be built from the raw reply text or from an already parsed object, as PoiBundle does. PhotoItem
 * is Parcelable and writes its five strings in the same order its Parcel constructor reads them.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoResult extends ServerResponse {

	ArrayList<PhotoItem> photos;
	int max;

	public PhotoResult(String jsonSource) {
		super(jsonSource);
	}

	public PhotoResult(JSONObject joData) {
		super(joData);
	}

	@Override
	public void parseData(JSONArray joOutput) {
		try {
			JSONObject joResult = joOutput.getJSONObject(0);
			// If max or photo_datas is missing, the exception is caught below and photos stays
			// null, so callers of getPhotos must handle null.
			max = joResult.getInt("max");
			JSONArray jaPhotos = joResult.getJSONArray("photo_datas");
			photos = new ArrayList<PhotoResult.PhotoItem>();

			for (int i = 0; i < jaPhotos.length(); i++) {
				// Items keep the order of the array.
				JSONObject joPhoto = (JSONObject) jaPhotos.get(i);
				PhotoItem item = new PhotoItem(joPhoto);
				photos.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getMax() {
		return max;
	}

	public ArrayList<PhotoItem> getPhotos() {
		return photos;
	}

	@Override
	public String toString() {
		return "Max:" + max;
	}

	public static class PhotoItem implements Parcelable {

		String imgUrlSmall;
		String imgUrlLarge;
		String remarks;
		String username;
		String time;

		public PhotoItem(JSONObject joPhoto) {
			// A null object yields a PhotoItem with all five fields null.
			if (joPhoto == null) {
				return;
			}

			try {
				// Fields are read in order, so a missing key stops at that field: it and the rest
				// stay null, while the earlier ones keep their values.
				imgUrlSmall = joPhoto.getString("img_url_s");
				imgUrlLarge = joPhoto.getString("img_url_l");
				remarks = joPhoto.getString("remarks");
				username = joPhoto.getString("username");
				time = joPhoto.getString("time");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private PhotoItem(Parcel in) {
			imgUrlSmall = in.readString();
			imgUrlLarge = in.readString();
			remarks = in.readString();
			username = in.readString();
			time = in.readString();
		}

		public String getImgUrlSmall() {
			return imgUrlSmall;
		}

		public String getImgUrlLarge() {
			return imgUrlLarge;
		}

		public String getRemarks() {
			return remarks;
		}

		public String getUsername() {
			return username;
		}

		public String getTime() {
			return time;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public String toString() {
			return "UserName:" + username + ",ImgUrl:" + imgUrlLarge + ",Time:"
					+ time;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(imgUrlSmall);
			dest.writeString(imgUrlLarge);
			dest.writeString(remarks);
			dest.writeString(username);
			dest.writeString(time);
		}

		public static final Parcelable.Creator<PhotoItem> CREATOR = new Creator<PhotoResult.PhotoItem>() {

			@Override
			public PhotoItem createFromParcel(Parcel in) {
				return new PhotoItem(in);
			}

			@Override
			public PhotoItem[] newArray(int size) {
				return new PhotoItem[size];
			}
		};
	}
}
