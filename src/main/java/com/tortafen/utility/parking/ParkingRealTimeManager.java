/*
 * Keeps one app-wide cache of live parking-lot status, keyed by code, and refreshes it from a web
 * service. syncExtraParkingData fetches only when the network is up, no fetch is running, and the
 * cache either lacks a requested code or is more than five minutes old. The AsyncTask marks the
 * sync as running, makes the request off the main thread, and on success replaces the whole cache
 * and its timestamp. Callers learn the outcome through ParkingSyncCallback. clearCache makes the
 * next check count as expired and missing.
 */
package com.tortafen.utility.parking;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.json.WebAgent;
import com.tortafen.model.ParkingListResult;
import com.tortafen.model.ParkingLot;
import com.tortafen.request.UkCodeListRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.MapState;
import com.tortafen.utility.NaviTypeHelper;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class ParkingRealTimeManager {

    /**
     * Created on the first getInstance call, with no locking.
     */
    static ParkingRealTimeManager instance;

    private static final boolean DEBUG = DebugLog.debugParking;

    HashMap<String, ParkingLot> parkingCache;
    /**
     * Starts at 0 rather than -1. Elapsed time is then measured from the epoch, so the cache still
     * counts as expired before the first sync.
     */
    public long lastSyncTime;
    /**
     * Set in onPreExecute and cleared in handleResult, so a second request is refused while one is
     * in flight.
     */
    private boolean syncing = false;

    public static ParkingRealTimeManager getInstance(){

        if (instance == null)
            instance = new ParkingRealTimeManager();

        return instance;
    }

    public void clearCache(){
        parkingCache = null;
        lastSyncTime = -1;
    }

    public HashMap<String, ParkingLot> getCache() {
        return parkingCache;
    }

    public boolean isCacheExpired(){
        // Five minutes is 300,000 ms; clearCache's -1 makes this true at once.
        return lastSyncTime < 0 || (System.currentTimeMillis() - lastSyncTime) > (60 * 1000 * 5); // Do sync when last synced time older than 5 mins
    }

    // Returns true only when the cache exists and holds data for every given code
    public boolean isCacheMissing(ArrayList<String> ukList){

        // With a cache present and an empty code list, the loop never runs and the method returns
        // true.
        boolean missing = true;

        if (parkingCache != null){

            missing = false;

            for (String uk : ukList){

                missing = parkingCache.get(uk) == null;

                if (missing)
                    break;
            }

        }

        return !missing;
    }

    public boolean shouldShowOfflineParking(Context context, String startSearchKeyWord){

        boolean showOfflineParking = false;
        boolean isNotPremium = NaviTypeHelper.PremiumCheck.isNotPremium(context);
        // startSearchKeyWord must be non-null, because equals is called on it.
        boolean isStartSearchSameAsParkingType = startSearchKeyWord.equals(context.getString(R.string.ui_parking));

        // True only for premium users whose search keyword equals the parking label string.
        showOfflineParking = !isNotPremium && isStartSearchSameAsParkingType;

        return showOfflineParking;
    }

    public void syncExtraParkingData(final Context context, final ArrayList<String> ukCodes, ArrayList<NDB_RESULT> parkingPoint, final ParkingSyncCallback callback){

        boolean isNetworkWorking = AppUtils.checkNetwork(context);
        // Negates isCacheMissing, so this is true when the cache is absent or lacks any requested
        // code.
        boolean noAllCacheData = !isCacheMissing(ukCodes);
        boolean isLastCheckTimeTooOld = isCacheExpired();
        // For example: network up, no sync running, cache complete but six minutes old gives true.
        boolean isSyndUpdate = isNetworkWorking && !syncing && (noAllCacheData || isLastCheckTimeTooOld);

        DebugLog.logDebug(DEBUG, this.getClass().getSimpleName(), "syncExtraParkingDataFromWeb()\n isNetworkWorking:" + isNetworkWorking + "\n noAllCacheData:" + noAllCacheData
                + "\n isLastCheckTimeTooOld:" + isLastCheckTimeTooOld + "\n mSyncing:" + syncing + "\n isSyndUpdate:" + isSyndUpdate);

        // In the skip branch, the callback fires only when the cache already covers every code.
        // Being offline or mid-sync with an incomplete cache produces no callback.
        if (isSyndUpdate){

            // With no parking points, a due sync is skipped and no callback fires.
            if (parkingPoint != null && parkingPoint.size() > 0) {

                new AsyncTask(){

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        callback.onSyncStart();
                        syncing = true;
                    }

                    @Override
                    protected Object doInBackground(Object[] objects) {
                        return syncInBackground(objects);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        handleResult((ParkingListResult) o);
                    }

                    protected ParkingListResult syncInBackground(Object... params) {
                        ParkingListResult result = null;

                        UkCodeListRequest request = new UkCodeListRequest("", ukCodes);
                        //get parking status
                        result = WebAgent.getParkingByUks(context, request);

                        return result;
                    }

                    protected void handleResult(ParkingListResult result) {
                        // super.onPostExecute is AsyncTask's default, which does nothing with the
                        // result.
                        super.onPostExecute(result);

                        syncing = false;

                        // Only output code 1 counts as success. On failure, the old cache and
                        // lastSyncTime are kept.
                        if (result != null && result.getOutputCode() == 1) {

                            parkingCache = result.getParkingMap();
                            lastSyncTime = System.currentTimeMillis();

                            callback.onSyncSuccess();

                        } else
                            callback.onSyncFailed();
                    }
                }.execute();
            }
        }
        else {

            // Even though not sync with web data, but parking icons are all completed. We should send onSyncSuccess();
            if (!noAllCacheData)
                callback.onSyncSuccess();
        }
    }

    /**
     * This real time query system depend map data, while data version out of date, then web query doesn't support.
     */
    public boolean isVersionSupported(Context context){

        String version = MapState.readMapVersion(context);
        boolean isSupported = false;

        try {

            // A null or non-numeric version throws, which is caught, and the method returns false.
            int versionInt = Integer.valueOf(version);

            // The version is compared as a plain number, so 20160919 is rejected and 20160920 is
            // accepted.
            isSupported = versionInt >= 20160920;

        } catch (Exception e){
            e.printStackTrace();
        }

        return isSupported;
    }

    /**
     * For each sync that starts, onSyncStart comes first, then exactly one of onSyncSuccess or
     * onSyncFailed.
     */
    public interface ParkingSyncCallback {
        void onSyncStart();
        void onSyncSuccess();
        void onSyncFailed();
    }
}
