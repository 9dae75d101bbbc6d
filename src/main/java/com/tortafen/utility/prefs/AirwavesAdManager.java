/*
 * Tracks the Airwaves ad campaign in slot 104. While its time window is open it switches the
 * vehicle mark, guidance voice and engine ad flag on, and it switches them back once the window
 * closes. applyAdInfo stores the window from a server response into NaviSettings and clears the
 * cached check. AirwavesTimeChecker reads that window once, caches the result in static fields and
 * ANDs it with a map-version check on every call. checkAirwavesAdAction then runs the first-start
 * vehicle change, the first-start voice change, the one-time restore and the engine settings, each
 * first-start or restore step guarded by its own persisted flag.
 */
package com.tortafen.utility.prefs;

import android.content.Context;

import com.tortafen.response.advert.AdvertItem;
import com.tortafen.response.advert.AdvertResponse;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.callbacks.VehicleKey;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AnalyticsHelper;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.LocationPrefs;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.ad_activity.AdActivity;

import java.util.Calendar;

public class AirwavesAdManager {
    private static AirwavesAdManager instance;
    /**
     * Shared by every caller: once true, AirwavesTimeChecker reuses its cached window result until
     * resetChecked runs.
     */
    private static boolean adChecked = false;
    /**
     * Slot 104 identifies this campaign in the server item list and in the stored start and expiry
     * settings.
     */
    private static final AdActivity adSlot = new AdActivity(104);
    private AirwavesAdManager(){}
    
    public static AirwavesAdManager getInstance(){
        if(instance == null) instance = new AirwavesAdManager();
        return instance;
    }

    /**
     * Forces the next isTimeAvailable call to reread the stored window; applyAdInfo calls this
     * after saving new times.
     */
    public static void resetChecked(){
    	adChecked = false;
    	AirwavesTimeChecker.timeAvailable = false;
    }

    /**
     * Order matters: the setup steps run before restoreIfAirwavesEnded, which only acts once the
     * setup flag exists and the window has closed.
     */
    public void checkAirwavesAdAction(Context context){
    	DebugHelper.logDebug("AirwavesAdManager", "checkAirwavesAdAction");
    	changeVehicleIndexIfFirstStart(context);
    	changeEngineVoiceIfFirstStartAndMapCorrect(context);
    	restoreIfAirwavesEnded(context);
		forceChangeIfAvailableEach(context);
    }

	private void forceChangeIfAvailableEach(Context context) {
		DebugHelper.logDebug("AirwavesAdManager", "forceChangeIfAvailableEach");
	    // Arrow marks are enabled only when the window is open and the Airwaves theme setting is
	    // on; nothing here turns them off.
	    if(isAdEnabled(context)){
	        setArrowMarkOn();
	    }
		// The voice-prefix setting for slot 104 is read here and, while the window is open, passed
		// on to the engine by setEngineAirwavesAdOn.
		boolean isAdVoicePrefix = NaviSettings.AdActivityExpiry.isAdActivityVoicePreFix(context, new AdActivity(104));
	    if(AirwavesTimeChecker.isTimeAvailable(context) && isAdVoicePrefix){
			setEngineAirwavesAdOn(context);
	    }
	}
	
    private void changeVehicleIndexIfFirstStart(Context context){
    	DebugHelper.logDebug("AirwavesAdManager", "changeVehicleIndexIfFirstStart");
        // The setup flag is written even when the premium check inside forceChangeVehicleIndex
        // skips the change, so the vehicle switch is tried only once.
        if(!NaviSettings.AirwaveSetup.isAirwavesSetUp(context)){
            if(AirwavesTimeChecker.isTimeAvailable(context)){
                DebugHelper.logDebug("AirwavesAdManager", "First time to launcher airwaves function...");
                forceChangeVehicleIndex(context);
                NaviSettings.AirwaveSetup.setAirwavesSetUp(context);
            }
        }
    }
    
    private void changeEngineVoiceIfFirstStartAndMapCorrect(Context context){
    	DebugHelper.logDebug("AirwavesAdManager", "changeEngineVoiceIfFirstStartAndMapCorrect");
    	if(!NaviSettings.AirwaveSetup.isAirwavesVoiceSetUp(context)){
    		if(AirwavesTimeChecker.isTimeAvailable(context)){
				// Besides the open window, the stored map version must exceed a fixed threshold;
				// until it does, the voice flag stays unset and the change is retried on later
				// calls.
				if (isAfterLaunchDate(context)) {
					// 104 is the voice index that isAirwavesVoiceSelected treats as the Airwaves
					// voice; 0 is passed as the TTS rate.
					forceChangeVoiceIndex(context, 104, 0);
					NaviSettings.AirwaveSetup.setAirwavesVoiceSetUp(context);
				}
    		}
    	}
    }
    
    private void setArrowMarkOn(){
        DebugHelper.logDebug("AirwavesAdManager", "MV3D_SetArrowMarkOn...");
        EngineApi.MV3D_SetArrowMarkOn();
    }
    
