/*
 * Routes app analytics to Firebase Analytics. A category/action/label event becomes a Firebase
 * event named after the category, with the rest as bundle parameters. Screen names go to
 * setCurrentScreen, and registration clicks are labelled by where the login started. Every
 * Firebase call is wrapped so that an exception is printed rather than thrown.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;

public class AnalyticsHelper {

	/**
	 * 記錄Analytics event
	 * @param context
	 * @param category
	 * @param action
	 * @param label
	 */
	public static void logAnalyticsEvent(Context context, String category, String action, String label){
		logEventWithValue(context,category,action,label,null);
	}
	
	public static void logFirebaseEvent(Context context, String itemName, Bundle bundle){
		try{

	        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(context);
	        fa.logEvent(itemName, bundle);
	       }catch(Exception e){
	    	   e.printStackTrace();
	       }
	}
	
	/**
	 * 記錄Google Analytics event
	 * @param context
	 * @param category
	 * @param action
	 * @param label
	 * @param value
	 */
	/** The map screen's name for logEventWithValue. */
	public static void sendEvent(Context context, String category, String action, String label, long value){
		logEventWithValue(context, category, action, label, value);
	}

	public static void logEventWithValue(Context context, String category, String action, String label, Long value){
		// A null or empty category is dropped because it becomes the Firebase event name.
		if (category == null || category.isEmpty()) {
			return;
		}
		
		try{
	        //用Firebase Analytics
	        Bundle params = new Bundle();
	        if(DeviceUtils.isValidString(label))
	        	params.putString("label", label);
	        	
	        
	        // The Long is unboxed and stored as a double, so 42 is sent as 42.0.
	        if(value !=null)
	        	params.putDouble("value", value.longValue());
	        
	        if(DeviceUtils.isValidString(action)){
	        	action = action.replace(" ", "_"); //replace spaces to underscore
	        	params.putString("action", action);
	        }
	        // Spaces become underscores in both action and category; e.g. category "Map Screen"
	        // with action "zoom in" logs event "Map_Screen" with action "zoom_in".
	        category = category.replace(" ", "_"); //replace spaces to underscore
	        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(context);
	        fa.logEvent(category, params);
	       }catch(Exception e){
	    	   e.printStackTrace();
	       }
	}

	
	
	/**
	 * 記錄畫面路徑
	 * @param activity
	 * @param name
	 */
	public static void setScreenName(Activity activity, final String name){
		
		if (name == null || name.isEmpty()) {
			return;
		}
		// Same underscore rule as events; a null class override leaves Firebase to use the
		// activity's class name.
		String callDetailTrack = name.replace(" ", "_");
		try {
			FirebaseAnalytics fa = FirebaseAnalytics.getInstance(activity);
			fa.setCurrentScreen(activity, callDetailTrack, null /* class override */);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//GA特別為註冊開的
	public static void logRegisterClick(Context context, int from) {
		String category = context.getString(R.string.ga_category_login_home);
		String actionName = context.getString(R.string.ga_action_login_click_register);
		String fromWhere = context.getString(R.string.ga93_label_login_from_setting);
		// Any from value not listed keeps the default label read above.
		switch (from) {
		case 2:
			fromWhere = context.getString(R.string.ga90_label_login_from_first_start);
			break;
		case 5:
		case 7:
			fromWhere = context.getString(R.string.ga92_label_login_from_first_fav);
			break;
		case 11:
		case 12:
			fromWhere = context.getString(R.string.ga91_label_login_from_first_home_and_company);
			break;
		case 3:
			fromWhere = context.getString(R.string.ga94_label_login_from_first_trip);
			break;
		}
		// This cast sits outside any try, so it throws ClassCastException when context is not an
		// Activity.
		logAnalyticsEvent((Activity) context, category, actionName, fromWhere);
	}
}
