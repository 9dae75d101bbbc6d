package com.tortafen.ad.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class LocationService extends Service implements LocationListener {

    private static final String TAG = "LocationService";

    private static final String PREF_CURRENT_LOC = "pref_current_loc";
    private static final String PREF_CURRENT_LOC_LATITUDE = "dLatitude";
    private static final String PREF_CURRENT_LOC_LONGITUDE = "dLongitude";
    private static final String PREF_CURRENT_LOC_UPDATE_TIME = "lUpdateTime";
    private static final String PREF_NEAREST_CITY_ID = "nNearestCityID";

    private static final int MIN_UPDATE_SECONDS = 15;
    private static final int MIN_UPDATE_DISTANCE = 10;

    private SharedPreferences mPref;
    private LocationManager mLocMgr;
    private Criteria mCriteria;

    public LocationService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mPref = getSharedPreferences(PREF_CURRENT_LOC, MODE_PRIVATE);
        mLocMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
        mCriteria = new Criteria();
        mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        mCriteria.setPowerRequirement(Criteria.POWER_LOW);
        mCriteria.setCostAllowed(true);
        mCriteria.setAltitudeRequired(false);
        mCriteria.setBearingRequired(false);
        mCriteria.setSpeedRequired(false);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Location mLoc = null;
        try {
            //取得最佳提供者
            String bestProvider = mLocMgr.getBestProvider(mCriteria, true);
            if (bestProvider != null) {
                //取得最後資料，但沒有就是null，並非定位
                mLoc = mLocMgr.getLastKnownLocation(bestProvider);
            } else {
                List<String> providers = mLocMgr.getProviders(mCriteria, true);
                if(providers!=null)
                for (String provider : providers) {
                    mLoc = mLocMgr.getLastKnownLocation(provider);
                    if (mLoc != null)
                        break;
                }
            }

            List<String> providers = mLocMgr.getAllProviders();
            for (String provider : providers) {
                //供應者,最少通知時間(毫秒),最少通知距離(公尺),啟用裝置位置更新
                try {
                    mLocMgr.requestLocationUpdates(provider, MIN_UPDATE_SECONDS * 1000, MIN_UPDATE_DISTANCE, this);
                } catch (Exception ex) {
                    Log.w(TAG, "requestLocationUpdates failed: " + provider, ex);
                }
            }
        } 
        catch (Exception ex) {
            Log.v(TAG, "", ex);
        }
        finally{
            //取得mLoc，儲存目前位置
            if (mLoc != null) {
                saveMyLocation(mLoc, mPref.getInt(PREF_NEAREST_CITY_ID, 1));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 當服務結束，便會呼叫onDestory方法
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocMgr != null)
            mLocMgr.removeUpdates(this);
    }

    /**
     * 儲存我的位置，需要經緯度.位置更新時間和最近的城市ID
     */
    synchronized void saveMyLocation(Location location, int nNearestCityID) {
        long updateTime = location.getTime();
        if (updateTime >= mPref.getLong(PREF_CURRENT_LOC_UPDATE_TIME, updateTime)) {
            Log.v(TAG, "Location provider: " + location.getProvider());
            Log.v(TAG, "Location accuracy: " + location.getAccuracy());
            Log.v(TAG, "Location fix time: " + updateTime);
            mPref
                    .edit()
                    .putFloat(PREF_CURRENT_LOC_LATITUDE, (float) location.getLatitude())
                    .putFloat(PREF_CURRENT_LOC_LONGITUDE, (float) location.getLongitude())
                    .putLong(PREF_CURRENT_LOC_UPDATE_TIME, location.getTime())
                    .putInt(PREF_NEAREST_CITY_ID, nNearestCityID)
                    .commit();
        }
    }

    /**
     * 取得現在位置
     *
     * @param ctx
     * @return 緯度
     */
    public static double getLatitude(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(PREF_CURRENT_LOC,
                Context.MODE_PRIVATE);
        return pref.getFloat(PREF_CURRENT_LOC_LATITUDE, 25.027285f);
    }

    public static double getLongitude(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(PREF_CURRENT_LOC,
                Context.MODE_PRIVATE);
        return pref.getFloat(PREF_CURRENT_LOC_LONGITUDE, 121.52226f);
    }

    /**
     * 從 preference 抓取目前的 nNearestCityID 參數值
     *
     * @param ctx
     * @return 最近的城市ID
     */
    public static int getNearestCityID(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(PREF_CURRENT_LOC,
                Context.MODE_PRIVATE);
        return pref.getInt(PREF_NEAREST_CITY_ID, 1);
    }

    /**
     * 自己實作 LocationListener,進行位置更新
     * 當位置移動每 10 公尺，便動態取得所在的位置
     */
    @Override
    public void onLocationChanged(final Location location) {
        saveMyLocation(location, mPref.getInt(PREF_NEAREST_CITY_ID, 1));
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveMyLocation(location, mPref.getInt(PREF_NEAREST_CITY_ID, 1));
            }
        }).start();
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
