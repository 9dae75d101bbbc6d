/*
 * Holds process-wide state for a background controller. A static `settingInfo` is guarded by
 * synchronising on it, and a static capability cache sits beside an `initialized` flag. Each
 * construction starts a control thread that polls for an account every minute until one is
 * available. The thread then copies the account into `settingInfo` and starts advertisement and
 * push threads built from JSON held there. The static helpers build auth parameters and a post
 * body from `settingInfo` under the same lock.
 */
package com.velvalia.hcicloudsdk.api;

import android.content.Context;

import com.velvalia.hcicloudsdk.api.push.utils.TxThread;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;
import com.velvalia.hcicloudsdk.common.utils.Md5Util;
import com.velvalia.hcicloudsdk.common.utils.PlatformUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class TxControlInstance
{
	private static String logTag = TxControlInstance.class.getSimpleName();

	public static final TxSettingInfo settingInfo = new TxSettingInfo();

	/**
	 * Set true by any construction and never reset in this class.
	 */
	private static boolean initialized = false;
	public static Map<String, String> capabilityCache = new HashMap<String, String>();
	
	private Context context = null;
	
	private TxGlobalControlThread controlThread = null;
	private AdvertisementThread advertisementThread = null;
	private PushThread pushThread = null;

	public TxControlInstance(Context contextIn)
	{
		context = contextIn;

		initialized = true;

		// Seeds the key "none" with a null value.
		capabilityCache.put("none", null);

		controlThread = new TxGlobalControlThread();
		controlThread.start();
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Only "asr", "hwr" and "ocr" are looked up. The first lookup of one of them inserts it with
	 * null, so it returns null until other code stores a value. Any other key returns null without
	 * touching the cache.
	 */
	public static String getCachedValue(String key)
	{
		String ret = null;
		if ("asr".equals(key) || "hwr".equals(key) || "ocr".equals(key)) {
			if (capabilityCache.containsKey(key)) {
				ret = capabilityCache.get(key);
			} else {
				capabilityCache.put(key, null);
			}
		}
		return ret;
	}

	public static Map<String, String> buildAuthParams()
	{
		Map<String, String> params = null;
		// The lock keeps the app key and developer key consistent with the control thread's
		// update.
		synchronized (settingInfo) {
			params = new HashMap<String, String>();

			params.put("appKey", settingInfo.getAppKey());
			final String nonce = PlatformUtil.randomString();
			params.put("nonceStr", nonce);
			// The session key is the MD5 of the nonce followed by the developer key, e.g.
			// MD5("abc" + "k"). A fresh nonce means the key differs on each call.
			params.put("sessionKey", Md5Util.MD5(nonce + settingInfo.getDeveloperKey()));
		}

		return params;
	}

	public static JSONObject buildPostJson()
	{
		JSONObject jObj = null;
		synchronized (settingInfo) {

			jObj = new JSONObject();
			try {
				jObj.put("apiVersion", "V1.0");
				jObj.put("txid", settingInfo.getTid());
				jObj.put("eid", settingInfo.getEid());
				// Milliseconds since the epoch at the moment the body is built.
				jObj.put("timestamp", System.currentTimeMillis());
				jObj.put("token", "");
				jObj.put("oamid", 0);
			} catch (JSONException e) {
				CloudLog.t(logTag, "Tx Post Json Obj mk failed");
				// On a JSON failure the method returns null, so callers must check for it.
				jObj = null;
			}
		}

		return jObj;
	}

	public class TxGlobalControlThread extends TxThread
	{
		private final String threadTag = TxGlobalControlThread.class.getSimpleName();
		/**
		 * Gives the thread access to the enclosing instance's context and thread fields.
		 */
		private TxControlInstance owner = TxControlInstance.this;

		@Override
		public void run()
		{
			// running is the flag inherited from TxThread
			while (running) {
				// A fresh object is used on each poll, so a failed fetch never touches the shared
				// `settingInfo`.
				TxSettingInfo info = new TxSettingInfo();
				HciCloudSys.hciGetTxAccount(info);

				if (!info.isAvailable()) {
					// Waits one minute between polls; `running` is checked again at the top of the
					// loop.
					SleepInterval(60 * 1000); /* sleep 1m */
				} else {
					synchronized (settingInfo) {
						settingInfo.UpdateAccountResult(info);
					}// synchronized
					break;
				}
			}

			// Tells a stop (`running` false) apart from the `break` taken after a successful
			// fetch.
			if (!running) {
				return;
			}

			CloudLog.t(threadTag, "[TX]TxSettingThread run");

			// Reached only once an account has been stored in settingInfo.
			PushInfo pushInfo = new PushInfo(settingInfo.getPushJson());
			AdvertisementInfo advertisementInfo = new AdvertisementInfo(settingInfo.getAdvertisementJson());

			// The advertisement thread starts before the push thread, and both use the owner's
			// context.
			owner.advertisementThread = new AdvertisementThread(owner.context, advertisementInfo);
			owner.advertisementThread.start();

			owner.pushThread = new PushThread(owner.context, pushInfo);
			owner.pushThread.start();
		}
	}
}
