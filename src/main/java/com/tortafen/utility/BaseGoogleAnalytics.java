/*
 * Sends Google Analytics events and screen views through one static Tracker. The Tracker is built
 * lazily from the global_tracker XML config with advertising ID collection turned on. The event
 * methods resolve the category, and in one overload also the action, from string resources. They
 * then send category, action, label and value, dropping every later field once one is empty or
 * null. Exceptions thrown while building or sending are caught and printed.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.res.Resources;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;

public class BaseGoogleAnalytics{
	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 */
	public static enum TrackerName
	{
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER
	}
   
	private static final String TAG = "BaseGoogleAnalytics";
    /**
     * Created on the first getTracker call with a non-null activity and reused after that;
     * onStartGaPageView also writes it.
     */
    private static Tracker mTracker;

	public static void setGaClickEvent(Activity activity,int categoryId,int actionId,String labelStr,Long value){
		// Nothing is sent unless both resource IDs are positive and the activity is non-null.
		// Example: action "x" with an empty label and value 5 sends only category and action, so
		// the value is lost.
		if(categoryId > 0 && actionId > 0 && activity != null ){		
			try {
				String category = activity.getString(categoryId);
				String action = activity.getString(actionId);
				Tracker tracker = getTracker(activity);
				// An empty action sends the category alone, even if a label and value were given.
				if(tracker != null && UtilityApi.checkStringNotEmpty(category)){
					if(UtilityApi.checkStringNotEmpty(action)){
						if(UtilityApi.checkStringNotEmpty(labelStr)){
							if(value != null){
								tracker.send(new HitBuilders.EventBuilder()
								.setCategory(category)
								.setAction(action)
								.setLabel(labelStr)
								.setValue(value)
								.build());	
							}else{
								tracker.send(new HitBuilders.EventBuilder()
								.setCategory(category)
								.setAction(action)
								.setLabel(labelStr)
								.build());	
							}
						}else{
							tracker.send(new HitBuilders.EventBuilder()
							.setCategory(category)
							.setAction(action)
							.build());	
						}
					}else{
						
						tracker.send(new HitBuilders.EventBuilder()
						.setCategory(category)
						.build());	
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	
	public static void setGaClickEvent(Activity activity,int categoryId,String action,String labelStr,Long value){
		// Only the category ID is checked here; a null activity makes getString throw, which the
		// catch below absorbs, so no hit is sent.
		if(categoryId > 0 ){		
			try {
				DebugHelper.debugLog(TAG, "cateResId:" + categoryId);
				String category = activity.getString(categoryId);
				Tracker tracker = getTracker(activity);
				if(tracker != null && UtilityApi.checkStringNotEmpty(category)){
					if(UtilityApi.checkStringNotEmpty(action)){
						if(UtilityApi.checkStringNotEmpty(labelStr)){
							if(value != null){
								tracker.send(new HitBuilders.EventBuilder()
								.setCategory(category)
								.setAction(action)
								.setLabel(labelStr)
								.setValue(value)
								.build());	
							}else{
								tracker.send(new HitBuilders.EventBuilder()
								.setCategory(category)
								.setAction(action)
								.setLabel(labelStr)
								.build());	
							}
						}else{
							tracker.send(new HitBuilders.EventBuilder()
							.setCategory(category)
							.setAction(action)
							.build());	
						}
					}else{
						
						tracker.send(new HitBuilders.EventBuilder()
						.setCategory(category)
						.build());	
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	
	/**
	 * Returns null for a null activity; otherwise it returns the single shared tracker, creating
	 * it on first use.
	 */
	public static Tracker getTracker(Activity activity){
    	Tracker gTracker = null;
    	if(activity != null){
	    	if(mTracker == null){
	    		gTracker = GoogleAnalytics.getInstance(activity).newTracker(R.xml.global_tracker);
	    		gTracker.enableAdvertisingIdCollection(true);
	    		mTracker = gTracker;
	    	}else{
	    		gTracker = mTracker;
	    	}
	    	
    	}
    	return gTracker;    	
    }
	
	public static void onStartGaPageView(Activity activity,int pageViewId){
    	try {
			// An unknown resource ID is caught as Resources.NotFoundException and nothing is sent.
			onStartGaPageView(activity, activity.getString(pageViewId));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
    }
    public static void onStartGaPageView(Activity activity,String pageViewName){
    	if(UtilityApi.checkStringNotEmpty(pageViewName)){
			try {
				mTracker = getTracker(activity);	
				// The screen name is set just for this hit and then cleared. This stops later
				// events sent through the shared tracker from carrying it.
				mTracker.setScreenName(pageViewName);
				mTracker.send(new HitBuilders.AppViewBuilder().build());
				mTracker.setScreenName(null);
			} catch (Exception e) {
					e.printStackTrace();
			}
    	}		  	
    }
    public static void onStopGaPageView(Activity activity){     	
    	GoogleAnalytics.getInstance(activity).reportActivityStop(activity);       	      	
    }
}
