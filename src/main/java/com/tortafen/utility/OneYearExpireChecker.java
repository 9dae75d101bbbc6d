/*
 * Runs a one-shot check off the UI thread. doInBackground sends the identifier passed as the first
 * execute argument to a web service command chosen by the authorization version. onPostExecute,
 * back on the UI thread, stores the response through resetExpireDate. A thrown call or a negative
 * result code yields null, which is only logged.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.android.vending.licensing.util.Base64;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

public class OneYearExpireChecker extends AsyncTask<String, Long, String> {
	
	public final String TAG = "OneYearExpireChecker";

	Activity mActivity = null;
	int mAuthVer;

	public OneYearExpireChecker(Activity activity, int authVer) {

		mActivity = activity;
		mAuthVer = authVer;

	}

	@Override
	protected String doInBackground(String... params) {

		/* 得到IMEI Number */
		String IMEI = params[0];
		// 依授權版本選擇檢查服務的指令
		int commandType = 83;
		// Version 13 selects command 84; version 2 and any other value keep the default 83.
		switch (mAuthVer) {
		case 2:
			commandType = 83;
			break;
		case 13:
			commandType = 84;
			break;

		default:
			break;
		}

		GeoBotWSClient client = new GeoBotWSClient();
		WebServiceCommand cmd = new WebServiceCommand(commandType);
		int mWsResult = -1;

		try {
			cmd.setCehckServiceAnroidID(IMEI);
			client.setCommand(cmd);
			mWsResult = client.syncStart(); // synchronously start.
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		// Stays null when syncStart threw or returned a negative code, so no stored value is
		// changed.
		String result = null;
		if (mWsResult >= 0) {
			result = cmd.getRespString();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			if(DebugHelper.DEBUG) Log.e(TAG, "data:" + result);
			resetExpireDate(result);
		}else{
			if(DebugHelper.DEBUG) Log.e(TAG, "CHECK_SERVICE_ANDOIRD Result is fail!");			
		}
	}

	public void resetExpireDate(String strData) {
		if (strData == null) {
			if(DebugHelper.DEBUG) Log.e(TAG, "CHECK_SERVICE_ANDOIRD response is NULL!");
			return;
		}
	
		// The stored value is replaced only when one already exists; the new value is the Base64
		// of the response bytes followed by a fixed suffix.
		String mData = SettingsManager.GetHamiPremExpire();
		
		if (mData != null) {
			String subscriberID = strData;
			String result = null;
			String encodeStr = Base64.encode(subscriberID.getBytes());
			result = encodeStr + "ivanW";
			SettingsManager.SetHamiPremExpire(result);
			Log.d(TAG, "Update Expire Date!");
		}
	}
}