    private void forceChangeVehicleIndex(Context context){ // vehicle mark index becomes 3
        DebugHelper.logDebug("AirwavesAdManager", "forceChangeVehicleIndex");
        // Double negative: the index changes only for premium installs, and it is written both to
        // settings and to the vehicle API so the two stay in step.
        if( ! NaviTypeHelper.PremiumCheck.isNotPremium(context)){
			NaviSettings.VehicleMark.setVehicleMarkIndex(context, new VehicleKey(0), 3);
            EvvovoApi.VehicleApi.setVehicleMarkIndex(context,3);
        }
    }
    
    private void restoreVehicleIndex(Context context){ // vehicle mark index back to 0
        DebugHelper.logDebug("AirwavesAdManager", "restoreVehicleIndex");
        if( ! NaviTypeHelper.PremiumCheck.isNotPremium(context)){
			NaviSettings.VehicleMark.setVehicleMarkIndex(context, new VehicleKey(0), 0);
            EvvovoApi.VehicleApi.setVehicleMarkIndex(context,0);
        }
    }
    
    
    private void restoreIfAirwavesEnded(Context context){
        // set up before but no longer available: restore once
        if(NaviSettings.AirwaveSetup.isAirwavesSetUp(context) && !AirwavesTimeChecker.isTimeAvailable(context)) {
            // The restored flag makes this run at most once after the window closes, so later
            // voice or vehicle choices are not overwritten on every call.
            if(!NaviSettings.AirwaveSetup.isAirwavesRestored(context)){
                restoreNonAirwavesStatus(context);
                NaviSettings.AirwaveSetup.setAirwavesRestored(context);
            }

        }

    }
    /**
     * Calendar.getInstance keeps the current time of day, so the result is a fixed calendar day at
     * the current clock time plus eight hours, in the device time zone.
     */
    public long getEndTimeMillis(){ // fallback period used when no ad item is found
		Calendar c = Calendar.getInstance();
		c.set(2016, Calendar.MARCH, 31);
		c.add(Calendar.HOUR, 8);

		return c.getTimeInMillis();
    }

    private void restoreNonAirwavesStatus(Context context){
        DebugHelper.logDebug("AirwavesAdManager", "restoreNonAirwavesStatus");
        restoreVehicleIndex(context);
    	forceChangeVoiceIndex(context, 0, 0);// 0 is the default voice index
    }
    
    private void forceChangeVoiceIndex(final Context context, final int voiceIndex, final int ttsRate){
        DebugHelper.logDebug("AirwavesAdManager", "forceChangeVoiceIndex");
        // The voice change and its 200 ms pause run on a separate thread, so the caller does not
        // wait.
        new Thread(new Runnable(){
            public void run(){
                changeVoiceIndex(context, voiceIndex, ttsRate);
            }
        }).start();
    }
    
    public void applyAdInfo(Context context, AdvertResponse response){
    	long startMillis ;
    	long endMillis ;
		if(response==null || !response.isSuccess()) return;
		// Looks up this campaign's slot among the response items; the DebugHelper.isMock branch
		// below replaces the result with a fixed item for the same slot.
		AdvertItem item = AdChecker.findAdItem(response, adSlot );
        // mock data for testing
        if(DebugHelper.isMock){
        	item = new AdvertItem(adSlot.getSlotId(), 0, "Airwaves2017", 1511762338L, 1517763338L);
        }
    	if(item!=null){
    		endMillis = item.getEndDateMillis();
    		startMillis = item.getStartDateMillis();
    	}else{
	 		// Without an item, both bounds get the same fallback instant, so the window is a
	 		// single millisecond and isWithinRange is true only at exactly that time.
	 		endMillis = getEndTimeMillis(); 
	 		startMillis = getEndTimeMillis();
    	}
    	// The end time goes to the expiry setting and the start time to the start setting;
    	// checkTimeAvailable reads them back in that pairing.
    	AirwavesTimeChecker.saveTimeStart(context, endMillis);
    	AirwavesTimeChecker.saveTimeLimit(context, startMillis);
    	resetChecked();
    }
    
    /**
     * Runs on the thread started by forceChangeVoiceIndex: the analytics event first, then the
     * voice language, a 200 ms pause, then the TTS rate.
     */
    private void changeVoiceIndex(final Context context, int voiceIndex, int ttsRate){
    	sendGaEvent(context, voiceIndex);
        SettingEngine.VoiceLanguage.changeVoiceLanguage(context, voiceIndex);
        waitBriefly();
        SettingEngine.TtsTonic.applyTtsTonic(context, ttsRate);
    }
    
