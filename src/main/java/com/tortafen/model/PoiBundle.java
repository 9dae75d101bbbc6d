/*
 * Splits one combined POI reply into its parts. Each output entry may carry any of the keys
 * GetPOIInfo, GetPOIDetail, GetPhotos, GetReviews, GetReviewAvgInfo or GetPOICPInfo, and the
 * matching object is handed to that part's own class. Two bundles are compared by the source text
 * that getJsonSource returns.
 */
package com.tortafen.model;

import com.tortafen.model.coupon.Coupon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiBundle extends ServerResponse {

	private PoiSummary poiInfo;
	private PoiDetail poiDetail;
	private PhotoResult photos;
	private ReviewsResult reviews;
	private ReviewAvgResult reviewAvgInfo;
	private Coupon cpInfo;

	public PoiBundle(String jsonSource) {
		super(jsonSource);
	}

	@Override
	public void parseData(JSONArray joOutput) {
		if (joOutput == null) {
			return;
		}

		// Each part is filled only once: the first entry holding its key wins, later entries with
		// the same key are ignored, and a part that no entry carries stays null.
		try {
			for (int i = 0; i < joOutput.length(); ++i) {
				final JSONObject joItem = (JSONObject) joOutput.get(i);

				if (poiInfo == null) {
					final JSONObject jsonPoiSummary = joItem
							.optJSONObject("GetPOIInfo");

					if (jsonPoiSummary != null) {
						poiInfo = new PoiSummary(jsonPoiSummary);
					}
				}

				if (poiDetail == null) {
					final JSONObject jsonPoiDetail = joItem
							.optJSONObject("GetPOIDetail");

					if (jsonPoiDetail != null) {
						poiDetail = new PoiDetail(jsonPoiDetail);
					}
				}

				if (photos == null) {
					final JSONObject jsonPhotoResult = joItem
							.optJSONObject("GetPhotos");

					if (jsonPhotoResult != null) {
						photos = new PhotoResult(jsonPhotoResult);
					}
				}

				if (reviews == null) {
					final JSONObject jsonReviewResult = joItem
							.optJSONObject("GetReviews");

					if (jsonReviewResult != null) {
						reviews = new ReviewsResult(jsonReviewResult);
					}
				}

				if (reviewAvgInfo == null) {
					final JSONObject jsonReviewAvgResult = joItem
							.optJSONObject("GetReviewAvgInfo");

					if (jsonReviewAvgResult != null) {
						reviewAvgInfo = new ReviewAvgResult(jsonReviewAvgResult);
					}
				}

				if (cpInfo == null) {
					final JSONObject jsonCoupon = joItem
							.optJSONObject("GetPOICPInfo");
					if (jsonCoupon != null) {
						cpInfo = new Coupon(jsonCoupon);
					}
				}
			}
		} catch (JSONException e) {
			// A failing entry ends the loop, and the parts found before it are kept.
			e.printStackTrace();
		}
	}

	/** The reply as received, which PoiBundle(String) reads back (the cached form). */
	public String toJson() {
		return getJsonSource();
	}

	public PoiSummary getPoiInfo() {
		return poiInfo;
	}

	public PoiDetail getPoiDetail() {
		return poiDetail;
	}

	public PhotoResult getPhotos() {
		return photos;
	}

	public ReviewsResult getReviews() {
		return reviews;
	}

	public ReviewAvgResult getReviewAvgInfo() {
		return reviewAvgInfo;
	}

	public Coupon getCpInfo() {
		return cpInfo;
	}

	/**
	 * Null bundles, or a bundle with no source text, count as different. Otherwise the raw texts
	 * are compared exactly, so the same data with other spacing or key order still counts as
	 * different.
	 */
	public static boolean isDifferent(PoiBundle s1, PoiBundle s2) {
		if (s1 == null || s2 == null) {
			return true;
		}

		String jsonSource1 = s1.getJsonSource();
		String jsonSource2 = s2.getJsonSource();
		boolean isDifferent = true;

		if (jsonSource1 != null && jsonSource2 != null) {
			isDifferent = !jsonSource1.equals(jsonSource2);
		}

		return isDifferent;
	}
}
