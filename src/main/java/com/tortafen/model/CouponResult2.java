/*
 * Turns a server output array into a map from each entry's uk code to a CouponInfo that holds the
 * rank, review count, coupon text and booking flag as read, converting rank and coupon to numbers
 * only when asked.
 */
package com.tortafen.model;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponResult2 extends ServerResponse {

	private HashMap<String, CouponInfo> couponMap;

	public CouponResult2(String jsonSource) {
		super(jsonSource);
	}

	@Override
	public void parseData(JSONArray joOutput) {
		try {
			couponMap = new HashMap<String, CouponResult2.CouponInfo>();
			CouponInfo info;
			JSONObject joCoupon;

			// A missing uk, rank, reviews_count or coupon key makes getString throw, which ends
			// the loop while the entries already read stay in the map; a repeated uk replaces the
			// earlier entry.
			for (int i = 0; i < joOutput.length(); i++) {
				joCoupon = joOutput.getJSONObject(i);

				String uk = joCoupon.getString("uk");
				String rank = joCoupon.getString("rank");
				String rcount = joCoupon.getString("reviews_count");
				String coupon = joCoupon.getString("coupon");
				// Only a booking_tag of 1 counts as booked; an absent key or any other value gives
				// false.
				boolean booking = joCoupon.optInt("booking_tag", 0) == 1;

				info = new CouponInfo(uk, rank, rcount, coupon, booking);

				couponMap.put(uk, info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public HashMap<String, CouponInfo> getCouponMap() {
		return couponMap;
	}

	public class CouponInfo {
		private String ukCode;
		private String rank;
		private String reviewCount;
		private String coupon;
		private boolean bookingTag;

		/**
		 * Parses rank on each call, e.g. "4.5" gives 4.5, while null, empty or non-numeric text
		 * gives 0.
		 */
		public float getRankValue() {
			if (rank != null && rank.length() > 0) {
				try {
					return Float.valueOf(rank);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		public String getReviewCount() {
			return reviewCount;
		}

		public boolean isBookingTag() {
			return bookingTag;
		}

		/**
		 * For example, "2" gives true, while "0" or text that isn't an integer gives false.
		 */
		public boolean hasCoupon() {
			if (coupon != null && coupon.length() > 0) {
				try {
					return Integer.valueOf(coupon) > 0;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			return false;
		}

		public CouponInfo(String ukCode, String rank, String reviewCount,
				String coupon, boolean bookingTag) {
			this.ukCode = ukCode;
			this.rank = rank;
			this.reviewCount = reviewCount;
			this.coupon = coupon;
			this.bookingTag = bookingTag;
		}

	}
}
