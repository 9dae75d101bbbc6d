/*
 * Static helpers that read device, telephony, display and location values and turn each into the
 * string or number form that getLink appends to the coupon request. Missing device IDs and empty
 * operator codes become "0".
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tortafen.ad.util.LocationService;

class Util {
	static final String TAG = "ADView";
	static final boolean DEBUG = false;

	static double longid;						//經度
	static double latid;						//緯度
	
	static String getDeviceName() {
		return Build.MODEL;
	}
	
	public static String getLat(Context context) {
		return String.valueOf(LocationService.getLatitude(context));
	}
	
	public static String getLon(Context context) {
		return String.valueOf(LocationService.getLongitude(context));
	}
	
	public static int getCatogoryType(){
		return 0;
	}	
		
	public static int getPlatformType(){
		return 2;
	}
	
	static String getScreenSize(Activity acitvity) {
		DisplayMetrics metrics = new DisplayMetrics();
		acitvity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Width and height are joined with nothing between them, so 480 by 800 gives "480800".
		return new StringBuilder(String.valueOf(metrics.widthPixels))
		.append("")
		.append(metrics.heightPixels)
		.toString();
	}
	

	// Portrait when portrait is requested, landscape for anything else
	static int getDeviceOrientation(Activity activity) {
		// Uses the orientation the activity requested, not how the device is currently held.
		return activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}
	
	static String getDeviceID(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String device_id = tm.getDeviceId();
		// A null device ID becomes "0" so the request string never contains "null" here.
		if(device_id == null)  device_id = "0";
		return device_id;
	}

	static String getMobileOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getNetworkOperator gives the numeric MCC+MNC code; an empty code becomes "0".
		return tm.getNetworkOperator().equals("")? "0" : tm.getNetworkOperator();
	}
	
	static String getDeviceVersion() {
		return Build.VERSION.RELEASE; 
	}
	
	public static String getLocation(Context context) {
		double latitude		= LocationService.getLatitude(context);  
		double longitude 	= LocationService.getLongitude(context);
		// Joined with a comma, e.g. "25.03,121.56".
		String res 			= latitude+","+longitude;
		return 	res;
	}	
	

}
