/*
 * Decides whether either ad campaign is currently active and fetches ad settings from the server.
 * isAdAvailable ORs the Airwaves time window with the navigation scheduler's window.
 * loadAndDispatchAd downloads the response off the main thread and hands a successful one to
 * AirwavesAdManager, NaviAdScheduler and AdScheduler, in that order. findAdItem lets those
 * receivers pick out the entry for their own slot.
 */
package com.tortafen.utility.prefs;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.response.advert.AdvertItem;
import com.tortafen.response.advert.AdvertResponse;
import com.tortafen.json.WebAgent;
import com.tortafen.utility.ad_activity.AdActivity;
import com.tortafen.utility.ad_activity.AdScheduler;
import com.tortafen.utility.ad_activity.NaviAdScheduler;

import java.util.ArrayList;

public class AdChecker {
    public static boolean isAdAvailable(Context context) {
        return AirwavesAdManager.AirwavesTimeChecker.isTimeAvailable(context)
                || NaviAdScheduler.NaviTimeWindow.isAvailable(context);
    }

    public static void loadAndDispatchAd(Context context) {
        // AsyncTask runs the network call in doInBackground and delivers its result to
        // onPostExecute on the main thread.
        new AsyncTask<Object, Void, AdvertResponse>() {

            @Override
            protected AdvertResponse doInBackground(Object[] params) {
                return loadAd(params);
            }

            @Override
            protected void onPostExecute(AdvertResponse adResult) {
                dispatchAd(adResult);
            }

            protected AdvertResponse loadAd(Object... params) {
                return WebAgent.NaviKingAdApi.getNaviKingAd(context);
            }

            protected void dispatchAd(AdvertResponse resp) {
                super.onPostExecute(resp);
                // A null or unsuccessful response is dropped, so the stored ad windows keep their
                // previous values.
                if (resp != null && resp.isSuccess()) {
                    AirwavesAdManager.getInstance().applyAdInfo(context, resp);
                    NaviAdScheduler.getInstance().applyConfig(context, resp);
                    AdScheduler.getInstance().applyWebResult(context, resp);
                }
            }
        }.execute();

    }

    /**
     * Linear scan that returns the first item whose id equals the slot id. It skips null entries
     * and returns null when the response, its list or a match is missing.
     */
    public static AdvertItem findAdItem(AdvertResponse resp, AdActivity slot) {
        if (resp == null) return null;
        ArrayList<AdvertItem> list = resp.getItems();
        if (list == null) return null;
        for (AdvertItem item : list) {
            if (item == null) continue;
            if (item.getId() == slot.getSlotId()) return item;
        }
        return null;
    }

}
