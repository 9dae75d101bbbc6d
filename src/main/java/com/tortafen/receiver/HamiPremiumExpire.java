/*
 * Asks a web service for an expiry value and stores it, then stops the service. onStart reads the
 * stored device id from the "RegistrationData" preferences, or falls back to the hardware id. It
 * then starts QueryExpireTask, but only when a network is available. The task runs command 83
 * synchronously on a background thread and records the result code in mWsResult. onPostExecute
 * reads that code on the main thread, passes the response to resetExpireDate when the code is 1,
 * and then calls stopSelf.
 */
package com.tortafen.receiver;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.licensing.util.Base64;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

public class HamiPremiumExpire extends Service
{
	final public String TAG = "HamiPremiumExpire";
	String strIMEI = "";
	/**
	 * Shared between doInBackground and onPostExecute. It is reset to -1 in onCreate, so a failed
	 * or thrown call leaves it negative.
	 */
	private byte mWsResult = -1;
	private boolean bInternet = false;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		mWsResult = -1;
		Log.d(TAG, "HamiPremiumExpire onCreate");
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		SharedPreferences regPref = getSharedPreferences("RegistrationData", 0);
		strIMEI = regPref.getString("strIMEI", AuthManager.GetHardwareId(getApplicationContext()) );
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);			
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		// Without an active network no task is started, and nothing here calls stopSelf.
		if (networkinfo != null && networkinfo.isAvailable()) 
		{
			bInternet = true;
			QueryExpireTask normalTask = new QueryExpireTask();
			// The string argument is never read by doInBackground.
			normalTask.execute("getHAMIexpiredate");
		}
		else
		{
			bInternet = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	
	private class QueryExpireTask extends AsyncTask<String, Long, Long>
	{	

		final long WEBCONNECT_FAIL = 1;
		final long WEBCONNECT_SUCCESS = 2;

		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(83);

		@Override
	    protected Long doInBackground(String... url)
	    {
			try
			{
				cmd.setCehckServiceAnroidID(strIMEI);
				client.setCommand(cmd);
				// If setup or syncStart throws, mWsResult keeps its previous value, -1 after
				// onCreate, so the task reports WEBCONNECT_FAIL.
				mWsResult = client.syncStart();
			}
			catch(Exception e)
			{
				Log.e(TAG, e.toString());
			}
			
			if (mWsResult < 0)
			{
				return WEBCONNECT_FAIL;	
			}
			
			return WEBCONNECT_SUCCESS;
	    }

		@Override
	    protected void onPostExecute(Long result)
	    {
	    	super.onPostExecute(result);	    	
	    	// The stored value is updated only for code 1. Other non-negative codes count as
	    	// WEBCONNECT_SUCCESS in doInBackground but still skip the update.
	    	if (mWsResult == 1)
			{
	    		if (DebugHelper.DEBUG)
	    			Log.e(TAG, "data:" + cmd.getRespString());	    	
	    		resetExpireDate(cmd.getRespString());
			}
			else 
			{
				if (DebugHelper.DEBUG)
				{
					Log.e(TAG, "CHECK_SERVICE_ANDOIRD Result is fail!");
				}
			}
	    	if (DebugHelper.DEBUG)
	    		Log.d(TAG, "Stop QueryExpireTask");
	    	
	    	HamiPremiumExpire.this.stopSelf();
	    }
	}
	
	/**
	 * An existing stored value is overwritten only when one is already present. A null result from
	 * GetHamiPremExpire means nothing is written. The response bytes are Base64-encoded and a
	 * fixed suffix is appended before storing.
	 */
	public void resetExpireDate(String resp)
	{
		if (resp == null)
		{
			if (DebugHelper.DEBUG)
			{
				Log.e(TAG, "CHECK_SERVICE_ANDOIRD response is NULL!");
			}
		}
		else
		{
			String expireDate = SettingsManager.GetHamiPremExpire();
			if (expireDate != null)
			{		
				String mData = Base64.encode((resp.getBytes()));
				mData = mData.toString() + "ivanW";			
				SettingsManager.SetHamiPremExpire(mData);
				Log.d(TAG, "Update Expire Date!");	
			}
		}
	}
}
