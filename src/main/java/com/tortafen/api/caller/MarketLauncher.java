package com.tortafen.api.caller;

import android.app.Activity;

import com.tortafen.utility.AppUtils;

/**
 * Opens an app's store page.
 */
public class MarketLauncher extends CallerBase {

    public static void openMarket(Activity activity, String packageName) {
        AppUtils.openPlayStore(activity, packageName);
    }

    public static void openMarketApp(Activity activity, String packageName) {
        AppUtils.openPlayStore(activity, packageName);
    }
}
