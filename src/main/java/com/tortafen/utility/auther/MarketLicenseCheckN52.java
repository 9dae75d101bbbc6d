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
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FormatUtil;

public class MarketLicenseCheckN52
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
		DebugLog.logDebug(debug, "BackgroudCheckMarketLicenseN5", "onRecheckLicens()");
		DebugLog.toastDebugText(context, debug, "BackgroudCheckMarketLicenseN5 onRecheckLicens()");
		// Stored before the check starts, because the callback may run as soon as checkAccess has
		// a cached answer.
		resultListener = listener;
		handler = new Handler();
		licenseCallback = new MarketRecheckCallbackN5();
		// Base64-encoded public key that LicenseChecker uses to verify the signature on server
		// responses.
		String base64key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAx5tvapxJG0EbtCGkovHO+jyYPv+FLFgdxhL+4kvBLM4YnJ50GocAMbtUP0Du4EuwaEwgGiJDYYzmbSNyGIENsVtg5Lh4oJd9oh5UZ1J/kF35r7co2veolSy1Ru2AzdKP+wzyl0ASFH82UrlzoBCswEB2rPhNqx38l6abEL5GwdIr7soWQRNSrsRm88nEupeTC1UF1WouE409vShGbmBeW/ROTN8Tgct8lsixoOUytJx3oEUVAwHZUaqslEXe+IywaFFiLdq+DKevXdJms2iktqU8NbNRFM2Xw7W94vpFzd2lODCqbGr9q2NVDI3etUec4gdDNuCX8s9hNB+fAfR2dwIDAQAB";
		licenseChecker = new LicenseChecker(context, new ServerManagedPolicy(context, getObfuscator(context)), base64key);
		licenseChecker.checkAccess(licenseCallback);
		// Runs right after checkAccess, so it may log the timestamp stored before this check's
		// answer.
		logValidityTimestamp(context);
	}

	/**
	 * Keyed on MarketLicenseCheckN5.SALT, the package name and ANDROID_ID, built once and reused
	 * whatever context later calls pass.
	 */
	public static Obfuscator getObfuscator(Context context)
	{
		if (obfuscator == null)
		{
			String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			obfuscator = new AESObfuscator(MarketLicenseCheckN5.SALT, context.getPackageName(), deviceId);
		}

		return obfuscator;
	}

	/**
	 * Same preferences file the policy writes; an absent value defaults to "0", the epoch start,
	 * and a non-numeric one makes Long.parseLong throw.
	 */
	public static void logValidityTimestamp(Context context)
	{
		SharedPreferences accountPrefernce = context.getSharedPreferences("com.android.vending.licensing.ServerManagedPolicy", Context.MODE_PRIVATE);
		preferenceObfuscator = new PreferenceObfuscator(accountPrefernce, getObfuscator(context));
		String savedTimeStamp = preferenceObfuscator.getString("validityTimestamp", "0");
		String formatTimeStamp = FormatUtil.formatFullDateTime(Long.parseLong(savedTimeStamp), false);
		DebugLog.logDebug(debug, "BackgroudCheckMarketLicenseN5", "mValidityTimestamp:" + formatTimeStamp);
	}

	
	/**
	 * applicationError only logs, so neither handler method runs for that case.
	 */
	public static class MarketRecheckCallbackN5 implements LicenseCheckerCallback
	{
		@Override
		public void allow()
		{
			resultListener.allowAccess();
			DebugLog.logDebug(debug, "BackgroudCheckMarketLicenseN5", "Recheck allow()");
		}

		@Override
		public void dontAllow()
		{
			resultListener.denyAccess();
			DebugLog.logDebug(debug, "BackgroudCheckMarketLicenseN5", "Recheck dontAllow()");
		}

		@Override
		public void applicationError(ApplicationErrorCode errorCode)
		{
			DebugLog.logDebug(debug, "BackgroudCheckMarketLicenseN5", "Recheck applicationError()");
		}
	}
}
