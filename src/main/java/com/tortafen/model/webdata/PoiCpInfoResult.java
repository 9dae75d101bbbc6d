/*
 * Holds one coupon's details from a web result and formats them for display. parsingData, given a
 * result array, reads only its first element into the public fields. The text helpers then build
 * localized strings from those fields through string resources, turning "yyyy-MM-dd HH:mm:ss"
 * timestamps into "yyyy/MM/dd" with replaceDateFormat.
 */
package com.tortafen.model.webdata;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.R;
import com.tortafen.model.WebResultAbstract;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiCpInfoResult extends WebResultAbstract implements Parcelable {
	
	public int		mCpid;
	public String 	mName;
	public String	mStartdt;
	public String 	mEnddt;
	public String 	mTitle;
	public String 	mPicurl;
	public int		mCptype;
	public int		mLimitdays;
	public int 		mReceivenum;
	public int 		mLeftnum;
	public int 		mPrice;
	public String 	mPrice_msg;
	
	public String 	mLimitdays_msg;
	public String 	mReceivenum_msg;

	
	public PoiCpInfoResult(JSONObject jsonData) {
		super(jsonData);
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
		
		try {
			// An empty result array leaves every field unchanged.
			if (jsonResult.length() != 0) {
				final JSONObject jsonCpinfoObject = jsonResult.getJSONObject(0);
				// A null numeric key keeps the field's current value (0 before any parse), while a
				// null string key sets its field to null.
				mCpid 		= jsonCpinfoObject.isNull("cpid") 		? mCpid : jsonCpinfoObject.getInt("cpid");
				mName		= jsonCpinfoObject.isNull("name") 		? null : jsonCpinfoObject.getString("name");
				mStartdt 	= jsonCpinfoObject.isNull("startdt") 	? null : jsonCpinfoObject.getString("startdt");
				mEnddt 		= jsonCpinfoObject.isNull("enddt") 		? null : jsonCpinfoObject.getString("enddt");
				mTitle 		= jsonCpinfoObject.isNull("title") 		? null : jsonCpinfoObject.getString("title");
				mPicurl 	= jsonCpinfoObject.isNull("picurl") 	? null : jsonCpinfoObject.getString("picurl");
				mCptype 	= jsonCpinfoObject.isNull("cptype") 	? mCptype : jsonCpinfoObject.getInt("cptype");				
				mLimitdays 	= jsonCpinfoObject.isNull("limitdays") 	? mLimitdays : jsonCpinfoObject.getInt("limitdays");
				mReceivenum = jsonCpinfoObject.isNull("receivenum")	? mReceivenum : jsonCpinfoObject.getInt("receivenum");
				mLeftnum 	= jsonCpinfoObject.isNull("leftnum") 	? mLeftnum : jsonCpinfoObject.getInt("leftnum");
				mPrice 		= jsonCpinfoObject.isNull("price") 		? mPrice : jsonCpinfoObject.getInt("price");
				
				
				mPrice_msg	= jsonCpinfoObject.isNull("price_msg") 		? null : jsonCpinfoObject.getString("price_msg");
				mLimitdays_msg	= jsonCpinfoObject.isNull("limitdays_msg") 	? null : jsonCpinfoObject.getString("limitdays_msg");
				mReceivenum_msg	= jsonCpinfoObject.isNull("receivenum_msg")	? null : jsonCpinfoObject.getString("receivenum_msg");


			}
		} catch (JSONException e) {
			// A JSONException ends parsing at the failing key, and fields assigned before it keep
			// their new values.
			e.printStackTrace();
		}		
	}
	
	public String getPicUrl() { 	
		return mPicurl;		
	}
	
	public String getPriceMsg() {
		return mPrice_msg;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getName() {
		return mName;
	}
	
	
	public int getLimitDays() {
		return mLimitdays;		
	}	
	
	/**
	 * A negative day count shows the expired text with the end date. Zero or more fills the
	 * days-left format, so 3 gives that text with 3.
	 */
	public String getLimitDaysText(Context context) {
		return 	getLimitDays() >= 0 ?
				String.format(context.getString(R.string.ui_coupon_left_day), mLimitdays): 
				String.format(context.getString(R.string.ui_coupon_expired), replaceDateFormat(mEnddt));
	}
	
	public String getReceivenumAndLeftnumText(Context context) {		
		// Both counts must be zero or more to show received and left numbers; otherwise the
		// expired text with the end date is shown.
		return 	(mReceivenum >= 0 && mLeftnum >= 0) ? 
				String.format(context.getString(R.string.ui_coupon_received_and_leftnum), mReceivenum, mLeftnum):
				String.format(context.getString(R.string.ui_coupon_expired), replaceDateFormat(mEnddt));
	}
	
	
	public String getStartdtAndEnddt() {
		String startdtAndEnddtText = "";
		
		// Both dates must be present and non-empty, or the empty string is returned. Otherwise
		// each date is reformatted and the two are joined with " ~ ".
		if (mStartdt != null && mEnddt != null && !mStartdt.isEmpty() && !mEnddt.isEmpty() ) {
			startdtAndEnddtText 
				= replaceDateFormat(mStartdt)
				+ " ~ "
				+ replaceDateFormat(mEnddt);
		}
		return startdtAndEnddtText;	
	}
	
	/**
	 * Fresh formatters are made on each call. A null argument makes parse throw, so null comes
	 * back unchanged.
	 */
	public static String replaceDateFormat(String raw) {
		String newformat = raw;
		
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
			SimpleDateFormat rdf = new SimpleDateFormat("yyyy/MM/dd");
			Date date = sdf.parse(raw);
			rdf.format(date);
			newformat = rdf.format(date).toString();
		}
		catch(Exception e) {
			// unparsable text is returned unchanged
		}
		
		return newformat;
	}

	
	
	/**
	 * 0 means no special contents such as file descriptors are flagged.
	 */
	@Override
	public int describeContents() { 
		return 0; 
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {

	}

}
