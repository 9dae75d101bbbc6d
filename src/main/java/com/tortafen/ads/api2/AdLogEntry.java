/*
 * Records one ad view with the ad id, the latitude and longitude from LocationStore and a local
 * timestamp, in the shape LogUploadRequest later writes into its logs array.
 */
package com.tortafen.ads.api2;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.tortafen.ads.util.LocationStore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdLogEntry {
	@SerializedName("adid")
	private String adId;
	@SerializedName("lat")
	private String latitude;
	@SerializedName("lon")
	private String longitude;
	@SerializedName("viewtime")
	private String viewTime;
	/**
	 * Month and day are not zero-padded and hours use the 24-hour clock; the formatter takes the
	 * device's default locale and time zone.
	 */
	public static String DATE_PATTERN = "yyyy/M/d HH:mm:ss";
	
	public String getAdId(){
		return adId;		
	}
	public String getLatitude(){
		return latitude;		
	}
	public String getLongitude(){
		return longitude;		
	}
	public String getViewTime(){
		return viewTime;		
	}
	
	public void populate(Context context,String adId){
		this.adId = adId;
				
		// Runs before the two reads below so that they see whatever this update stores.
		LocationStore.updateLastKnownLocation(context);
		this.latitude = LocationStore.getLatitude(context);
		this.longitude = LocationStore.getLongitude(context);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
		this.viewTime = dateFormat.format(new Date(System.currentTimeMillis()));
	}
}
