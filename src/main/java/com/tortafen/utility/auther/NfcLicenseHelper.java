/*
 * Recognises NFC tag intents that carry an id and a checksum in the URI query, validates the
 * checksum with a salted MD5, and drives registration of the tag with the server. isNfcTagCall
 * checks the navigation type and the intent. Validation stores the parsed id and checksum in
 * static fields, which registerNfcTag and saveMatsuPermission later send or persist, so parsing
 * must come first. getStartIntent chooses the screen to open after a tag is read.
 * verifyMatsuPermission re-sends the stored id and checksum and clears the saved permission when
 * the server answers with result code -3.
 */
package com.tortafen.utility.auther;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.OpeningActivity;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.json.WebAgent;
import com.tortafen.model.RegisterNfcResult;
import com.tortafen.request.NfcRegisterRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.NaviEngine;
import com.tortafen.ui.UIDeclareActivity;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;

public class NfcLicenseHelper {
	private static boolean nfcTagCalled;
	private static boolean nfcRegistered;
	/**
	 * Filled by isValidNfcUri from the last parsed tag; empty until then, and kept even when the
	 * checksum fails.
	 */
	private static String nfcChecksum = "";
	private static String nfcId = "";

	final static boolean logEnabled = DebugLog.flagF
			&& DebugHelper.isDebugEnabled();

	public static boolean isNfcTagCall(Context context, Intent intent) {
		// Only navigation types 50, 0, 10 and 60 accept tag calls; the non-short-circuit |
		// evaluates all four comparisons.
		boolean isVersionPass = (NaviTypeHelper.getNaviType(context) == 50)
				| (NaviTypeHelper.getNaviType(context) == 0)
				| (NaviTypeHelper.getNaviType(context) == 10)
				| (NaviTypeHelper.getNaviType(context) == 60);

		boolean isVaildMatsuNfcTag = isValidNfcIntent(intent);
		boolean isNfcTagCall = false;

		if (isVersionPass && isVaildMatsuNfcTag) {
			isNfcTagCall = true;
			// The flag is set only on success; a rejected intent leaves an earlier true value in
			// place.
			setNfcTagCalled(isNfcTagCall);
		}

		DebugLog.logDebug(DebugLog.flagF, "MatsuLicenseHelper",
				"isVersionPass :" + isVersionPass);
		DebugLog.logDebug(DebugLog.flagF, "MatsuLicenseHelper",
				"isVaildMatsuNfcTag :" + isVaildMatsuNfcTag);
		DebugLog.logDebug(DebugLog.flagF, "MatsuLicenseHelper",
				"isNfcTagCall :" + isNfcTagCall);

		return isNfcTagCall;
	}

	public static boolean isValidNfcIntent(Intent intent) {
		boolean isNfcIntent = (intent != null);
		boolean isNfcIntentAction;
		boolean isVaildData = false;

		// A null intent or action counts as not an NDEF-discovered intent.
		if (isNfcIntent && intent.getAction() != null) {
			isNfcIntentAction = intent.getAction().equals(
					NfcAdapter.ACTION_NDEF_DISCOVERED);
		} else {
			isNfcIntentAction = false;
		}

		DebugLog.logDebug(DebugLog.flagF, "MatsuLicenseHelper",
				"is NFC Intent :" + isNfcIntentAction);

		if (isNfcIntent && isNfcIntentAction) {
			isVaildData = isValidNfcUri(intent.getData());
			DebugLog.logDebug(DebugLog.flagF, "MatsuLicenseHelper",
					"is Vaild NFC Data :" + isVaildData);
		}

		return isVaildData;
	}

	public static boolean isValidNfcUri(Uri data) {
		boolean isVaild = false;
		if (data == null) {
			Log.d("MatsuLicenseHelper", "getIntent().getData() is null");
			return isVaild;
		}
		String query = data.getEncodedQuery();
		// The query is split on '&': the first part becomes the id and the second the checksum,
		// and any further parts are ignored.
		if (query != null && query.contains("&")) {
			String[] queryGroup = query.split("&");
			nfcId = queryGroup[0];
			nfcChecksum = queryGroup[1];
			isVaild = isValidChecksum(nfcId, nfcChecksum);
		}
		return isVaild;
	}

