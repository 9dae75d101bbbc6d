/*
 * Turns a server JSON array of coupon records into a list of Coupon objects and formats those
 * coupons for display. parseData walks the array and copies each non-null key into a new Coupon,
 * and getCoupons hands out the resulting list. Each Coupon can be written to a Parcel and rebuilt
 * from one. Its text helpers use string resources to turn dates, counts and remaining days into UI
 * strings. Coupon.copyFrom fills a Coupon from the separate coupon.Coupon model.
 */
package com.tortafen.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class CouponListResult extends ServerResponse {

	ArrayList<Coupon> coupons;
	
	protected static String resultTag = "CouponListResult";
	
	/**
	 * Kept exactly as passed to the constructor so getJsonSource can return the raw response text.
	 */
	String jsonSource;
	
	public CouponListResult(String jsonSource) {
		super(jsonSource);
		this.jsonSource = jsonSource;
	}
	

	@Override
	public void parseData(JSONArray jsonResult) {

		try {
			
			// On a null or empty array, coupons is never created, so getCoupons returns null
			// rather than an empty list.
			if (jsonResult != null && jsonResult.length() > 0) {
				
				coupons = new ArrayList<CouponListResult.Coupon>();
				CouponListResult.Coupon coupon = null;
				
				for (int i = 0; i < jsonResult.length(); i++) {
					
					// Each key is copied only when present and non-null, so a missing key leaves
					// the default: 0 for the int fields and null for the strings. For example, a
					// record without limitdays gets limitDays 0, which getValidityText shows as
					// zero days left.
					coupon = new CouponListResult.Coupon();
					
					if (hasNonNull(jsonResult.getJSONObject(i), "cpid"))
						coupon.id = jsonResult.getJSONObject(i).getInt("cpid");
					
					if (hasNonNull(jsonResult.getJSONObject(i), "startdt"))
						coupon.startDate = jsonResult.getJSONObject(i).getString("startdt");
					
					if (hasNonNull(jsonResult.getJSONObject(i), "enddt"))
						coupon.endDate = jsonResult.getJSONObject(i).getString("enddt");

					if (hasNonNull(jsonResult.getJSONObject(i), "title"))
						coupon.title = jsonResult.getJSONObject(i).getString("title");
					
					if (hasNonNull(jsonResult.getJSONObject(i), "marketingtitle"))
						coupon.marketingTitle = jsonResult.getJSONObject(i).getString("marketingtitle");
					
					if (hasNonNull(jsonResult.getJSONObject(i), "picurl"))
						coupon.picUrl = jsonResult.getJSONObject(i).getString("picurl");
					
					if (hasNonNull(jsonResult.getJSONObject(i), "cptype"))
						coupon.type = jsonResult.getJSONObject(i).getInt("cptype");
					
					if (hasNonNull(jsonResult.getJSONObject(i), "limitdays"))
						coupon.limitDays = jsonResult.getJSONObject(i).getInt("limitdays");
					
					if (hasNonNull(jsonResult.getJSONObject(i), "name"))
						coupon.storeName = jsonResult.getJSONObject(i).getString("name");
					
					if (hasNonNull(jsonResult.getJSONObject(i), "receivenum"))
						coupon.receivedCount = jsonResult.getJSONObject(i).getInt("receivenum");
					
					if (hasNonNull(jsonResult.getJSONObject(i), "leftnum"))
						coupon.leftCount = jsonResult.getJSONObject(i).getInt("leftnum");
					
					if (hasNonNull(jsonResult.getJSONObject(i), "price_msg"))
						coupon.priceMessage = jsonResult.getJSONObject(i).getString("price_msg");
					
					if (hasNonNull(jsonResult.getJSONObject(i), "price"))
						coupon.price = jsonResult.getJSONObject(i).getInt("price");
					
					coupons.add(coupon);
				}
			}
		} catch (Exception e) {
			// Any failure stops the loop, such as a non-object element or a key whose value is not
			// a number. The coupon being built is dropped, and coupons then holds only the records
			// added before the failure.
			e.printStackTrace();
		}
	}


	@Override
	public String getJsonSource() {
		return jsonSource;
	}

	/**
	 * May be null when parseData saw no records.
	 */
	public ArrayList<Coupon> getCoupons() {
		return coupons;
	}
	
	/**
	 * Flat coupon record with public fields, filled by parseData, by the Parcel constructor or by
	 * copyFrom.
	 */
	public static class Coupon implements Parcelable {
		
		public int id, type, limitDays, receivedCount, leftCount, price;
		public String startDate, endDate;
		public String title, marketingTitle, storeName, priceMessage;
		public String picUrl; // URL for loading image
		
		public static final Parcelable.Creator<Coupon> CREATOR
				                = new Parcelable.Creator<Coupon>() {

			public Coupon createFromParcel(Parcel in) {

				return parseParcel(in);
			}

			public Coupon[] newArray(int size) {
				return newArrayOf(size);
			}

			// Reads values in exactly the order writeToParcel writes them and passes them to the
			// 13-argument constructor, whose parameter order matches. Adding or moving a field
			// means changing all three together.
			public Coupon parseParcel(Parcel in) {
				
				return new Coupon(in.readInt(), in.readString(), in.readString(),
								  in.readString(), in.readString(), in.readString(),
								  in.readInt(), in.readInt(),in.readString(), 
								  in.readInt(), in.readInt(), in.readString(), 
								  in.readInt());
			}
			
			public Coupon[] newArrayOf(int size) {
		        return new Coupon[size];
		    }
		};
		
		
		/**
		 * Leaves every field at its default; parseData then sets only the keys it finds.
		 */
		public Coupon() {}
		
		public Coupon(int id, String startDate, String endDate, String title,
                      String marketingTitle, String picUrl, int type, int limitDays,
                      String storeName, int receivedCount, int leftCount, String priceMessage, int price) {
			super();
			this.id = id;
			this.startDate = startDate;
			this.endDate = endDate;
			this.title = title;
			this.marketingTitle = marketingTitle;
			this.picUrl = picUrl;
			this.type = type;
			this.limitDays = limitDays;
			this.storeName = storeName;
			this.receivedCount = receivedCount;
			this.leftCount = leftCount;
			this.priceMessage = priceMessage;
			this.price = price;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			
			// Write order must match the read order in parseParcel.
			dest.writeInt(id);
			dest.writeString(startDate);
			dest.writeString(endDate);
			dest.writeString(title);
			dest.writeString(marketingTitle);
			dest.writeString(picUrl);
			dest.writeInt(type);
			dest.writeInt(limitDays);
			dest.writeString(storeName);
			dest.writeInt(receivedCount);
			dest.writeInt(leftCount);
			dest.writeString(priceMessage);
			dest.writeInt(price);
		}
		
		// Utility methods for UI presentation
		
		public String getPriceMessageText() {
			return DeviceUtils.getValidString(this.priceMessage);
		}
		
		public String getPicUrlText() {
			return DeviceUtils.getValidString(this.picUrl);
		}
		
		public String getEndDateText() {
			return DeviceUtils.getValidString(this.marketingTitle);
		}
		public String getTitleText() {
			return DeviceUtils.getValidString(this.title);
		}
		
		public int getLimitDays() {
			return this.limitDays;
		}
		
		/**
		 * A limitDays of 0 or more picks the days-left template; for example, 3 fills that
		 * template with 3. A negative value instead fills the expired template with the end date
		 * passed through formatDate.
		 */
		public String getValidityText(Context context) {
			
			String validityText = "";

			if (getLimitDays() >= 0)
				validityText = String.format(
						context.getString(R.string.ui_coupon_left_day),
						this.limitDays);
			else
				validityText = String.format(
						context.getString(R.string.ui_coupon_expired),
						formatDate(this.endDate));
			
			return validityText;
		}
		
		public String getReceivedText(Context context) {
			
			String receivedText = "";

			// The received/left template is used only when both counts are 0 or more; for example,
			// 12 and 88 fill its two slots in that order. If either count is negative, the expired
			// template with the formatted end date is shown instead.
			if (this.receivedCount >= 0 && this.leftCount >= 0) {
				receivedText = String.format(
						context.getString(R.string.ui_coupon_received_and_leftnum),
						this.receivedCount, this.leftCount);  // 已下載XXX張，剩餘XXX張
			} else {
				receivedText = String.format(
						context.getString(R.string.ui_coupon_expired),
						formatDate(this.endDate));
			}
			return receivedText;
		}
		
		public String getPeriodText() {
			
			String periodText = "";
			
			// startDate and endDate must be non-null here. If either is empty the result is an
			// empty string; otherwise it is both formatted dates joined by a tilde.
			if (!startDate.isEmpty() && !endDate.isEmpty())
				periodText = formatDate(this.startDate) + " ~ " + formatDate(this.endDate);

			return periodText;
		}
		
		/**
		 * Rewrites text in the pattern yyyy-MM-dd HH:mm:ss as yyyy/MM/dd, dropping the time and
		 * replacing dashes with slashes. Text that does not parse is returned unchanged, and null
		 * comes back as null.
		 */
		public static String formatDate(String strDate) {
			String result = strDate;
			try {
				SimpleDateFormat fromFormat =
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat toFormat = new SimpleDateFormat("yyyy/MM/dd");
		  
				Date date = fromFormat.parse(result);
				
				toFormat.format(date);
				result = toFormat.format(date).toString();
			}catch(Exception e)
			{
				// unparsable dates are returned unchanged
			}
			return result;
		}
		
		// copy fields from the other coupon model
		public void copyFrom(com.tortafen.model.coupon.Coupon coupon)
		{
			// Field names differ between the two models: for example, couponId goes to id,
			// couponType to type, name to storeName and priceMsg to priceMessage.
			this.id = coupon.couponId;
			this.startDate = coupon.startDate;
			this.endDate = coupon.endDate;
			this.title = coupon.title;
			this.marketingTitle = coupon.marketingTitle;
			this.picUrl = coupon.picUrl;
			this.type = coupon.couponType;
			this.limitDays = coupon.limitDays;
			this.storeName = coupon.name;
			this.receivedCount = coupon.receiveNum;
			this.leftCount = coupon.leftNum;
			this.priceMessage = coupon.priceMsg;
			this.price = coupon.price;
		}
	}


}
