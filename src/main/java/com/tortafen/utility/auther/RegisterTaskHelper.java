/*
 * Checks and stores the device registration behind the Google standard QP permission, using two
 * server calls run as AsyncTasks. checkRegisterPermission allows one verification per process of
 * the stored registration, whose result refreshes or clears the NaviSettings register state and QP
 * flag. executeRegisterQpTask registers the device and hands a verified result to a
 * QpTaskListener, and markRegisterSuccess persists such a result through saveQpInfo and sets the
 * QP flag. Every stored part is Base64 encoded with CryptoUtil before it is written.
 */
package com.tortafen.utility.auther;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.json.WebAgent;
import com.tortafen.model.LoginCodeResult2;
import com.tortafen.model.LoginCodeVerifyResult;
import com.tortafen.model.SignedResult;
import com.tortafen.utility.encrypt.CryptoUtil;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviSettings;

import java.util.concurrent.Executors;

public class RegisterTaskHelper
{
	/**
	 * Called from handleCheckResult; a server result that isn't successful leads to no call at
	 * all.
	 */
	public interface RegisterCallback
	{
		void onValid();
		void onInvalid();
	}

	/**
	 * Receives the lifecycle of executeRegisterQpTask, with onFinish called before the verified or
	 * unverified outcome.
	 */
	public interface QpTaskListener
	{
		void onStart();
		void onSuccess(LoginCodeVerifyResult result);
		void onFail();
		void onFinish();
	}

	public static String GOOGLE_STD_QP_TAG = "GoogleStdQpPermission";
	/**
	 * Static guard shared across the process, read and set only by checkRegisterPermission.
	 */
	public static boolean permissionChecked;

	/**
	 * Runs the register check only once, and only when the QP permission
	 * was granted and the network is connected.
	 *
	 * @param activity
	 * @param callback
	 */
	public static void checkRegisterPermission(Activity activity, RegisterCallback callback)
	{
		if(permissionChecked)
		{
			return;
		}

		// The guard is set before the QP and network tests, so a run where either test fails still
		// uses up the single check for this process.
		permissionChecked = true;
		DebugHelper.logDebug(GOOGLE_STD_QP_TAG, "checkRegisterPermissionTaskIfQpSuccess");

		boolean qpSuccess = NaviSettings.GoogleStdQp.isGoogleStdQpSuccess(activity);
		boolean networkConnected = DeviceUtils.isNetworkConnected(activity);

		if(qpSuccess && networkConnected)
		{
			executeRegisterCheckingTask(activity, callback);
		}
	}


