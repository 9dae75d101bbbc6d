/*
 * Maps a voice type number to the label shown for it. Navigation mode uses a variant in which type
 * 4 also names a partner voice picked by lan.
 */
package com.tortafen.model;

import android.content.Context;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.prefs.AirwavesAdManager;

public class LanguageNames {

    /**
     * Dispatches on naviMode only. Both branches share the same fallback label.
     */
    public static String getLanguageName(Context context, boolean naviMode, int type, int lan) {
        return naviMode ? getNaviLanguageName(context, type, lan) : getLanguageLabel(context, type, lan);
    }

    public static String getLanguageLabel(Context context, int type, int lan) {
        if (type == 4) {
            return "國語 - 霹靂遊俠";
        } else if (type == 3) {
            return "English - Emily";
        } else if (type == 1) {
            return "台語 - 淑惠";
        } else if (AirwavesAdManager.AirwavesTimeChecker.isTimeAvailable(context) &&
                type == 104 && AirwavesAdManager.isAfterLaunchDate(context)) {
            return context.getString(R.string.language_item_airwaves_title);
        }

        // Default for any unlisted type, including 104 when its time checks fail.
        return "國語 - 美莉";
    }

    public static String getNaviLanguageName(Context context, int type, int lan) {
        if (type == 4) {
            // lan equal to 1 picks the first partner name, and any other value picks the second.
            return "國語 - 霹靂遊俠夥計+" + ((lan == 1) ? "李麥克" : "美莉");
        } else if (type == 3) {
            return "English - Emily";
        } else if (type == 1) {
            return "台語 - 淑惠";
        } else if (AirwavesAdManager.AirwavesTimeChecker.isTimeAvailable(context) &&
                type == 104 && AirwavesAdManager.isAfterLaunchDate(context)) {
            return context.getString(R.string.language_item_airwaves_title);
        }

        return "國語 - 美莉";
    }
}