    private void waitBriefly(){
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // An interrupt only shortens the pause; the TTS rate is still applied afterwards.
            e.printStackTrace();
        }
    }
    
    private void sendGaEvent(Context context, int voiceIndex){
    	DebugHelper.logDebug("AirwavesAdManager", "sendGaEvent");
    	// Voice index 104 logs the Airwaves label; every other index, including the restore value
    	// 0, logs the other voice label.
    	if(voiceIndex == 104){
    		AnalyticsHelper.logAnalyticsEvent(context, context.getString(R.string.ga_category_voice_setting),
    				context.getString(R.string.ga108_action_voice_setting),
    				context.getString(R.string.ga108_label_voice_setting_mandarin_airwaves));
    	}else{
    		AnalyticsHelper.logAnalyticsEvent(context, context.getString(R.string.ga_category_voice_setting),
    				context.getString(R.string.ga108_action_voice_setting),
    				context.getString(R.string.ga108_label_voice_setting_mandarin_molly));
    	}
        
    }

    private void setEngineAirwavesAdOn(Context context){
        DebugHelper.logDebug("AirwavesAdManager", "setEngineAirwavesAdOn");
        // Passes slot 104 and the current voice-prefix setting to the engine; the only caller
        // invokes this while the window is open.
        EngineApi.GUIDE_EnableADNavi(104, NaviSettings.AdActivityExpiry.isAdActivityVoicePreFix(context, new AdActivity(104)));
    }
    
    /**
     * Returns the navigation sound directory path from DataDirectoryHelper, not display text.
     */
    public String getAirwavesText(Context context){
		return DataDirectoryHelper.getNaviSoundPath(context);
    }
    
    public String getAirwavesSubtitle(Context context){
        return DataDirectoryHelper.getVrSoundPath(context);
    }
    
    public boolean isAirwavesVoiceSelected(Context context){
        int curVoice =  SettingEngine.VoiceLanguage.getVoiceLanguage(context);
        return curVoice == 104;
    }


    public static boolean isAdEnabled(Context context){
        boolean isAvailableTime = AirwavesTimeChecker.isTimeAvailable(context);
        boolean isOpen = NaviSettings.AirwaveTheme.isAirwaveThemeOpen(context);
        return isAvailableTime && isOpen;
    }



	public static boolean isAfterLaunchDate(Context context) {
		String mapVersion = LocationPrefs.readMapVersion(context);
		// Parses the stored map version as an integer and requires it to be above a fixed
		// threshold.
		return Integer.valueOf(mapVersion) > 20171120;
	}
    
    private static boolean isAfterStartDate(Context context){
    	String mapVersion = LocationPrefs.readMapVersion(context);
    	// A missing map version counts as not started; otherwise the version must reach a fixed
    	// threshold.
    	return mapVersion==null?false:Integer.valueOf(mapVersion)>=20161121;
    }
    
    public static class AirwavesTimeChecker{
		private static boolean timeAvailable = false; // cached result of the first check
        /**
         * Writes the given value to the slot's expiry setting; applyAdInfo passes the window end
         * here.
         */
        public static void saveTimeStart(Context context, long timeStart){
            NaviSettings.AdActivityExpiry.setAdActivityExpired(context, adSlot, timeStart);
        }

	    /**
	     * Writes the given value to the slot's start setting; applyAdInfo passes the window start
	     * here.
	     */
	    private static void saveTimeLimit(Context context, long timeLimit){
		    NaviSettings.AdActivityExpiry.setAdActivityStart(context, adSlot, timeLimit);
	    }
        /** The map screen's name for isTimeAvailable. */
        public static boolean isInTime(Context context){
            return isTimeAvailable(context);
        }

        public static boolean isTimeAvailable(Context context){
	        long currentMillis = System.currentTimeMillis();
	        return checkTimeAvailable(context, currentMillis);
        }
        private static boolean checkTimeAvailable(Context context, long currentMillis){
	        if(!adChecked) {
		        DebugHelper.logDebug("AirwavesAdManager", "first time to check mTimeAvailable");
		        // The stored expiry becomes the upper bound and the stored start the lower one;
		        // defaultExpiryTime is passed to the start lookup.
		        timeAvailable = isWithinRange(currentMillis, NaviSettings.AdActivityExpiry.getAdActivityExpired(context, adSlot), NaviSettings.AdActivityExpiry.getAdActivityStart(context, adSlot, NaviSettings.AdActivityExpiry.defaultExpiryTime()) );
		        adChecked = true;
	        }
	        // Only the window result is cached; the map-version check runs on every call, so a map
	        // update changes the result without resetChecked.
	        boolean afterStart = isAfterStartDate(context);
	        return timeAvailable && afterStart;
        }
        
        public static boolean isWithinRange(long currentSystemTimeInMillis, long timeLimitInMillis, long timeStartInMillis){
            // Both bounds are inclusive: with start 1000 and limit 2000, the times 1000 and 2000
            // pass, while 999 and 2001 do not.
            boolean isAvailable = (currentSystemTimeInMillis >= timeStartInMillis)&&(currentSystemTimeInMillis <= timeLimitInMillis);
            DebugHelper.logDebug("AirwavesAdManager", "isAvailable:"+ isAvailable +
                    "\ntimeStartInMillis:"+ timeStartInMillis +
                    "\ntimeLimitInMillis:" + timeLimitInMillis +
                    "\ncurrentSystemTimeInMillis:" + currentSystemTimeInMillis
            );
            return isAvailable;
        }
    }
    
}
