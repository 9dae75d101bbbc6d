/*
 * Fetches coupon data from remote JSON web services, stores it, caches coupon pages on disk and
 * holds display settings that CouponService reads. GetServiceVerifyCode,
 * GetNearPOIUBCodeByCouponID and GetCouponAroundMe each check connectivity first. Each then starts
 * a worker thread that builds a request with GetJSONStringer, posts it through getRemoteString and
 * hands the result to a callback on that same worker thread. Coupons are inserted into
 * CouponDBAdapter before SaveContextCache downloads their pages into the directory
 * GetAvailableCacheDir picks. All state is in static fields, so every caller in the process shares
 * the same settings, InitData values and expiry flag.
 */
package com.tortafen.coupon;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.tortafen.coupon.Utils.LocationService;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.coupon.model.CouponData;
import com.tortafen.coupon.model.POCData;
import com.tortafen.web.ServerAddress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponManager {

	public static final String TAG = "CouponManager";

	public static final String THREAD_NAME = "CouponThread";

	/**
	 * Stored and returned by SetFloatingMode and GetFloatingMode; nothing else in this class reads
	 * it.
	 */
	private static boolean mUsingFloating = true;

	public static LocationService mLocation = null;

	/**
	 * CouponService's timer task runs this before each display decision, so it can call
	 * SetIsDisplay to allow or block showing; null skips it.
	 */
	static Runnable mCheckDisplayRule = null;

	/**
	 * When false, CouponService drops the coupons it receives instead of showing one.
	 */
	static boolean bDisplay = true;

	/**
	 * Slides a view from one own height above its place down into its place; sAniHide reverses
	 * this. The static block below sets the durations and must stay after these declarations,
	 * because static initializers run in textual order.
	 */
	public static Animation sAniShow = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f);
	public static Animation sAniHide = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f);

	public static void SetFloatingMode(boolean bUsingFloat) {
		mUsingFloating = bUsingFloat;
	}

	public static boolean GetFloatingMode() {
		return mUsingFloating;
	}

	public static void SetCheckDisplayRule(Runnable checkRunnable) {
		mCheckDisplayRule = checkRunnable;
	}

	public static void SetIsDisplay(boolean _bDisplay) {
		bDisplay = _bDisplay;
	}

	static {
		sAniShow.setDuration(300);
		sAniHide.setDuration(300);
	}

	/**
	 * Request parameters shared by all threads; GetServiceVerifyCode overwrites the device fields
	 * on each call before building its request.
	 */
	public static class InitData {

		public static int mDeviceType = 1;
		public static int mPlatformType = 2;
		public static int mAppSourceType = 0;

		public static int mQueryCatogory = 0;
		public static int mADType = 0;
		public static int mLocationType = 0;

		public static int mScreenOrientation = 0;
		public static String mMobileOperatorsName;
		public static String mOsVersion;
		public static String mAPIVersion;
		public static String mDeviceID;
		public static String mScreenSize;
		public static String mDeviceName;
	}

	/**
	 * When a coupon is shown, this listener replaces CouponService's default one, which opens
	 * WebActivity.
	 */
	public static void SetAdvClick(View.OnClickListener _mAdvClickListener) {
		CouponService.mAdvClickListener = _mAdvClickListener;
	}

	public static void printSetting() {

	}

	/**
	 * Prefers /sdcard/CouponData when /sdcard exists and is writable, else a CouponData folder
	 * under the app's internal storage path. mkdir creates only the last level and its result is
	 * not checked, so callers get the path even if creation fails.
	 */
	public static String GetAvailableCacheDir(Activity activity) {
		String inAppPath = "/CouponData";
		String sdCardfile = "/sdcard";
		String inPhoneFileDir = activity.getApplicationContext()
				.getFileStreamPath("").getParentFile().getAbsolutePath();

		File testFile = new File(sdCardfile);
		String filePath = "";
		if (testFile.exists() && testFile.canWrite()) {
			filePath = sdCardfile + inAppPath;
		} else {
			filePath = inPhoneFileDir + inAppPath;
		}
		File mkFile = new File(filePath);
		if (!mkFile.exists())
			mkFile.mkdir();
		return filePath;
	}

	/**
	 * Does nothing when offline. The callback runs on the worker thread and only for a non-null,
	 * non-empty reply; a failure gives no callback.
	 */
	public static void GetServiceVerifyCode(final Activity activity,
			final CouponCallback.VerifyCodeCallback verifyCodeCallBack) {
		if (!Utils.IsNetworkConnected(activity)) 
		{
			return;
		}

		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {

				// Refreshes the shared device info from the system on every request.
				InitData.mPlatformType = Utils.SystemInfoUtils.getPlatformType();
				InitData.mDeviceID = Utils.SystemInfoUtils.getDeviceID(activity);
				InitData.mScreenSize = Utils.SystemInfoUtils.getScreenSize(activity);
				InitData.mDeviceName = Utils.SystemInfoUtils.getDeviceName();
				InitData.mAppSourceType = 1;
				InitData.mMobileOperatorsName = Utils.SystemInfoUtils
						.getMobileOperatorName(activity);
				InitData.mOsVersion = Utils.SystemInfoUtils.getDeviceVersion();

				InitData.mAPIVersion = "1.0.0.0";

				URL url = null;

				try {
					url = new URL(ICouponArgument.SM_VERIFY_CODE.URL_LINK);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String appID = "testetstetset";
				String strJson = GetJSONStringer(
						ICouponArgument.SM_VERIFY_CODE.JSON_TABLE_NAME,
						new String[] { "AppID", appID },
						new String[] { "DeviceID", InitData.mDeviceID },
						new String[] {"PlatformType",String.valueOf(InitData.mPlatformType)},
						new String[] {"OSVersion",InitData.mOsVersion},
						new String[] { "APIVersion", InitData.mAPIVersion },
						new String[] {"ScreenSize",InitData.mScreenSize},
						new String[] {"MobileOperators",InitData.mMobileOperatorsName},
						new String[] {"DeviceName",InitData.mDeviceName});

				// A non-200 reply yields an empty string and an I/O failure yields null; the check
				// filters out both.
				String verifyCode = getRemoteString(url, strJson);
				if (verifyCode != null && verifyCode.length() > 0)
					verifyCodeCallBack.onSuccess(verifyCode);

			}
		}, "CouponThread");
		th.start();
	}

	public static void GetNearPOIInfoByCouponID(final String lat,
			final String lon, final String couponID) {

	}

	public static void GetNearPOIUBCodeByCouponID(final Activity activity,
			final String couponID, final CouponCallback.POCDataCallback pocCallback)
			throws Exception {
		// Coordinates are read on the caller's thread and sent as integer microdegrees, truncated
		// toward zero: 25.0339645 degrees becomes 25033964.
		final String lat = String.valueOf((int) (LocationService
				.getLatitude(activity) * 1E6));
		final String lon = String.valueOf((int) (LocationService
				.getLongitude(activity) * 1E6));

		if (!Utils.IsNetworkConnected(activity)) 
			return;

		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {

				URL url = null;
				try {
					url = new URL(ICouponArgument.SM_NEAR_POC.URL_LINK);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					try {
						throw new Exception("URL Error!");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

				// Sends whatever verify code CouponService holds, which stays empty until its
				// timer task has fetched one.
				String verifyCode = CouponService.GetVerifyCode(activity);
				String strJson = GetJSONStringer(
						ICouponArgument.SM_NEAR_POC.JSON_TABLE_NAME,
						new String[] { "CouponID", couponID },
						new String[] { "Lon", lon },
						new String[] { "Lat", lat },
						new String[] { "VerifyCode", verifyCode });

				String data;
				try {
					data = getRemoteString(url, strJson);
					if (data == null)
						return;

					// The reply must be an object holding an array under RETURN_JSON_TABLE_NAME.
					// An empty reply or a missing key throws JSONException, which is logged, and
					// no callback is made.
					JSONObject json = new JSONObject(data);
					JSONArray jsonArray = json
							.getJSONArray(ICouponArgument.SM_NEAR_POC.RETURN_JSON_TABLE_NAME);

					int jsonLen = jsonArray.length();
					POCData[] pocDatas = new POCData[jsonLen];

					// Each array element becomes one POCData, so the callback gets exactly as many
					// entries as the reply's array has, possibly zero.
					for (int i = 0; i < jsonLen; i++) {
						pocDatas[i] = new POCData();
						pocDatas[i].parsingJSON(jsonArray.getJSONObject(i));
					}

					pocCallback.getCouponPOCDone(pocDatas);

				} catch (JSONException e) {
					Log.v(TAG,
							"GetNearPOIUBCodeByCouponID:Remote json data null or format error!");
					e.printStackTrace();
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}

			}
		}, "THREAD");
		th.start();
	}

	/**
	 * Unlike the POC lookup, this reads the location on the worker thread. Every failure after the
	 * request is caught and logged, so the callback is made only when the whole reply was parsed
	 * and stored, and the caching loop finished without throwing.
	 */
	public static void GetCouponAroundMe(final Activity activity,
			final String appID, final CouponCallback.CouponDataCallback couponDataCallBack)
			throws IOException, JSONException {

		if (!Utils.IsNetworkConnected(activity)) 
			return;

		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {

				String lat = String.valueOf((int) (LocationService
						.getLatitude(activity) * 1E6));
				String lon = String.valueOf((int) (LocationService
						.getLongitude(activity) * 1E6));

				URL url = null;
				try {
					url = new URL(ICouponArgument.SM_COUPON_DATA.URL_LINK);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				String strJson = GetJSONStringer(
						ICouponArgument.SM_COUPON_DATA.JSON_TABLE_NAME,
						new String[] { "Lat", lat }, new String[] {
								"Lon",
								lon,

						}, new String[] { "VerifyCode",
								CouponService.GetVerifyCode(activity) });

				String data = getRemoteString(url, strJson);
				// A null or empty reply ends the thread with no callback.
				if (data == null || data.length() == 0)
					return;

				try {
					final JSONArray couponData = new JSONObject(data)
					.getJSONArray("CouponData");
					int jsonLen = couponData.length();
					CouponData[] cDatas = new CouponData[jsonLen];

					// Each coupon is inserted as soon as it is parsed. The finally closes the
					// database even if a later element fails, so earlier rows stay stored.
					CouponDBAdapter dbAdapter = new CouponDBAdapter(activity);
					dbAdapter = dbAdapter.open();
					try {
						for (int i = 0; i < cDatas.length; i++) {
							JSONObject json = couponData.getJSONObject(i);
							cDatas[i] = new CouponData();
							cDatas[i].parsingJSONObject(json);
							dbAdapter.insert(cDatas[i]);
						}
					} finally {
						dbAdapter.close();
					}
					
					// Pages are downloaded after the database is closed; a page whose download
					// returns false stops neither this loop nor the callback.
					for (int i = 0; i < jsonLen; i++) {
						SaveContextCache(activity,
								cDatas[i].fileName);
					}

					couponDataCallBack.getCouponDataDone(cDatas);

				} catch (JSONException e) {
					e.printStackTrace();
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, THREAD_NAME);
		th.start();
	}

	/**
	 * Set once the expiry purge has been attempted, so the purge runs at most once per process,
	 * even when it failed.
	 */
	static boolean bCheckExpired = false;

	public static void AutoCheckExpireData(Activity activity) {
		if (!bCheckExpired) {
			try {
				CouponDBAdapter dbAdapter = new CouponDBAdapter(activity);
				dbAdapter = dbAdapter.open();
				dbAdapter.deleteExpire();
				dbAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			bCheckExpired = true;
		}
	}

	public static String GetJSONStringer(String[]... jsonTerms) {
		String serviceName = "";
		return GetJSONStringer(serviceName, jsonTerms);
	}

	/**
	 * Puts all terms into one object inside a one-element array under serviceName: ("T",
	 * {"A","1"}, {"B","2"}) gives {"T":[{"A":"1","B":"2"}]}. Each term needs at least two entries,
	 * and a later duplicate key overwrites an earlier one. A JSONException yields an empty string.
	 */
	public static String GetJSONStringer(String serviceName, String[]... jsonTerms) {
		String postData = "";
		try {
			JSONObject jsonEntire = new JSONObject();
			JSONObject jsonObject = new JSONObject();

			for (String[] term : jsonTerms) {
				jsonObject.put(term[0], term[1]);
			}

			JSONArray jsonArray = new JSONArray();
			jsonArray.put(jsonObject);

			jsonEntire.put(serviceName, jsonArray);

			postData = jsonEntire.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postData;

	}

	/**
	 * POSTs postData to the address after passing it through ServerAddress.rebase, with 8-second
	 * connect and read timeouts. It returns the body without line breaks, because readLine strips
	 * them and the lines are joined directly. A non-200 status returns an empty string and an
	 * IOException returns null.
	 */
	public static String getRemoteString(URL url, String postData) {

		String result = null;
		HttpURLConnection ucon = null;
		BufferedWriter buffWriter = null;
		BufferedReader buffReader = null;

		try {
			int postDataLength = 0;
			ucon = (HttpURLConnection) new URL(ServerAddress.rebase(url.toString())).openConnection();
			ucon.setConnectTimeout(8000);
			ucon.setReadTimeout(8000);
			ucon.setUseCaches(false);
			ucon.setRequestMethod("POST");
			ucon.setDoOutput(true);

			if (postData != null)
				postDataLength = postData.length();

			// Closing the writer sends the request body before getResponseCode asks for the
			// status.
			buffWriter = new BufferedWriter(
					new OutputStreamWriter(ucon.getOutputStream()));
			buffWriter.write(postData);
			buffWriter.close();

			StringBuilder sb = new StringBuilder();
			String keyin;
			int response = ucon.getResponseCode();
			if (HttpURLConnection.HTTP_OK == response) {
				buffReader = new BufferedReader(new InputStreamReader(
						ucon.getInputStream()));
				while (true) {
					keyin = buffReader.readLine();
					if (keyin == null) {
						break;
					} else {
						sb.append(keyin);
					}
				}
				buffReader.close();
			}
			result = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The success path may already have closed these streams. closeQuietly accepts null
			// and logs close errors, and the connection is released whenever it was opened.
			closeQuietly(buffWriter);
			closeQuietly(buffReader);
			if (ucon != null)
				ucon.disconnect();
		}
		if (result != null) {

			result.length();

		}

		return result;
	}

	/**
	 * Downloads a coupon's page once into the cache directory as <name>.htm. Returns true if the
	 * file already existed or the download finished, and false on an I/O error or when the name
	 * resolves outside the cache directory.
	 */
	static boolean SaveContextCache(Activity activity, String couponFileName) {
		boolean bSuccess = false;
		try {

			String cacheDir = GetAvailableCacheDir(activity);
			String cacheFile = cacheDir + "/"
					+ couponFileName + ".htm";
			File cacheFiles = new File(cacheFile);
			// Rejects names such as "../x", whose canonical path leaves the cache directory.
			if (!isInsideDir(new File(cacheDir), cacheFiles))
				return false;
			HttpURLConnection ucon;
			if (!cacheFiles.exists()) {
				byte[] buffer = new byte[1024];
				URL url = new URL(ServerAddress.rebase(
						"http://www.coupon-site.example/ws_coupon/CouponSite/"
								+ couponFileName + ".htm"));

				ucon = (HttpURLConnection) new URL(ServerAddress.rebase(url.toString())).openConnection();

				// Fall back to the ".html" page when the ".htm" one is not available
				if (ucon.getResponseCode() != HttpURLConnection.HTTP_OK) {
					ucon.disconnect();
					url = new URL(ServerAddress.rebase("http://www.coupon-site.example/ws_coupon/CouponSite/"
							+ couponFileName + ".html"));
					ucon = (HttpURLConnection) new URL(ServerAddress.rebase(url.toString())).openConnection();
				}

				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				// bDone stays false unless the copy completes, so the finally deletes a partial
				// file. Otherwise the existence check above would treat that file as cached on
				// later calls.
				boolean bDone = false;
				try {
					bis = new BufferedInputStream(
							ucon.getInputStream());

					bos = new BufferedOutputStream(
							new FileOutputStream(cacheFiles));
					while (true) {

						int length = bis.read(buffer);
						if (length == -1) {
							break;
						} else {
							bos.write(buffer, 0, length);
						}

					}
					bos.flush();
					bis.close();
					bos.close();
					bDone = true;
				} finally {
					closeQuietly(bis);
					closeQuietly(bos);
					ucon.disconnect();
					if (!bDone)
						cacheFiles.delete();
				}
			}
			bSuccess = true;
		} catch (IOException ioe) {
			ioe.printStackTrace();

		}
		return bSuccess;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adding the trailing separator means a sibling such as CouponData2, or the directory itself,
	 * does not count as inside.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base + File.separator);
	}

	public static String GetWebViewCouponCachePath(Activity activity,
			String couponFileName) {

		String cacheFile = GetAvailableCacheDir(activity) + "/"
				+ couponFileName + ".htm";
		boolean bSDCard = cacheFile.startsWith("/sdcard");
		if (bSDCard) {
			return "file://" + cacheFile;
		}

		return "file://" + cacheFile;
	}

	public static void SetDebugHandler(Handler handler) {
	}

	private static Handler mHandler = null;

}
