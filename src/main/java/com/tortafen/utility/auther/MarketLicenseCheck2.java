/*
 * Runs a Google Play License Verification Library recheck and passes the verdict to a
 * LicenseResultHandler. recheck stores the handler in a static field, builds a LicenseChecker with
 * a ServerManagedPolicy, starts the asynchronous check and logs the policy's stored validity
 * timestamp. MarketRecheckCallback reads that static handler when the answer arrives, so a second
 * recheck before the first answers replaces the handler both calls use.
 */
package com.tortafen.utility.auther;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.Obfuscator;
import com.android.vending.licensing.PreferenceObfuscator;
import com.android.vending.licensing.ServerManagedPolicy;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FormatUtil;

public class MarketLicenseCheck2
{
	private static Obfuscator obfuscator;
	private static LicenseChecker licenseChecker;
	private static Handler handler;
	private static LicenseCheckerCallback licenseCallback;
	private static LicenseResultHandler resultListener;
	private static PreferenceObfuscator preferenceObfuscator;

	private static final boolean debug	= DebugLog.flagR;

	public static void recheck(Context context, LicenseResultHandler listener)
	{
		DebugLog.logDebug(debug, "MarketLicenseCheck", "onRecheckLicens()");
		DebugLog.toastDebugText(context, debug, "BackgroudCheckMarketLicense onRecheckLicens()");
		handler = new Handler();
		licenseCallback = new MarketRecheckCallback();
		resultListener = listener;
		String licenseMarketID = context.getString(R.string.market_id);
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		licenseChecker = new LicenseChecker(context, new ServerManagedPolicy(context, new AESObfuscator(MarketLicenseCheck.SALT, context.getPackageName(), deviceId)), licenseMarketID);
		licenseChecker.checkAccess(licenseCallback);
		logValidityTimestamp(context);
	}

	/**
	 * Built on first use and kept for the process; later calls reuse it whatever context they
	 * pass.
	 */
	public static Obfuscator getObfuscator(Context context)
	{
		if (obfuscator == null)
		{
			String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			obfuscator = new AESObfuscator(MarketLicenseCheck.SALT, context.getPackageName(), deviceId);
		}

		return obfuscator;
	}

	public static void logValidityTimestamp(Context context)
	{
		SharedPreferences accountPrefernce = context.getSharedPreferences("com.android.vending.licensing.ServerManagedPolicy", Context.MODE_PRIVATE);
		preferenceObfuscator = new PreferenceObfuscator(accountPrefernce, getObfuscator(context));
		String savedTimeStamp = preferenceObfuscator.getString("validityTimestamp", "0");
		String formatTimeStamp = FormatUtil.formatFullDateTime(Long.parseLong(savedTimeStamp), false);
		DebugLog.logDebug(debug, "MarketLicenseCheck", "mValidityTimestamp:" + formatTimeStamp);
	}

	
	/**
	 * applicationError only logs, so the handler gets neither allowAccess nor denyAccess in that
	 * case.
	 */
	public static class MarketRecheckCallback implements LicenseCheckerCallback
	{
		@Override
		public void allow()
		{
			resultListener.allowAccess();
			DebugLog.logDebug(debug, "MarketLicenseCheck", "Recheck allow()");
		}

		@Override
		public void dontAllow()
		{
			resultListener.denyAccess();
			DebugLog.logDebug(debug, "MarketLicenseCheck", "Recheck dontAllow()");
		}

		@Override
		public void applicationError(ApplicationErrorCode errorCode)
		{
			DebugLog.logDebug(debug, "MarketLicenseCheck", "Recheck applicationError()");
		}
	}
}
