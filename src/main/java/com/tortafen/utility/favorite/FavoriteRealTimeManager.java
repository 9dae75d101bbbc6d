/*
 * Decides whether favorite extra data should be refreshed from the web and logs that decision
 * through one shared instance. isLastCheckTooOld and isAllCached each answer one part of the test.
 * syncExtraData combines them with network availability and the syncing flag. It computes and logs
 * the outcome but starts no request and does not call the listener.
 */
package com.tortafen.utility.favorite;

import android.content.Context;

import com.tortafen.model.CouponResult2;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteRealTimeManager {
    static FavoriteRealTimeManager instance;
    private static final String tag = DebugLog.DEBUG_FAVORITE + "FavoriteRealTimeManager";
    private static final boolean debug = DebugLog.DEBUG_FAVORITE;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static FavoriteRealTimeManager getInstance(){
        if(instance == null){
            instance = new FavoriteRealTimeManager();
        }
        return instance;
    }

    private HashMap<String,CouponResult2.CouponInfo> favoriteMap;
    private boolean syncing;
    public long lastCheckTime;
    private ArrayList<String> cachedKeys;

    public boolean isLastCheckTooOld()
    {
        final long FIVE_MINS = 1000*60*5;
        // Five minutes is 1000*60*5 = 300000 ms. A negative lastCheckTime, or one more than that
        // old, counts as stale; the field's default of 0 is also stale.
        return lastCheckTime<0 || System.currentTimeMillis() - lastCheckTime > FIVE_MINS;
    }

    public boolean isAllCached(ArrayList<String> currentKeys){
        boolean gotAllCache = true;

        // With no map or no key list nothing counts as cached; otherwise an empty currentKeys list
        // yields true.
        if(favoriteMap == null || cachedKeys == null){
            gotAllCache = false;
        }else{
            for(String key:currentKeys){
                if(!cachedKeys.contains(key)){
                    gotAllCache = false;
                    break;
                }
            }
        }

        return gotAllCache;
    }

    public void syncExtraData(Context context, ArrayList<String> ukCodes, final SyncListener listener){
        final boolean isNetworkWorking = AppUtils.checkNetwork(context);
        boolean noAllCacheData = isAllCached(ukCodes);
        boolean isLastCheckTimeTooOld = isLastCheckTooOld();
        boolean isSaveToStart = !syncing;
        // noAllCacheData holds isAllCached's result as is, so a refresh is wanted only when
        // online, not syncing, and either a key is missing or the last check is stale.
        boolean isSyncUpdate = isNetworkWorking && isSaveToStart && (!noAllCacheData || isLastCheckTimeTooOld);

        DebugLog.logDebug(debug, tag, "syncExtraDataFromWeb()\n isNetworkWorking:" + isNetworkWorking
                + "\n noAllCacheData:" + !noAllCacheData
                + "\n isLastCheckTimeTooOld:" + isLastCheckTimeTooOld
                + "\n mSyncing:" + syncing
                + "\n needSyncUpdate:" + isSyncUpdate);
    }

    public interface SyncListener{

    }
}
