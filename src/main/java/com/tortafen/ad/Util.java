package com.tortafen.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tortafen.ad.util.LocationService;

class Util {
	
	static final boolean DEBUG = false;
	static final String TAG = "ADView";

	static double latid;
	static double longid;

///////////////////////////PLATFORM TYPE /////////////////////////////////
	
	public static int getPlatformType() {
		return 2;
	}
	
//////////////////////////// CATOGORY NUMBER ///////////////////////////
	
	public static int getCatogoryType(){
		return 0;
	}
	
////////////////////////////SCREEN SIZE /////////////////////////////////	
	static String getScreenSize(Activity acitvity) {
		DisplayMetrics dm = new DisplayMetrics();
		acitvity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new StringBuilder(String.valueOf(dm.widthPixels)).append("x").append(dm.heightPixels).toString();
	}
	
//////////////////////////// DEVICE NAME ///////////////////////////
	static String getDeviceName(){		
		return Build.MODEL;
	}
	
////////////////////////// DEVICE VERSION //////////////////////////
	 static String getDeviceVersion(){		 
		 return Build.VERSION.RELEASE;
	 }
	
/////////////////////// Device orientation ////////////////////////
	static int getDeviceOrientation(Activity activity){
		int orientation;

		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
			orientation= Configuration.ORIENTATION_PORTRAIT;
		}else{
			orientation= Configuration.ORIENTATION_LANDSCAPE;
		}
		
		return orientation;
	}
	
	
////////////////////////// DEVICE ID ////////////////////////////////
	 static String getDeviceID(Context context) {
		 TelephonyManager tm =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		 String DeviceId = tm.getDeviceId();
		 if(DeviceId==null)DeviceId = "0";			
		 return DeviceId;
	 }
		
		
////////////////////////// MOBILE OPERATORS NAME ////////////////////////////////	 
	 static String getMobileOperatorName(Context context){
		 TelephonyManager tm =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		 String MOperatorName = tm.getNetworkOperator();
		 if(MOperatorName.equals(""))
			 MOperatorName = "0";
		 return MOperatorName;
	 }
	 
	 public static String getLocation(Context context) {
		 double latid=LocationService.getLatitude(context);
		 double longid=LocationService.getLongitude(context);
		 
		 return latid + "," + longid;
		}

	public static String getLat(Context context) {
		 double latid=LocationService.getLatitude(context);
		 
		return String.valueOf(latid);
	}

	public static String getLon(Context context) {
		 double longid=LocationService.getLongitude(context);

		return String.valueOf(longid);
	}	 

}
