/*
 * Builds the title and body text for sharing a point of interest and hands them to
 * SharePoiUtility.share, which opens the system share chooser. share stores its arguments in
 * static fields, postNative reads those fields to compose the text, and mActivity is cleared
 * afterward, so the two calls must run back to back on one thread. Text comes from the server's
 * rich result when it has POI info, otherwise from the plain POIData, and falls back to the app
 * name when neither yields anything.
 */
package com.tortafen.utility;

import android.app.Activity;

import com.tortafen.R;
import com.tortafen.model.CPData;
import com.tortafen.model.POIData;
import com.tortafen.model.POIDetailData;
import com.tortafen.model.POIRichResult;

public class PostOnNative
{
	static final String TAG = "postOnNative";
	
	private static Activity mActivity;

	static POIData mPoiData;							//傳進來的POI詳細資訊
	static POIRichResult mPoiRitchResult;		//傳進來的POI豐富內容
	static CPData mCPData;
	static POIDetailData mPoiDetailData;

	public static final String NULL = "null";
	
	/**
	 * Only SHARE_POI (value 1) builds text in postNative; any other type ends with the app-name
	 * defaults. These values are separate from SharePoiUtility's action codes, where SHARE_POI is
	 * 0.
	 */
	static int mType = 0;										//分享的種類 poi/coupon/reviews
	static int SHARE_DEFAULT = 0;					//分享預設種類
	public static int SHARE_POI = SHARE_DEFAULT + 1;	//分享POI
	static int SHARE_COUPON = SHARE_POI + 1;				//分享Coupon
	static int SHARE_REVIEWS = SHARE_COUPON + 1;			//分享POI reviews
	

	public static int SHARE_REQUEST_CODE = 11;


	static String mTitle = "";
	static String mContent = "";
	static String mRank = "";
	static String mReviewContent = "";


	/**
	 * 取得分享活動
	 * @param _activity
	 * @param _shareType 暫時還沒實作COUPON
	 * @param _poiData 自己建立的POIData  (同步POI不一定有提供_poiRitchResult 時，就需要_poiData此幫忙)
	 * @param _poiRitchResult POI豐富內容 ，可能為NULL
	 */
	public static void share(Activity _activity, int _shareType , POIData _poiData, POIRichResult _poiRitchResult)
	{
		mActivity = _activity;
		mType = _shareType;
		mPoiData = _poiData;
		mPoiRitchResult = _poiRitchResult;

		// postNative dereferences mActivity, so it may only run while share has the fields set.
		postNative();
		mActivity = null;
	}

	public static void postNative()
	{
		// Reset first so text from an earlier share never carries into this one.
		mTitle = "";
		mContent = "";

		if (mType == SHARE_POI)
		{

			if(mPoiRitchResult != null && mPoiRitchResult.getPOIInfo() != null)
			{
				//有伺服器回傳的POI豐富內容
				
				String ranking = " "+mPoiRitchResult.getPOIInfo().getRating()+"顆星";
				mTitle = mPoiRitchResult.getPOIInfo().getName()+ranking;

				StringBuffer sb = new StringBuffer();
				sb.append(mActivity.getString(R.string.share_poi_name)+mPoiRitchResult.getPOIInfo().getName()+"\n");
				if (mPoiRitchResult.getPOIInfo().getTel()!= null && mPoiRitchResult.getPOIInfo().getTel().length() > 0)
				{
					sb.append(mActivity.getString(R.string.share_poi_phone)+mPoiRitchResult.getPOIInfo().getTel()+"\n");
				}

				if(mPoiRitchResult.getPOIInfo().getAddress() != null && mPoiRitchResult.getPOIInfo().getAddress().length() > 0)
				{
					sb.append(mActivity.getString(R.string.share_poi_address)+mPoiRitchResult.getPOIInfo().getAddress()+"\n");

				}

				if (mPoiRitchResult.getPOIDetail().getIntro() != null  && checkStringNotEmpty(mPoiRitchResult.getPOIDetail().getIntro()))
				{
					sb.append(mActivity.getString(R.string.share_poi_intro)+mPoiRitchResult.getPOIDetail().getIntro()+"\n");

				}

				if (mPoiRitchResult.getPOIDetail().getLocalKingUrl() != null)
				{
					sb.append(mActivity.getString(R.string.share_poi_url)+mPoiRitchResult.getPOIDetail().getLocalKingUrl()+"\n");
				}

				if (mPoiRitchResult.getPOIDetail().getUrl() != null)
				{
					sb.append(mActivity.getString(R.string.share_poi_url)+mPoiRitchResult.getPOIDetail().getUrl()+"\n");
				}

				mContent = sb.toString();

			}else if (mPoiData != null){

				mTitle = mPoiData.poiName;
				StringBuffer sb = new StringBuffer();
				sb.append(mActivity.getString(R.string.share_poi_name)+mPoiData.poiName+"\n");
				if(mPoiData.phoneNumber != null && mPoiData.phoneNumber.length() > 0)
				{
					sb.append(mActivity.getString(R.string.share_poi_phone)+mPoiData.phoneNumber+"\n");
				}

				String addr="";
				// A location equal to the literal 一般道路 counts as no address, so the coordinate
				// line below can stand in for it.
				if (mPoiData.location != null && mPoiData.location.length() > 0 && !mPoiData.location.equals("一般道路"))
				{
					addr=mPoiData.location;
					sb.append(mActivity.getString(R.string.share_poi_address)+addr+"\n");
				}

				// Both coordinates must be non-zero; with lat 25.03, lon 121.56 and no address
				// this adds "E 121.56, N 25.03" and a maps link whose q is "25.03,121.56".
				if (mPoiData.lat != 0 && mPoiData.lon != 0)
				{
					if (addr.length() == 0)
					{
						sb.append(mActivity.getString(R.string.share_poi_address)+"E "+mPoiData.lon+", N "+mPoiData.lat+"\n");
					}
					String coordinate = mPoiData.lat+","+mPoiData.lon;
					String url = "https://maps.google.com.tw/maps?q="+coordinate+"&hl=zh-TW&sspn=0.008637,0.016512&z=17";
					sb.append(url+"\n");
				}


				mContent = sb.toString();

			}

		}
		
		// These fallbacks keep subject and body non-empty for other share types or when neither
		// source had data.
		if (!checkStringNotEmpty(mTitle) )
		{
			mTitle = mActivity.getString(R.string.app_name);
		}
		
		if(!checkStringNotEmpty(mContent))
		{
			StringBuffer sb = new StringBuffer();
			sb.append(mActivity.getString(R.string.app_name)+"\n");
			mContent = sb.toString();
		}
		SharePoiUtility.share(mActivity, mTitle, mContent);

	}

	/**
	 * Returns false for null, for an empty string and for the four-letter text "null", so a field
	 * carrying that text is dropped like a missing one.
	 */
	public static boolean checkStringNotEmpty(String str)
	{
		if (str != null && str.length() > 0 && !str.equals(NULL))
		{
			return true;
		}
		return false;
	}
}
