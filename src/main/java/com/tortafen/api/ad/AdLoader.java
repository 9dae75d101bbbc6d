package com.tortafen.api.ad;

import android.content.Context;

import com.tortafen.ads.util.AdRefresher;

/**
 * Makes the ad client fetch its ads anew: the stored ad pass code and users are cleared, so the
 * next ad request logs in again (used when the push token changes).
 */
public class AdLoader {

    public static void load(Context context) {
        AdRefresher.resetAdState(context);
    }
}
