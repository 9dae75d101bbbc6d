/*
 * Keeps the latest oil price snapshot in one shared instance. It refreshes the snapshot from the
 * web and persists it to settings so it can be restored without a network. With network and a
 * stale or missing snapshot, syncFromWeb fetches on an AsyncTask. With network and a fresh
 * snapshot, it reports success. Without network, it rebuilds the snapshot from the stored JSON and
 * marks it flagged. The callback gets onSyncStart and then onSyncSuccess or onSyncFailure, or
 * onCacheLoaded on the offline route.
 */
package com.tortafen.utility.realtime;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.json.WebAgent;
import com.tortafen.model.OilPrice;
import com.tortafen.model.OilPriceResult;
import com.tortafen.request.BasicRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OilPriceRealTimeManager {
    private boolean syncing;
    /**
     * Epoch milliseconds of the last fetch or of the restored snapshot; the default 0 counts as
     * stale.
     */
    public long lastSyncTime;
    OilPrice oilPrices;

    static OilPriceRealTimeManager instance;

    private static final boolean debug = DebugLog.DEBUG_OIL_PRICE;

    public static OilPriceRealTimeManager getInstance(){
        if(instance == null){
            instance = new OilPriceRealTimeManager();
        }
        return instance;
    }

    public OilPrice getOilPrices(){
        return oilPrices;
    }

    public boolean isLastCheckTooOld()
    {
        final long FIVE_MINS = 1000*60*5;
        // Five minutes is 300000 ms; a negative time, or one older than that, counts as stale.
        return lastSyncTime<0 || System.currentTimeMillis() - lastSyncTime > FIVE_MINS;
    }

    public boolean hasOilPrices(){
        boolean gotAllCache = false;

        if(oilPrices != null){
            gotAllCache = true;
        }

        return gotAllCache;
    }

    public boolean isOfflineGasStation(Context context, String titleOfItem) {
        boolean isNotPremium = NaviTypeHelper.PremiumCheck.isNotPremium(context);
        // titleOfItem must be non-null. The result is true only for a premium user whose title
        // equals the gas station string.
        boolean isGasStation = titleOfItem.equals(context.getString(R.string.ui_gas_station));
        boolean gasStationWorkOffline = !isNotPremium && isGasStation;

        return gasStationWorkOffline;
    }

    public void syncFromWeb(final Context context, final OilPriceSyncCallback callback){
        final boolean isNetworkWorking = AppUtils.checkNetwork(context);
        boolean noAllCacheData = !hasOilPrices();
        boolean isLastCheckTimeTooOld = isLastCheckTooOld();
        boolean isSaveToStart = !syncing;
        // A fetch needs network, no running sync, and either no snapshot or one older than five
        // minutes.
        boolean isSyncUpdate = isNetworkWorking && isSaveToStart && (noAllCacheData || isLastCheckTimeTooOld);

        DebugLog.logDebug(debug, "OilPriceRealTimeManager", "syncExtraOilPriceDataFromWeb()\n isNetworkWorking:" + isNetworkWorking
                + "\n noAllCacheData:" + noAllCacheData
                + "\n isLastCheckTimeTooOld:" + isLastCheckTimeTooOld
                + "\n mSyncing:" + syncing
                + "\n isSyndUpdate:" 	 + isSyncUpdate);

        if (isNetworkWorking) {

            if (isSyncUpdate) {

                new AsyncTask<Object, Object, OilPriceResult>() {

                    @Override
                    protected OilPriceResult doInBackground(

                            Object... arg0) {

                        return fetchData(arg0);

                    }


                    @Override

                    protected void onPostExecute(OilPriceResult result) {

                        handleResult(result);

                    }


                    @Override

                    protected void onPreExecute() {

                        super.onPreExecute();

                        callback.onSyncStart();

                        // Set on the UI thread before the background fetch, so overlapping calls
                        // skip the fetch.
                        syncing = true;

                    }


                    protected OilPriceResult fetchData(Object... args) {

                        BasicRequest request = new BasicRequest("");

                        OilPriceResult data = WebAgent.getOilPrice(context, request);


                        return data;

                    }


                    protected void handleResult(OilPriceResult result) {

                        super.onPostExecute(result);

                        // Cleared before the result is checked, so a failure still allows the next
                        // sync.
                        syncing = false;

                        if (result != null &&

                                result.getOutputCode() == 1) {

                            oilPrices = result.getPrice();

                            lastSyncTime = System.currentTimeMillis();

                            // A fetch time plus flag 0 marks the snapshot as live; the offline
                            // route sets flag 1 instead.
                            oilPrices.setFetchTime(lastSyncTime);

                            // freshly fetched data is not flagged
                            oilPrices.setFlagged(0);


                            // Storing the timestamp and raw JSON is what lets the no-network
                            // branch rebuild this snapshot later.
                            NaviSettings.OilPrice.setOilPriceLastUpdated(context, lastSyncTime);

                            NaviSettings.OilPrice.setOilPriceData(context, result.getRawJson());


                            callback.onSyncSuccess();

                        } else {

                            callback.onSyncFailure();

                        }

                    }

                }.execute();


            } else {
                // With network up but no fetch, success is reported only when a snapshot exists. A
                // running sync with no snapshot produces no callback.
                if (!noAllCacheData) {

                    callback.onSyncSuccess();

                }
            }

        } else {
            //沒有網路
            String shared_data = NaviSettings.OilPrice.getOilPriceData(context);
            try {
                // Rebuilds the snapshot and its time from what the last successful fetch stored. A
                // JSON parse failure keeps the previous snapshot and reports onSyncFailure.
                oilPrices = OilPriceResult.parseOilPrice(new JSONObject(shared_data));

                lastSyncTime = NaviSettings.OilPrice.getOilPriceLastUpdated(context);

                oilPrices.setFetchTime(lastSyncTime);

                oilPrices.setFlagged(1);

                callback.onCacheLoaded();

            } catch (JSONException e) {

                callback.onSyncFailure();

                e.printStackTrace();
            }
        }
    }

    public interface OilPriceSyncCallback{
        void onSyncStart();
        void onSyncSuccess();
        void onSyncFailure();
        void onCacheLoaded();
    }

}
