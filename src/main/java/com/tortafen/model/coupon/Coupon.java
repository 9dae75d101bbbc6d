/*
 * Holds one coupon record from a server response. parseData copies the first object of the JSON
 * array into the public fields, using 0 or null where a key is absent or null. The text getters
 * then turn those fields into display strings through string resources, with formatDate reshaping
 * the end date for the expired case.
 */
package com.tortafen.model.coupon;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.model.ServerResponse;
import com.tortafen.naviking.std.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupon extends ServerResponse implements Parcelable {

	public int couponId;
	public String name;
	public String startDate;
	public String endDate;
	public String title;
	public String marketingTitle;
	public String picUrl;
	public int couponType;
	public int limitDays;
	public int receiveNum;
	public int leftNum;
	public int price;
	public String priceMsg;
	public String limitDaysMsg;
	public String receiveNumMsg;
	
	public Coupon(JSONObject jjj) {
		super(jjj);
	}
	
	@Override
	public void parseData(JSONArray jArray) {
		try {
			
			// Only the first element is read; an empty array leaves every field at its Java
			// default of 0 or null.
			if(jArray.length() == 0)
			{
				return;
			}
			
			JSONObject			couponObj 		=	jArray.getJSONObject(0);
			
			// isNull is true both for a missing key and for JSON null, so either case yields 0 or
			// null instead of an exception. A present but non-numeric value makes getInt throw,
			// and the catch below leaves the fields assigned before it as they are.
			couponId 					= couponObj.isNull("cpid") 							? 0 : couponObj.getInt("cpid");
			name 					= couponObj.isNull("name") 							? null : couponObj.getString("name");
			startDate 				= couponObj.isNull("startdt") 						? null : couponObj.getString("startdt");
			endDate 					= couponObj.isNull("enddt") 							? null : couponObj.getString("enddt");
			title 					= couponObj.isNull("title") 							? null : couponObj.getString("title");
			marketingTitle 		= couponObj.isNull("marketingtitle")				? null : couponObj.getString("marketingtitle");
			picUrl 					= couponObj.isNull("picurl") 							? null : couponObj.getString("picurl");
			couponType 			= couponObj.isNull("cptype") 							? 0 : couponObj.getInt("cptype");
			limitDays 				= couponObj.isNull("limitdays") 						? 0 : couponObj.getInt("limitdays");
			receiveNum 			= couponObj.isNull("receivenum") 					? 0 : couponObj.getInt("receivenum");
			leftNum 					= couponObj.isNull("leftnum") 						? 0 : couponObj.getInt("leftnum");
			price  	 				= couponObj.isNull("price") 							? 0 : couponObj.getInt("price");
			priceMsg 				= couponObj.isNull("price_msg") 						? null : couponObj.getString("price_msg");
			limitDaysMsg			= couponObj.isNull("limitdays_msg")				? null : couponObj.getString("limitdays_msg");
			receiveNumMsg			= couponObj.isNull("receivenum_msg")				? null : couponObj.getString("receivenum_msg");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public String getPicUrl() 		{ return picUrl; }
	public String getPriceMsg() 		{ return priceMsg; }
	public String getTitle() 		{ return title; }
	public String getFormattedMarketingTitle() { return DeviceUtils.getValidString(marketingTitle); }
	public String getName()			{ return name; }
	
	/** Number of days left before it expires.
	 */
	public int getLimitDays()
	{
		return limitDays;
	}
	
	public String getLeftDaysText(Context context)
	{
		// Zero still counts as not expired, so limitDays 0 yields the days-left text with 0 filled
		// in; only a negative value switches to the expired text built from endDate.
		if(getLimitDays() >= 0 )
		{
			return String.format(context.getString(R.string.ui_coupon_left_day), limitDays);
		}
		else
		{
			return String.format(context.getString(R.string.ui_coupon_expired), formatDate(endDate));
		}
	}
	
	/** Text indicating how many coupons have been received and how many are left.
	 */
	public String getReceivedText(Context context)
	{	
		// Both counts must be non-negative to use the received text; for example, 5 received and 2
		// left fill its two placeholders in that order.
		if(receiveNum >= 0  && leftNum >=0 )
		{
			return String.format(context.getString(R.string.ui_coupon_received_and_leftnum), receiveNum, leftNum);
		}
		else
		{
			return String.format(context.getString(R.string.ui_coupon_expired), formatDate(endDate));
		}
	}
	
	/**
	 * Reshapes a "yyyy-MM-dd HH:mm:ss" string into "yyyy/MM/dd". Any failure, including null or
	 * unparseable input, returns the input unchanged because the catch covers every Exception.
	 */
	public static String formatDate(String str)
	{
		try 
		{
			// Formatters are created on each call, so no SimpleDateFormat instance, which is not
			// thread-safe, is shared between calls.
			SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat desSdformat = new SimpleDateFormat("yyyy/MM/dd");
			Date date = sdformat.parse(str);
			desSdformat.format(date);
			return desSdformat.format(date).toString();
		} 
		catch (Exception e) 
		{
			return str;
		}
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		
	}

}
