/*
 * Turns a coupon reply into one Coupon built from the first object of the payload; each key is
 * copied only when present and not JSON null. Coupon is Parcelable and adds display helpers built
 * from its raw fields. These helpers turn the note into paragraphs, the intro into a bulleted
 * list, the start and end times into a date range, and the first POI's district into a title
 * prefix. They also pick the image link and the button look.
 */
package com.tortafen.model;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.naviking.std.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponResponse extends ServerResponse {

	protected static String resultTag = "CouponContentByCPIDResult";
	private Coupon coupon;

	public CouponResponse(String jsonText) {
		super(jsonText);
		// Assigned only after the base constructor, and so after parsing, has finished;
		// getJsonSource returns this copy rather than the base class's.
		jsonData = jsonText;
	}

	String jsonData;

	@Override
	public void parseData(JSONArray data) {

		try {
			// Created before any key is read, so absent or null keys leave their field at 0 or
			// null. A JSONException replaces the whole coupon with null.
			coupon = new Coupon();

			JSONObject couponObj = data.getJSONObject(0);

			if (hasNonNull(couponObj, "cpid")) {
				coupon.cpId = couponObj.getInt("cpid");
			}

			if (hasNonNull(couponObj, "content")) {
				coupon.content = couponObj.getString("content");
			}

			if (hasNonNull(couponObj, "startdt")) {
				coupon.startDate = couponObj.getString("startdt");
			}

			if (hasNonNull(couponObj, "enddt")) {
				coupon.endDate = couponObj.getString("enddt");
			}

			if (hasNonNull(couponObj, "activedt")) {
				coupon.activeDate = couponObj.getString("activedt");
			}

			if (hasNonNull(couponObj, "title")) {
				coupon.title = couponObj.getString("title");
			}

			if (hasNonNull(couponObj, "formember")) {
				coupon.forMember = couponObj.getString("formember");
			}

			if (hasNonNull(couponObj, "leftnum")) {
				coupon.leftNum = couponObj.getInt("leftnum");
			}

			if (hasNonNull(couponObj, "note")) {
				coupon.note = couponObj.getString("note");
			}

			if (hasNonNull(couponObj, "intro")) {
				coupon.intro = couponObj.getString("intro");
			}

			if (hasNonNull(couponObj, "picurl")) {
				coupon.picUrl = couponObj.getString("picurl");
			}

			if (hasNonNull(couponObj, "gotcp")) {
				coupon.gotCp = couponObj.getInt("gotcp");
			}

			if (hasNonNull(couponObj, "pois")) {
				coupon.pois = couponObj.getString("pois");
			}

			if (hasNonNull(couponObj, "cpurl")) {
				coupon.cpUrl = couponObj.getString("cpurl");
			}

			if (hasNonNull(couponObj, "name")) {
				coupon.name = couponObj.getString("name");
			}

			if (hasNonNull(couponObj, "btn_msg")) {
				coupon.btnMsg = couponObj.getString("btn_msg");
			}

			if (hasNonNull(couponObj, "btn_type")) {
				coupon.btnType = couponObj.getInt("btn_type");
			}

			if (hasNonNull(couponObj, "price_msg")) {
				coupon.priceMsg = couponObj.getString("price_msg");
			}
			if (hasNonNull(couponObj, "price")) {
				coupon.price = couponObj.getInt("price");
			}

			if (hasNonNull(couponObj, "arturl")) {
				coupon.artUrl = couponObj.getString("arturl");
			}

		} catch (JSONException e) {
			coupon = null;
			e.printStackTrace();
		}

	}

	/**
	 * Null when parsing hit a JSONException.
	 */
	public Coupon getCoupon() {
		return coupon;
	}

	@Override
	public String getJsonSource() {
		return jsonData;
	}

	/**
	 * Plain holder with public fields. The parcel writer, the 20-argument constructor and CREATOR
	 * all depend on the same field order.
	 */
	public static class Coupon implements Parcelable {

		public Coupon() {

		}

		public Coupon(int cpId, String content, String startDate,
				String endDate, String activeDate, String title,
				String forMember, int leftNum, String note, String intro,
				String picUrl, int gotCp, String pois, String cpUrl,
				String name, String btnMsg, int btnType, int price,
				String priceMsg, String artUrl) {

			this.cpId = cpId;
			this.content = content;
			this.startDate = startDate;
			this.endDate = endDate;
			this.activeDate = activeDate;
			this.title = title;
			this.forMember = forMember;
			this.leftNum = leftNum;
			this.note = note;
			this.intro = intro;
			this.picUrl = picUrl;
			this.gotCp = gotCp;
			this.pois = pois;

			this.cpUrl = cpUrl;

			this.name = name;
			this.btnMsg = btnMsg;
			this.btnType = btnType;

			this.price = price;
			this.priceMsg = priceMsg;

			this.artUrl = artUrl;
		}

		public int cpId;
		public String content;
		public String startDate;
		public String endDate;
		public String activeDate;
		public String title;
		public String forMember;
		public int leftNum;

		public String note;
		public String intro;

		public String picUrl;
		public int gotCp;

		public String pois;
		public String cpUrl;
		public String name;
		public String btnMsg;
		public int btnType;
		public int price;
		public String priceMsg;
		public String artUrl;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Writes in the same order as the constructor's parameters, which createFromParcel
			// reads back by position. Adding or moving a field means changing all three places
			// together.
			dest.writeInt(cpId);
			dest.writeString(content);
			dest.writeString(startDate);
			dest.writeString(endDate);
			dest.writeString(activeDate);
			dest.writeString(title);
			dest.writeString(forMember);
			dest.writeInt(leftNum);
			dest.writeString(note);
			dest.writeString(intro);
			dest.writeString(picUrl);
			dest.writeInt(gotCp);
			dest.writeString(pois);
			dest.writeString(cpUrl);

			dest.writeString(name);
			dest.writeString(btnMsg);
			dest.writeInt(btnType);
			dest.writeInt(price);
			dest.writeString(priceMsg);
			dest.writeString(artUrl);
		}

		public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {

			@Override
			public Coupon createFromParcel(Parcel source) {

				// Java evaluates arguments left to right, so the reads come in write order: int,
				// six strings, int, three strings, int, four strings, two ints, two strings.
				return new Coupon(source.readInt(), source.readString(),
						source.readString(), source.readString(),
						source.readString(), source.readString(),
						source.readString(), source.readInt(),
						source.readString(), source.readString(),
						source.readString(), source.readInt(),
						source.readString(), source.readString(),
						source.readString(), source.readString(),
						source.readInt(), source.readInt(),
						source.readString(), source.readString());
			}

			@Override
			public Coupon[] newArray(int size) {
				return new Coupon[size];
			}

		};

		/**
		 * Only the exact, case-sensitive text True gives true; False, null or any other text gives
		 * false.
		 */
		public boolean isForMember() {
			if (forMember != null) {
				if (forMember.equals("True")) {
					return true;
				} else if (forMember.equals("False")) {
					return false;
				}
			}

			return false;
		}

		/**
		 * Every @ in note becomes a blank line, so a@b gives a, two newlines, then b. A null note
		 * gives an empty string.
		 */
		public String getContentText() {
			String result = "";

			if (note != null) {
				result = note.replaceAll("@", "\n\n");
			} else {
				return "";
			}

			return result;
		}

		public String getPriceMsg() {
			if (priceMsg != null) {
				return priceMsg;
			} else {
				return "";
			}
		}

		/**
		 * Prefers artUrl, then cpUrl, and skips either when it is null or has zero length. If
		 * neither has text the result is empty.
		 */
		public String getImageUrl() {
			if (artUrl != null && !artUrl.equals(null) && artUrl.length() > 0) {
				return artUrl;
			} else if (cpUrl != null && !cpUrl.equals(null)
					&& cpUrl.length() > 0) {
				return cpUrl;
			}

			return "";
		}

		/**
		 * Treats intro as a JSON array and turns each element into a line starting with a bullet
		 * and followed by a blank line. For example, an array of A and B gives bullet A, blank
		 * line, bullet B, blank line. If intro is not a valid array, the raw intro text is
		 * returned instead.
		 */
		public String getIntroText() {
			String result = "";

			if (!intro.isEmpty()) {

				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(intro);
					for (int index = 0; index < jsonArray.length(); index++) {
						String part = jsonArray.getString(index);

						result += "\u25CF " + part + "\n\n";
					}
				} catch (JSONException e) {
					result = intro;
					e.printStackTrace();
				}
			} else {
				return "";
			}

			return result;
		}

		/**
		 * Runs PoiListParser again on every call. Returns null, not an empty list, when pois is
		 * null or empty.
		 */
		public ArrayList<PoiItem> getPoiList() {

			if (pois != null && !pois.isEmpty()) {
				return PoiListParser.parsePoiList(pois);
			}

			return null;
		}

		/**
		 * Both dates must be non-empty; each is shortened by formatDate and the two are joined
		 * with a tilde.
		 */
		public String getDateRange() {
			String result = "";

			if (!startDate.isEmpty() && !endDate.isEmpty()) {
				result = formatDate(startDate) + " ~ " + formatDate(endDate);
			} else {
				return "";
			}

			return result;
		}

		/**
		 * Parses text in the form yyyy-MM-dd HH:mm and rewrites it as yyyy/MM/dd, dropping the
		 * time. Both formats use the default locale and time zone, so the day does not shift. On
		 * any parse failure the input comes back unchanged.
		 */
		public static String formatDate(String date) {
			try {
				String inputFormat = "yyyy-MM-dd HH:mm";
				String outputFormat = "yyyy/MM/dd";

				SimpleDateFormat parser = new SimpleDateFormat(inputFormat);
				SimpleDateFormat formatter = new SimpleDateFormat(outputFormat);

				Date parsedDate = parser.parse(date);
				String formatted = formatter.format(parsedDate);

				return formatter.format(parsedDate).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return date;
		}

		/**
		 * Falls back to the localized address string from the activity's resources only when cpUrl
		 * is null.
		 */
		public String getAddress(Activity activity) {
			if (cpUrl != null) {
				return cpUrl;
			} else {
				return activity.getString(R.string.ui_tv_localking_addr);
			}
		}

		/**
		 * Adds the first POI's district in brackets when one exists, so district D and title T
		 * give [D] T; otherwise returns the bare title.
		 */
		public String getDisplayTitle() {
			if (getPoiList() != null) {
				if (getPoiList().size() > 0) {
					if (getPoiList().get(0).district != null) {
						return "[" + getPoiList().get(0).district + "] "
								+ title;
					}
				}
			}

			return title;
		}

		/**
		 * Builds newline-ended lines: the title (with the same district prefix rule as
		 * getDisplayTitle), then the date range if any, then the content if non-empty, then the
		 * address.
		 */
		public String getDetailText(Activity activity) {
			String result = "";

			if (getPoiList() != null) {
				if (getPoiList().size() > 0) {
					if (getPoiList().get(0).district != null) {
						result += "[" + getPoiList().get(0).district + "] "
								+ title + "\n";
					} else {
						result += title + "\n";
					}
				} else {
					result += title + "\n";
				}

			} else {
				result += title + "\n";
			}

			if (!getDateRange().isEmpty()) {
				result += getDateRange() + "\n";
			}

			if (!content.isEmpty()) {
				result += content + "\n";
			}

			result += getAddress(activity) + "\n";

			return result;
		}

		/**
		 * Only btnType 1 gets the highlighted button drawable; every other value shows the
		 * disabled one.
		 */
		public int getButtonIcon() {
			if (btnType == 1) {
				return R.drawable.button_selector_highlight_1;
			} else {
				return R.drawable.button_disable;

			}
		}

		public String getButtonText() {
			if (btnMsg != null && btnMsg.length() > 0) {
				return btnMsg;
			} else {
				return "";
			}
		}

	}
}
