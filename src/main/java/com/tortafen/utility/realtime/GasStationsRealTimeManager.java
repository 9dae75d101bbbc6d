/*
 * Caches gas-station price data keyed by code and decides when to refresh it from the web. It also
 * holds a static pick record and a static disabled switch. syncFromWeb weighs network state, cache
 * coverage from isAllCached, cache age from isCacheExpired and the syncing flag. It then runs the
 * fetch on an AsyncTask whose result replaces the whole map and stamps lastSyncTime. The callback
 * gets onSyncStart before the fetch, then onSyncSuccess or onSyncFailure. reset clears the map,
 * the timestamp and the disabled flag, so the next sync is forced.
 */
package com.tortafen.utility.realtime;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.json.WebAgent;
import com.tortafen.model.ExtendedPickInfo;
import com.tortafen.model.GasPriceInfo;
import com.tortafen.model.GasStationResult;
import com.tortafen.request.UkCodeRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.MapState;
import com.tortafen.utility.NaviTypeHelper;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.evvovo.engine.struct.NDB_RESULT;

/**
 * 這個為singleton<br>
 * must do some pre condition check, before sync<br>
 */
public class GasStationsRealTimeManager {

    /**
     * Station price info by code; null until a sync succeeds, and null again after reset.
     */
    HashMap<String, GasPriceInfo> gasStations;
    public long lastSyncTime;
    static ExtendedPickInfo pickInfo;
    private boolean syncing;
    static GasStationsRealTimeManager instance;

    private static final boolean debug = DebugLog.DEBUG_GAS_STATION;
    /**
     * Static, so disable affects every caller of the class; reset clears it again.
     */
    private static boolean disabled;

    public static GasStationsRealTimeManager getInstance(){
        if(instance == null){
            instance = new GasStationsRealTimeManager();
        }

        return instance;
    }

    public void reset(){
        gasStations = null;
        // -1 makes isCacheExpired report true, which forces the next sync.
        lastSyncTime = -1;
        disabled = false;
    }

    public HashMap<String, GasPriceInfo> getGasStations() {
        return gasStations;
    }

    public boolean isCacheExpired(){
        final long FIVE_MINS = 1000*60*5;
        return lastSyncTime<0 || System.currentTimeMillis() - lastSyncTime > FIVE_MINS;
    }

    public boolean isAllCached(ArrayList<String> currentKeys){
        boolean needSync = true;

        // A null map means nothing is cached. With a map, an empty key list returns true, and any
        // key that maps to null returns false.
        if(gasStations != null) {

            needSync = false;

            for (String key : currentKeys) {
                if (gasStations.get(key) == null) {
                    needSync = true;
                    break;
                }
            }
        }

        //either one of the key is null throws needSync to true
        return !needSync;
    }

    public boolean isOfflineGasStation(Context context, String titleOfItem) {
        boolean isNotPremium = NaviTypeHelper.PremiumCheck.isNotPremium(context);
        // titleOfItem must be non-null, since equals is called on it.
        boolean isGasStation = titleOfItem.equals(context.getString(R.string.ui_gas_station));

        boolean gasStationWorkOffline = !isNotPremium && isGasStation;

        return gasStationWorkOffline;
    }

    public void syncFromWeb(final Context context, final ArrayList<String> ukCodes, ArrayList<NDB_RESULT> ndbResults, final GasStationSyncCallback callback) {

        final boolean isNetworkWorking = AppUtils.checkNetwork(context);
        boolean noAllCacheData = !isAllCached(ukCodes);
        boolean isLastCheckTimeTooOld = isCacheExpired();
        boolean isSaveToStart = !syncing;

        // Fetch only when online, not already syncing, and either some code is missing or the
        // cache is older than five minutes (300000 ms).
        boolean isSyndUpdate = isNetworkWorking && isSaveToStart && (noAllCacheData || isLastCheckTimeTooOld);

        DebugLog.logDebug(debug, "GasStationsRealTimeManager", "syncExtraGasStationsDataFromWeb()\n isNetworkWorking:" + isNetworkWorking
                + "\n noAllCacheData:" + noAllCacheData
                + "\n isLastCheckTimeTooOld:" + isLastCheckTimeTooOld
                + "\n mSyncing:" + syncing
                + "\n isSyndUpdate:" 		+ isSyndUpdate);

        if (isSyndUpdate){

            // A null or empty result list starts no fetch, and no callback fires in that case.
            if (ndbResults != null && ndbResults.size() > 0){

            new AsyncTask<Object, Object, GasStationResult>() {
                @Override
                protected GasStationResult doInBackground(
                        Object... arg0) {
                    return fetchData(arg0);
                }

                @Override
                protected void onPostExecute(GasStationResult result) {
                    handleResult(result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    callback.onSyncStart();
                    // Set on the UI thread before doInBackground, so a second call made meanwhile
                    // sees syncing and skips the fetch.
                    syncing = true;
                }

                protected GasStationResult fetchData(Object... args) {
                    // The request carries the codes; ndbResults only decide whether a fetch
                    // starts.
                    UkCodeRequest request = new UkCodeRequest("", ukCodes);
                    GasStationResult data = WebAgent.getGasStationsByUks(context, request);

                    return data;
                }

                protected void handleResult(GasStationResult result){
                    super.onPostExecute(result);

                    // Cleared before the outcome check, so a failed fetch does not block later
                    // syncs.
                    syncing = false;

                    // Output code 1 counts as success. The returned map replaces the cache
                    // outright rather than being merged into it.
                    if (result != null && result.getOutputCode() == 1) {
                        gasStations = result.getStations();
                        lastSyncTime = System.currentTimeMillis();
                        callback.onSyncSuccess();
                    } else {
                        callback.onSyncFailure();
                    }
                }
            }.execute();
            }
        }else{
            // When no sync runs, success is reported only if every code is already cached;
            // otherwise the caller gets no callback.
            if(!noAllCacheData){
                callback.onSyncSuccess();
            }
        }
    }

    public boolean isVersionSupported(Context context) {
        String mapVersion = MapState.readMapVersion(context);
        boolean isVersionSupport = false;

        // A missing or non-integer map version throws, is caught, and is reported as unsupported.
        try {
            if (Integer.valueOf(mapVersion) >= 20161020){
                isVersionSupport = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isVersionSupport;
    }

    public static void clearData(){
        pickInfo = null;
    }

    public static ExtendedPickInfo getData() {
        return pickInfo;
    }

    public static void setData(ExtendedPickInfo pickInfo) {
        GasStationsRealTimeManager.pickInfo = pickInfo;
    }

    public static boolean isEnabled() {
        return !disabled;
    }

    public static void disable() {
        disabled = true;
    }

    public interface GasStationSyncCallback{
        void onSyncStart();
        void onSyncSuccess();
        void onSyncFailure();
    }
}
