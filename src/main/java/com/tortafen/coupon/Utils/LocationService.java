/*
 * Keeps the device's latest coarse position in a preferences file that the static getters read
 * back. The constructor seeds the file from a cached fix, then registers for updates from every
 * provider. Each onLocationChanged overwrites the stored fix, and removeUpdate stops the updates.
 * The fields are static, so each new instance replaces what earlier instances set.
 */
package com.tortafen.coupon.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

/**
 * 取得目前系統所定位的經緯度數值
 * @see Location
 *
 */
public class LocationService implements LocationListener {

	private static final String TAG 						= "LocationService";
	/**
	 * Holds 300000, which is passed as the minimum number of milliseconds between updates: five
	 * minutes.
	 */
	private static final long 	MIN_UPDATE_SECONDS 			= 5 * 60 * 1000;
	/**
	 * Minimum movement in metres before a provider reports again.
	 */
	private static final int 	MIN_UPDATE_DISTANCE 		= 300;
	private static Criteria 	mCriteria;
	private static LocationManager mLocMgr;
	
	private static SharedPreferences mPref;
	private static final String 	PREF_CURRENT_LOC 			= "pref_current_loc";
	private static final String 	PREF_CURRENT_LOC_LATITUDE 	= "dLatitude";
	private static final String 	PREF_CURRENT_LOC_LONGITUDE 	= "dLongitude";
	private static final String 	PREF_CURRENT_LOC_UPDATE_TIME= "lUpdateTime";
	
	public LocationService(Context ctx){
		// Mode 0 makes the file private to the app; the static getters open the same file by name.
		mPref    = ctx.getSharedPreferences(PREF_CURRENT_LOC, 0);
		mLocMgr  = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		mCriteria= new Criteria();
		
		mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
		mCriteria.setPowerRequirement(Criteria.POWER_LOW);
		mCriteria.setCostAllowed(true);
		mCriteria.setAltitudeRequired(false);
		mCriteria.setBearingRequired(false);
		mCriteria.setSpeedRequired(false);
		
		try {
	        // Only enabled providers count; when there is no best match, the first enabled
	        // matching provider that has a cached fix is used instead.
	        String provider = mLocMgr.getBestProvider(mCriteria, true);
	        if (provider != null) {
	            Location location = mLocMgr.getLastKnownLocation(provider);
	            if (location != null) {
	                saveMyLocation(location);
	            }
	        }
	        else {
	            List<String> providers = mLocMgr.getProviders(mCriteria, true);
	            if (providers != null) {
	                for (String prov : providers) {
	                    Location location = mLocMgr.getLastKnownLocation(prov);
	                    if (location != null) {
	                        saveMyLocation(location);
	                        break;
	                    }
	                }
	            }
	        }

	        List<String> providers = mLocMgr.getAllProviders();
	        // Providers are registered one by one, so a provider that refuses, for example through
	        // a permission error, is skipped without dropping the rest.
	        for (String prov : providers) {
	            try {
	                mLocMgr.requestLocationUpdates(prov, MIN_UPDATE_SECONDS,
	                        MIN_UPDATE_DISTANCE, this);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }

        } catch (Exception e) {
            e.printStackTrace();
        }
		
	}
	
	public void removeUpdate(){
		if(mLocMgr != null){
			mLocMgr.removeUpdates(this);
			// Cleared so that later calls do nothing.
			mLocMgr = null;
		}
	}
	
	/**
	 * 把取到的經緯度資料存在 SharedPreferences
	 * @param loc
	 */
	synchronized void saveMyLocation(Location loc){
		// commit writes synchronously; the coordinates are narrowed to float before they are
		// stored.
		mPref.edit()
		.putFloat(PREF_CURRENT_LOC_LATITUDE, (float)loc.getLatitude())
		.putFloat(PREF_CURRENT_LOC_LONGITUDE,(float)loc.getLongitude())
		.putLong (PREF_CURRENT_LOC_UPDATE_TIME,loc.getTime())
		.commit();
	}
	
	/**
	 * 取得目前位置緯度
	 * @param ctx	Application context
	 * @return 		latitude
	 */
	static public double getLatitude(Context ctx){
		// The fixed default is returned until a fix has been saved.
		double lat = ctx.getSharedPreferences(PREF_CURRENT_LOC, 0).getFloat(PREF_CURRENT_LOC_LATITUDE, 25.027285f);
		return lat;
	}
	
	
	/**
	 * 取得目前位置經度
	 * @param ctx	Application context
	 * @return 		longitude
	 */
	static public double getLongitude(Context ctx){
		double lng = ctx.getSharedPreferences(PREF_CURRENT_LOC, 0).getFloat(PREF_CURRENT_LOC_LONGITUDE, 121.522260f);
		return lng;
	}

	@Override
	public void onLocationChanged(Location loc) {
		
		long time = loc.getTime();
		long updateTime = mPref.getLong(PREF_CURRENT_LOC_UPDATE_TIME, 0);
		
		// Every reported fix overwrites the stored one, whatever its time.
		saveMyLocation(loc);
		
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
