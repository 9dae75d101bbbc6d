package com.tortafen.utility.auther;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.tortafen.OpeningActivity;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;

public class MarketLicenseCheckN5 extends Activity 
{
	public static boolean enabled;

	/**
	 * Gates the DebugLog calls in this class.
	 */
	private static final boolean DEBUG = DebugLog.ENABLED;
	
	/**
	 * Created in onCreate on the main thread, so showStatus runs its work there.
	 */
	private Handler handler;
	private LicenseCheckerCallback licenseCallback;
	private LicenseChecker licenseChecker;
	/**
	 * Set only by applicationError; onCreateDialog appends it to the dialog body when
	 * AppUtils.isValidString accepts it.
	 */
	private String errorMessage;
	private Activity activity;
	
	// Try replacing this salt value with random bytes.
	public static final byte[] SALT = new byte[]
	{
		0, 1, 2, 3,
		4, 5, 6, 7,
		8, 9, 10, 11,
		12, 13, 14, 15,
		16, 17, 18, 19,
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		activity = this;

		// Requested before any content is set, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		handler = new Handler();

		// Try to use more data here. ANDROID_ID is a single point of attack.
		String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// The checker's third argument is the base64 public key it uses to verify server
		// responses.
		licenseCallback = new LicenseCallbackN5();
		
		// Construct the LicenseChecker with a ServerManagedPolicy
		licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)),
				"YOUR_BASE64_PUBLIC_KEY");

	    // Runs last, so handler, callback and checker all exist before any result can arrive.
	    checkLicense();
	}
	
	/**
	 * Creates the dialog shown to an unlicensed user.
	 * Unlicensed user can only buy/quit at this time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Built the first time showDialog(0) is called and then reused by the activity, so a later
		// errorMessage does not change a dialog already created.
		String message;
		
		if( AppUtils.isValidString(errorMessage) )
			message = getString( R.string.market_unlicensed_dialog_body ) + errorMessage ;
		else
			message = getString( R.string.market_unlicensed_dialog_body ) ;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		return builder.setTitle(R.string.market_unlicensed_dialog_title)
			.setMessage(message)
			.setPositiveButton(R.string.market_buy_button, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					openMarketPage();
				}
			})
			.setNegativeButton(R.string.market_quit_button, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					finish();
				}
			})
			.create();
	}

	/**
	 * Opens the store search with ACTION_VIEW and closes this activity.
	 */
	private void openMarketPage()
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pname:com.tortafen.naviking")));
		finish();		
	}

	/**
	 * Shows the title-bar spinner and starts the asynchronous check; the outcome arrives through
	 * licenseCallback.
	 */
	private void checkLicense() 
	{
		setProgressBarIndeterminateVisibility(true);
		licenseChecker.checkAccess(licenseCallback);
	}

	private class LicenseCallbackN5 implements LicenseCheckerCallback 
	{
		/**
		 * Success is saved before the isFinishing check, so it is stored even when the activity is
		 * closing; only the navigation is skipped.
		 */
		@Override
		public void allow() 
		{
			
			DebugLog.logDebug(DEBUG, "MarketLicenseCheck", "allow()");
			
			NaviSettings.GoogleProState.setGoogleProSuccess(MarketLicenseCheckN5.this);
			
			if (isFinishing()) { return; }
			
			Intent i = new Intent();

			// set the global licensed state
			LicenseHelper.setLicensed(true);
			
			i.setClass(MarketLicenseCheckN5.this, OpeningActivity.class);
			// NEW_TASK with CLEAR_TOP closes activities above an existing OpeningActivity, and
			// this activity finishes right after.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			MarketLicenseCheckN5.this.startActivity(i);
			MarketLicenseCheckN5.this.finish();
		}

		@Override
		public void dontAllow() 
		{
			DebugLog.logDebug(DEBUG, "MarketLicenseCheck", "dontAllow()");

			NaviSettings.GoogleProState.clearGoogleProSuccess(MarketLicenseCheckN5.this);
			
			if (isFinishing()) { return; }
			showStatus(getString(R.string.market_dont_allow));
			showDialog(0); // Unlicensed user can only buy/quit at this time.
		}

		@Override
		public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) 
		{
			DebugLog.logDebug(DEBUG, "MarketLicenseCheck", "applicationError()");
			
			if(isFinishing()) { return; }
			errorMessage = String.format(getString(R.string.market_application_error), errorCode.ordinal());
			showStatus(errorMessage);
			showDialog(0); // Unlicensed user can only buy/quit at this time.
		}
	}

	/**
	 * Posts to handler so the spinner update and log run on the thread that created it.
	 */
	private void showStatus(String message) 
	{
		handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				setProgressBarIndeterminateVisibility(true);
				Log.v("MarketLicenseCheck", message);				
			}
		});
	}

	/**
	 * licenseChecker.onDestroy() lets the checker close its connection to the licensing service
	 * once the activity goes away.
	 */
	@Override
	protected void onDestroy() 
	{
		Log.v("MarketLicenseCheck", "Market:onDestory()");
		
		super.onDestroy();
		licenseChecker.onDestroy();
	}

}