	/**
	 * Verifies the stored registration with the server; an invalid or expired
	 * registration is cleared and reported to the callback.
	 *
	 * @param context
	 * @param callback
	 */
	public static void executeRegisterCheckingTask(final Context context, final RegisterCallback callback)
	{
		DebugHelper.logDebug(GOOGLE_STD_QP_TAG, "executeRegisterCheckingTask");
		// Each call creates a new cached thread pool for this task instead of sharing one.
		new AsyncTask<Void, Void, SignedResult>()
		{
			@Override
			protected SignedResult doInBackground(Void... args)
			{
				return checkRegisterInBackground(args);
			}

			@Override
			protected void onPostExecute(SignedResult signedResult)
			{
				handleCheckResult(signedResult);
			}


			// Runs off the main thread: sends the stored update date and the device id to the
			// check3dqp service.
			protected SignedResult checkRegisterInBackground(Void... args)
			{
				String updateDate = AuthManager.getUpdateDate(context);
				String deviceID = DeviceUtils.getDeviceId3(context);
				SignedResult result3dQp = WebAgent.ServiceApi.check3dqp(context, updateDate, deviceID);
				return result3dQp;
			}

			protected void handleCheckResult(SignedResult checkRegisgerResult)
			{
				super.onPostExecute(checkRegisgerResult);
				// An unsuccessful result is only logged and leaves the stored state untouched; a
				// successful one must also verify against the stored update date, and failing that
				// clears the register state and QP flag before onInvalid.
				if (LoginCodeResult2.isSuccessful(checkRegisgerResult))
				{
					DebugHelper.logDebug(GOOGLE_STD_QP_TAG, "executeRegisterCheckingTask::isCheckRegisgerSuccess");
					if (checkRegisgerResult.verify(AuthManager.getUpdateDate(context)))
					{
						DebugHelper.logDebug(GOOGLE_STD_QP_TAG, "executeRegisterCheckingTask::isCheckRegisgerSuccess::avaliabe");
						int remaindDay = AuthManager.getRemainingDays(context);
						// A positive remaining-day count refreshes the stored server and expiry
						// times from the response.
						if (remaindDay > 0)
						{
							DebugHelper.logDebug(GOOGLE_STD_QP_TAG, "executeRegisterCheckingTask::isCheckRegisgerSuccess::remainds >0");
							saveRegisterInfo(context, checkRegisgerResult);
						} else
						{
							clearRegisterAndQpState(context);
							callback.onValid();
						}
						DebugHelper.logDebug(GOOGLE_STD_QP_TAG, "executeRegisterCheckingTask::isCheckRegisgerSuccess::remaindDay:" + remaindDay);
					} else
					{
						clearRegisterAndQpState(context);
						callback.onInvalid();
						DebugHelper.logDebug(GOOGLE_STD_QP_TAG, "executeRegisterCheckingTask::isCheckRegisgerSuccess::qp unabalibe");
					}
				}else
				{
					DebugHelper.logDebug(GOOGLE_STD_QP_TAG, "executeRegisterCheckingTask::isCheckRegisgerSuccess::false");
				}
			}

			// Clears both the register state and the QP success flag together.
			void clearRegisterAndQpState(Context context)
			{
				NaviSettings.RegisterState.clearRegisterState(context);
				NaviSettings.GoogleStdQp.clearGoogleStdQpSuccess(context);
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Saves all four parts before setting the QP flag, so the flag is only raised after the
	 * registration data is written.
	 */
	public  static void markRegisterSuccess(Context context, LoginCodeVerifyResult result)
	{
		DebugHelper.logDebug(GOOGLE_STD_QP_TAG, "setSuccess");
		saveQpInfo(context, result);
		NaviSettings.GoogleStdQp.setGoogleStdQpSuccess(context);
	}

	/**
	 * Registers this device for QP and reports the result to the listener.
	 *
	 * @param context
	 * @param listener
	 */
	public static void executeRegisterQpTask(final Context context, final QpTaskListener listener)
	{
		new AsyncTask<String, Void, LoginCodeVerifyResult>()
		{
			@Override
			protected LoginCodeVerifyResult doInBackground(String... userkeys)
			{
				return queryQpInBackground(userkeys);
			}

			@Override
			protected void onPostExecute(LoginCodeVerifyResult lcResult)
			{
				handleQpResult(lcResult);
			}

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				listener.onFail();
			}

			protected LoginCodeVerifyResult queryQpInBackground(String... userkeys)
			{
				return registerQp();
			}

			LoginCodeVerifyResult registerQp()
			{
				// Runs off the main thread: the device id and the current IP address are sent to
				// registerService3dqp.
				String strDeviceID = DeviceUtils.getDeviceId3(context);
				String strIP = DeviceUtils.getIpAddress();
				DebugHelper.logDebug(GOOGLE_STD_QP_TAG, "executeRegisterQpTask_ip2:" + strIP);
				DebugHelper.logDebug(GOOGLE_STD_QP_TAG, "executeRegisterQpTask_deviceId:" + strDeviceID);
				return WebAgent.ServiceApi.registerService3dqp(context, strDeviceID, strIP);
			}

			protected void handleQpResult(LoginCodeVerifyResult lcResult)
			{
				super.onPostExecute(lcResult);
				// onFinish runs before the result is examined, so the listener hears it ahead of
				// onSuccess.
				listener.onFinish();
				DebugHelper.logDebug(GOOGLE_STD_QP_TAG , "executeRegisterQpTask_result:" + lcResult.getResponseText());
				// Only a verified result reaches onSuccess; the listener decides whether to
				// persist it through markRegisterSuccess.
				if (LoginCodeVerifyResult.isVerified(lcResult))
				{
					listener.onSuccess(lcResult);
				}else
				{
					listener.onStart();
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Writes only the second and third parts, server time and expiry, so the auth key and phone
	 * number saved at registration remain.
	 */
	public static void saveRegisterInfo(Context context, SignedResult lcResult)
	{
		String secondPart = lcResult.getSecondPart();
		String thirdPart = lcResult.getThirdPart();
		NaviSettings.RegisterState.setRegisterServerTime(context, CryptoUtil.base64Encode(secondPart));
		NaviSettings.RegisterState.setRegisterExpiredTime(context, CryptoUtil.base64Encode(thirdPart));
	}

	/**
	 * Maps parts one to four to auth key, phone number, server time and expiry; a later
	 * saveRegisterInfo overwrites only the last two.
	 */
	public static void saveQpInfo(Context context, LoginCodeVerifyResult lcResult)
	{
		String firstPart = lcResult.getFirstPart();
		String secondPart = lcResult.getSecondPart();
		String thirdPart = lcResult.getThirdPart();
		String fourthPart = lcResult.getFourthPart();

		NaviSettings.RegisterState.setRegisterAuthKey(context, CryptoUtil.base64Encode(firstPart));
		NaviSettings.RegisterState.setRegisterPhoneNumber(context, CryptoUtil.base64Encode(secondPart));
		NaviSettings.RegisterState.setRegisterServerTime(context, CryptoUtil.base64Encode(thirdPart));
		NaviSettings.RegisterState.setRegisterExpiredTime(context, CryptoUtil.base64Encode(fourthPart));
	}
}
