/*
 * Combines several point-of-interest responses delivered as one JSON array: each element may carry
 * any of six named sections, and each section found is handed as a JSONObject to its own result
 * class. The constructor's raw text is also kept so two results can be compared with
 * isNotSameData.
 */
package com.tortafen.model;

import com.tortafen.model.webdata.PoiCpInfoResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POIRichResult extends WebResultAbstract {

	POIInfoResult mPOIInfo;
	POIDetailResult mPOIDetail;
	
	POIPhotoResult mPOIPhoto;
	ReviewInfoResult mPOIReviews;
	ReviewAvgInfoResult mPOIAvgReviews;
	PoiCpInfoResult mPoiCpInfo;
	String mRawJsonData;
	
	public POIRichResult(String jsonData) {
		super(jsonData);
		
		mRawJsonData = jsonData;
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {
		if (_jsonResult != null) {
			try {
				// Every element is checked for every section not yet filled, so a section may come
				// from any position and the first element holding it wins; later duplicates are
				// ignored. optJSONObject returns null for a missing key or a non-object value,
				// which leaves that section null.
				for (int idx=0;idx<_jsonResult.length();idx++) {
					JSONObject jobj 		= (JSONObject)(_jsonResult.get(idx));
					
					if (mPOIInfo == null) {
						JSONObject jsonItem = jobj.optJSONObject("GetPOIInfo");
						if (jsonItem != null)
							mPOIInfo = new POIInfoResult(jsonItem);
					}
					
					if (mPOIDetail == null) {
						JSONObject jsonItem = jobj.optJSONObject("GetPOIDetail");
						if (jsonItem != null)
							mPOIDetail = new POIDetailResult(jsonItem);
					}
					
					if (mPOIPhoto == null) {
						JSONObject jsonItem = jobj.optJSONObject("GetPhotos");
						if (jsonItem != null)
							mPOIPhoto = new POIPhotoResult(jsonItem);
					}
					
					if (mPOIReviews == null) {
						JSONObject jsonItem = jobj.optJSONObject("GetReviews");
						if (jsonItem != null)
							mPOIReviews = new ReviewInfoResult(jsonItem);
					}
					
					if (mPOIAvgReviews == null) {
						JSONObject jsonItem = jobj.optJSONObject("GetReviewAvgInfo");
						if (jsonItem != null)
							mPOIAvgReviews = new ReviewAvgInfoResult(jsonItem);
					}
					
					if (mPoiCpInfo == null) {
						JSONObject jsonItem = jobj.optJSONObject("GetPOICPInfo");
						if (jsonItem != null)
							mPoiCpInfo = new PoiCpInfoResult(jsonItem);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public POIInfoResult getPOIInfo(){
		return mPOIInfo;
	}
	
	public POIDetailResult getPOIDetail() {
		return mPOIDetail;
	}
	
	public POIPhotoResult getPOIPhoto() {
		return mPOIPhoto;
	}
	
	public ReviewInfoResult getPOIReviews() {
		return mPOIReviews;
	}
	
	public ReviewAvgInfoResult getPOIAvgReviews() {
		return mPOIAvgReviews;
	}
	
	public PoiCpInfoResult getPoiCpInfo() {
		return mPoiCpInfo;
	}
	
	public String getRawData(){
		return mRawJsonData;
	}
	
	/**
	 * Returns false only when both results and both raw strings are non-null and the strings are
	 * equal as exact text; any null yields true. Texts that differ only in spacing or key order
	 * count as different.
	 */
	public static boolean isNotSameData(POIRichResult poiRichResult, POIRichResult poiRichResult2){
		boolean isNotSame = true;
		if(poiRichResult != null && poiRichResult2 != null){
			String rawData1 = poiRichResult.getRawData();
			String rawData2 = poiRichResult2.getRawData();
			if(rawData1 != null && rawData2 != null){
				if(rawData1.equals(rawData2)){
					isNotSame = false;
				}
				else
					isNotSame = true;
			}
		}
		return isNotSame;
		
	}
}
