/*
 * Holds one banner record that Gson fills from server JSON by the serialized keys, and exposes
 * trimmed strings plus a hook that passes the banner id to AdLauncher.prepareAd.
 */
package com.tortafen.ads.api2;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.tortafen.ads.api.AdLauncher;
import com.tortafen.ads.util.DeviceUtils;

public class AdBanner {
	@SerializedName("adid")
	private String adId;
	@SerializedName("multi_rate")
	private String multiRate;
	@SerializedName("imgurl")
	private String imageUrl;
	@SerializedName("type")
	private int type;
	@SerializedName("target")
	private String target;
	
	public String getAdId(){
		// This getter and those for imageUrl and target call trim directly, so a key missing from
		// the JSON makes them throw NullPointerException.
		return adId.trim();
	}

	public String getMultiRate(){
		// Trims only when DeviceUtils.isValidString accepts the value; otherwise the stored value
		// is returned as is.
		if(DeviceUtils.isValidString(multiRate)){
			return multiRate.trim();	
		}
		return multiRate;		
	}

	public String getImageUrl(){
		return imageUrl.trim();		
	}

	public int getType(){
		return type;	
	}

	public String getTarget(){
		return target.trim();		
	}

	public void recordView(Context context){
		AdLauncher.prepareAd(context,adId);	
	}
}
