package com.tortafen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tortafen.utility.AppUtils;

/**
 * Whether the guide to what is new in this version is still to be shown: once per version code.
 */
public class ActivityUtil {
	private static final String PREFS = "ActivityUtil";
	private static final String KEY_SHOWN_VERSION = "versionUpdateShown";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean isVersionUpdateNeeded(Context context) {
		return prefs(context).getInt(KEY_SHOWN_VERSION, -1) != AppUtils.getVersionCode(context);
	}

	public static void markVersionUpdateShown(Context context) {
		prefs(context).edit().putInt(KEY_SHOWN_VERSION, AppUtils.getVersionCode(context)).commit();
	}

	/**
	 * Leaving the guide for home: the guide counts as seen.
	 */
	public static void prepareHome(Activity activity) {
		markVersionUpdateShown(activity);
	}
}