	private static String md5Hex(String message) {
		// The salt is prefixed before hashing, so the checksum depends on both the salt and the
		// id.
		message = "<NFC_CHECKSUM_SALT>" + message;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			byte b[] = md.digest();

			int i;

			StringBuilder buf = new StringBuilder();
			for (byte aB : b) {
				// Converts the signed byte to the range 0 to 255; for example, -1 becomes 255,
				// written as "ff".
				i = (aB < 0) ? 256 + aB : aB;

				String tmp = Integer.toHexString(i);

				// Padding to two hex digits makes the 16 digest bytes a fixed 32-character string.
				while (tmp.length() < 2)
					tmp = "0" + tmp;

				buf.append(tmp);
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String toKey16(String md5Str) {
		if (md5Str == null)
			return "";
		if (md5Str.length() < 16)
			return "";
		// The expression reduces to substring(0, 16): the first 16 hex characters, upper-cased,
		// which covers the first 8 digest bytes.
		return md5Str.substring(0, md5Str.length() - (md5Str.length() - 16))
				.toUpperCase();
	}

	private static boolean isValidChecksum(String nfcId, String nfcChecksum) {
		boolean isVaild = false;

		if (nfcId != null && nfcChecksum != null) {
			DebugLog.logDebug(DebugLog.flagF,"MatsuLicenseHelper",  "nfcId: " + nfcId);
			DebugLog.logDebug(DebugLog.flagF,"MatsuLicenseHelper", "checkSum: " + nfcChecksum);

			String chechCode = md5Hex(nfcId);
			chechCode = toKey16(chechCode);

			// Exact, case-sensitive match, so a lower-case checksum never matches the upper-cased
			// code.
			isVaild = chechCode.equals(nfcChecksum);

			DebugLog.logDebug(DebugLog.flagF,"MatsuLicenseHelper", "compareString: " + chechCode);
			DebugLog.logDebug(DebugLog.flagF,"MatsuLicenseHelper", "isVaild: " + isVaild);
		}

		return isVaild;
	}

	public static void setNfcRegistered(boolean nfcRegistered) {
		NfcLicenseHelper.nfcRegistered = nfcRegistered;
	}

	public static boolean isNfcRegistered() {
		return nfcRegistered;
	}

	public static void setNfcTagCalled(boolean nfcTagCall) {
		NfcLicenseHelper.nfcTagCalled = nfcTagCall;
	}

	public static boolean isNfcTagCalled() {
		return nfcTagCalled;
	}

	private static boolean isUiHomeOnTop(Context context) {
		Boolean result = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is inspected; the result is whether its top activity's class name
		// contains "UIHome".
		ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
		ComponentName cn = foregroundTaskInfo.topActivity;
		
		DebugLog.logDebug(DebugLog.flagF, "MatsuLicenseHelper", "cn.getClassName():" + cn.getClassName());
		result = cn.getClassName().contains("UIHome");
		
		return result;
	}

	public static Intent getStartIntent(Context context) {
		boolean isRegistered = LicenseHelper.hasAnyLicense(context);
		boolean isEngineReady = NaviEngine.isEngineReady();
		boolean hasSettingHome = hasHomeSetting(context);
		boolean hasShowedDeclard = NaviSettings.isDeclareScreenShown(context);
		boolean isUiHome = isUiHomeOnTop(context);

		// Marks a tag call unconditionally, even when isNfcTagCall was never run.
		setNfcTagCalled(true);

		Intent _intent = null;
		Intent startIntent = getOpeningIntent(context);

		DebugLog.logDebug(DebugLog.flagF, "MatsuLicenseHelper",
				"hasRegistered :" + isRegistered + "\n"
						+ "isEngineReady :" + isEngineReady + "\n"
						+ "hasSettingHome :" + hasSettingHome + "\n"
						+ "hasShowedDeclard :" + hasShowedDeclard + "\n"
						+ "isUiHomeOnTop:" + isUiHome);

		// Without any license the opening screen is returned; if the engine is already running,
		// flags launch it in a new task and reset the existing task if needed.
		if (!isRegistered) {
			setNfcRegistered(false);
			if (isEngineReady) {
				startIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			_intent = startIntent;
		} else {

			// Licensed devices go to the declaration screen; if it has not been shown yet, a
			// launcher-style intent with the new-task flag replaces it.
			_intent = UIDeclareActivity.getLaunchIntent(context);

			if (!hasShowedDeclard) {
				DebugLog.logDebug(DebugLog.flagF, "MatsuLicenseHelper", "getDeclareIntent");
				_intent = getDeclareIntent(context);
			}

			// Registration is marked, after clearing the routes, only when a home location exists;
			// otherwise a toast is shown and the registered flag keeps its prior value.
			if (hasSettingHome) {
				resetNaviEngines(context);
				setNfcRegistered(true);
			} else {
				Toast.makeText(context,
						R.string.not_set_home_yet, Toast.LENGTH_SHORT).show();
			}
		}

		return _intent;

	}

	public interface NfcRegisterCallback {
		void onRegisterFailed();

		void onRegisterStarted();

		void onRegisterSucceeded();
	}

	/**
	 * callback must be non-null, since every step calls it without a check.
	 */
	public static void registerNfcTag(Context mContext,
			final NfcRegisterCallback callback) {
		final Context context = mContext;
		new AsyncTask<String, Void, RegisterNfcResult>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				callback.onRegisterStarted();
			}

			@Override
			protected RegisterNfcResult doInBackground(String... params) {
				return buildRegisterRequest();
			}

			RegisterNfcResult buildRegisterRequest() {
				String imei = DeviceUtils.getDeviceId3(context);
				// Sends the id and checksum kept from the last isValidNfcUri call, so a tag must
				// be parsed first or empty strings are sent.
				NfcRegisterRequest nfcRequest = new NfcRegisterRequest("",
						nfcId, nfcChecksum, imei);
				RegisterNfcResult result = WebAgent.ServiceApi.registerNfc(
						context, nfcRequest);
				return result;
			}

			@Override
			protected void onPostExecute(RegisterNfcResult result) {
				handleRegisterResult(result);
			}

			protected void handleRegisterResult(RegisterNfcResult result) {
				super.onPostExecute(result);
				// Success needs both output code 1 and result code 1; a null result counts as
				// failure.
				boolean successed = (result != null)
						&& (result.getOutputCode() == 1)
						&& (result.getResultCode() == 1);

				if (successed) {
					DebugLog.toastDebugText(context, logEnabled,
							"Register NFC success");
					callback.onRegisterSucceeded();
				} else {
					DebugLog.toastDebugText(context, logEnabled,
							"Register NFC fail");
					callback.onRegisterFailed();
				}
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	public static void verifyMatsuPermission(Context mContext) {
		final Context context = mContext;
		new AsyncTask<String, Void, RegisterNfcResult>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected RegisterNfcResult doInBackground(String... params) {
				return buildVerifyRequest();
			}

			RegisterNfcResult buildVerifyRequest() {
				String imei = DeviceUtils.getDeviceId3(context);
				// The request is rebuilt from values saveMatsuPermission persisted, not from the
				// static fields.
				String checkSum = NaviSettings.GoogleStdMatsu
						.getGoogleStdMatsuValueRegister(context);
				String matsuId = NaviSettings.GoogleStdMatsu
						.getGoogleStdMatsuValue(context);

				NfcRegisterRequest nfcRequest = new NfcRegisterRequest("",
						matsuId, checkSum, imei);
				RegisterNfcResult result = WebAgent.ServiceApi.registerNfc(
						context, nfcRequest);

				return result;
			}

			@Override
			protected void onPostExecute(RegisterNfcResult result) {
				handleVerifyResult(result);
			}

			protected void handleVerifyResult(RegisterNfcResult result) {
				super.onPostExecute(result);
				if (result != null && (result.getOutputCode() == 1)) {
					DebugLog.toastDebugText(context, logEnabled,
							"result.getResultStatus():"
									+ result.getResultCode());

					// Only result code -3 clears the stored permission; other codes and failed
					// calls leave it as is.
					if (result.getResultCode() == -3) {
						NaviSettings.GoogleStdMatsu
								.clearGoogleStdMatsuSuccess(context);
						DebugLog.toastDebugText(context, logEnabled,
								"Clear MATSU permission ,getResultStatus"
										+ result.getResultCode());
					}
				}

			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	public static void saveMatsuPermission(Context context) {
		DebugHelper.logDebug("MatsuLicenseHelper", "setSuccess");

		// Persists the success flag together with the id and checksum from the last parsed tag.
		NaviSettings.GoogleStdMatsu.setGoogleStdMatsuSuccess(context);

		NaviSettings.GoogleStdMatsu.setGoogleStdMatsuValueRegister(context,
				nfcChecksum);
		NaviSettings.GoogleStdMatsu.setGoogleStdMatsuValue(context, nfcId);
	}

	private static Intent getDeclareIntent(Context context) {
		Intent _intent = UIDeclareActivity.getLaunchIntent(context);
		// ACTION_MAIN, the launcher category and FLAG_ACTIVITY_NEW_TASK let the screen start from
		// a non-activity context.
		_intent.setAction(Intent.ACTION_MAIN);
		_intent.addCategory(Intent.CATEGORY_LAUNCHER);
		_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return _intent;
	}

	private static Intent getOpeningIntent(Context context) {
		Intent _intent = new Intent(context, OpeningActivity.class);
		_intent.setAction(Intent.ACTION_MAIN);
		_intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return _intent;
	}

	public static void checkMatsuIfEnabled(Context context) {
		// Verification runs only with a network connection; otherwise the stored permission is
		// untouched.
		if(DeviceUtils.isNetworkConnected(context)) {
			verifyMatsuPermission(context);
		}
	}

	public static boolean hasHomeSetting(Context context) {
		return !NaviSettings.getHomeLocation(context).isEmpty();
	}

	public static void resetNaviEngines(Context context) {
		NaviEngine.getMainRoute().clear();
		NaviEngine.getTempRoute().clear();
	}

}
