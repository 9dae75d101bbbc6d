/*
 * Activity that runs an in-app purchase of the "voice" SKU through IabHelper, plus a static path
 * that checks ownership without any screen. The helper, the setup flag and both caller callbacks
 * are static, so the two paths share them. Setup is skipped once setupDone is true. onCreate then
 * launches the purchase flow and checkVoicePurchase queries inventory. onDestroy disposes the
 * helper and nulls it, so the next use builds a new one.
 */
package com.tortafen.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.android.billing.util.IabHelper;
import com.android.billing.util.IabResult;
import com.android.billing.util.Inventory;
import com.android.billing.util.Purchase;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;

public class MarketBilling extends Activity{
	// Debug tag, for logging	
	static final String TAG = "MarketBilling";
	/**
	 * Gates the price log in the inventory listener.
	 */
	static final boolean debugEnabled = DebugLog.billingFlag;
	
	static IabHelper billingHelper;
	static PurchaseResultCallback purchaseCallback;
	static QueryResultCallback queryCallback;
	
	/**
	 * onCreate sets this only after a successful setup, while checkVoicePurchase sets it whatever
	 * the setup result.
	 */
	static boolean setupDone = false;
	
	/**
	 * onResult(true, text) follows a verified "voice" purchase, onResult(false, "") follows
	 * another SKU, and onFailure follows any billing failure; it is called without a null check,
	 * so it must be set before a purchase finishes.
	 */
	public interface PurchaseResultCallback
	{
		public void onResult(boolean bExtraCallback, String extra);
		public void onFailure();
	}
	
	/**
	 * onMessage gets a summary line and onPurchasedState gets ownership plus the price, which is
	 * null when no SKU details came back.
	 */
	public interface QueryResultCallback
	{
		public void onMessage(String extra);
		public void onPurchasedState(boolean state, String extra);
	}

	
	public static void setPurchaseCallback(PurchaseResultCallback a_callback)
	{
		purchaseCallback = a_callback;	
	}
	
	public static void setQueryCallback(QueryResultCallback a_callback)
	{
		queryCallback = a_callback;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Create the helper, passing it our context and the public key to verify signatures with
		if(billingHelper == null)
			createBillingHelper(this);
		
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");

		if(setupDone == false)
		{
			billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");

					// setupDone stays false on failure, so the next onCreate runs setup again.
					if(! result.isSuccess()) {
						// The error text is looked up but not shown
						getResources().getString(R.string.connect_google_play_have_problem);
						return;
					}

					// onDestroy may null the helper while setup is still pending; this stops a
					// purchase launch on a disposed helper.
					if(billingHelper == null) return;

					setupDone = true;
					launchVoicePurchase();
				}
			});
		}
		else
		{
			launchVoicePurchase();
		}
	}
	
	/**
	 * Shared listener for inventory queries. A failed query returns without calling queryCallback.
	 * The item counts as purchased only when a "voice" purchase exists and its payload verifies.
	 * Example: with no SKU details and no valid purchase, msg becomes "null, no purchased record"
	 * and the price passed on is null.
	 */
	static IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener()
	{

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if(result.isFailure()){
				return;
			}

			Purchase voicePurchase = inventory.getPurchase("voice");
			Boolean bPurchased = (voicePurchase != null && verifyPayload(voicePurchase));
			
			if (voicePurchase == null || !verifyPayload(voicePurchase)) 
			{
				// Removes an unverified purchase from this Inventory object, so later lookups on
				// it do not return it.
				inventory.erasePurchase("voice");
				Log.i(TAG,"verify Payload fail, erase data!");
			}

			Log.i(TAG, "Voice is "+(bPurchased ? "true":"false"));
			
			String price = null;
			if (inventory.getSkuDetails("voice") != null){
				price = inventory.getSkuDetails("voice").getPrice();
				DebugLog.logDebug(debugEnabled, TAG, price);
			}

			String msg = "";
			if(bPurchased)
			{
				MarketBilling.savePurchase();
				msg = "already purchased";
			}
			else
			{
				msg = price + ", "+"no purchased record";
			}
			
			if(queryCallback != null)
			{
				queryCallback.onMessage(msg);
				queryCallback.onPurchasedState(bPurchased, price);
			}
			
		}
	};

	public void launchVoicePurchase()
	{
		Log.d(TAG, "Launching purchase flow for voice.");

		// The payload sent with the purchase comes from a string resource, and verifyPayload
		// compares it later with a fixed literal, so the two must match for a purchase to verify.
		String payLoad = getResources().getString(R.string.market_app_encode_string);
		billingHelper.launchPurchaseFlow(this, "voice",
				10001,
				purchaseListener, payLoad);
	}
	
	/**
	 * Screen-free ownership check: it builds the helper from the given context when needed and
	 * reports through queryListener and queryCallback.
	 */
	public static void checkVoicePurchase(Context context)
	{
		if(billingHelper == null)
			createBillingHelper(context);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		
		if(setupDone)
		{
			queryInventory();
		}
		else
		{
			billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result)
				{
					Log.d(TAG, "Setup finished.");

					// Set without checking result, so queryInventory runs even after a failed
					// setup.
					setupDone = true;

					queryInventory();
					
				}
			});
		}
	}
	
	public static void queryInventory()
	{
		ArrayList<String> moreSkus = new ArrayList<String>();
		moreSkus.add("voice");
		// Passing true asks for SKU details as well, so that the price of "voice" is available to
		// the listener.
		billingHelper.queryInventoryAsync(true, moreSkus, queryListener);
	}

	static void createBillingHelper(Context context)
	{
		Log.d(TAG, "Creating IAB helper.");

		// The key for signature checks is split across two string resources and joined before the
		// helper is built.
		String mqi1 = context.getString(R.string.market_consloe_encode_string_1);
		String mqi2 = context.getString(R.string.market_consloe_encode_string_2);

		billingHelper = new IabHelper(context, mqi1 + mqi2);

		// enable debug logging (for a production application, you should set this to false).
        if(DebugLog.isDebugEnabled()){
        	billingHelper.enableDebugLogging(true);
        }else{
        	billingHelper.enableDebugLogging(false);
        }
	}

	/**
	 * The purchase flow finishes here, so the result must be passed to the helper for
	 * purchaseListener to fire.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// After onDestroy the helper is null and the result is dropped.
		if (billingHelper == null) return;

		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (billingHelper == null) return;

			// Response 7 saves the purchase, but the caller still gets onFailure, and the activity
			// finishes.
			if (result.isFailure()) {
				// 7: item already owned
				if(result.getResponse() == 7){
					savePurchase();
				}
				
				purchaseCallback.onFailure();
				finish();
				return;
			}
			
			// showError shows its dialog only when debug is enabled, and that dialog's OK button
			// finishes the activity; purchaseCallback is not called on this path.
			if (!verifyPayload(purchase)) {
				showError("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");

			if (purchase.getSku().equals("voice")) {
				Log.d(TAG, "Purchase is voice. Save data");
				savePurchase();
				
				purchaseCallback.onResult(true, getString(R.string.already_purchased));
			}
			else
			{
				purchaseCallback.onResult(false, "");
			}
			
			finish();
		}
	};
	
	/**
	 * True only when the purchase's developer payload equals the fixed literal exactly; any other
	 * payload fails.
	 */
	static boolean verifyPayload(Purchase purchase) 
	{
		boolean result = false; 
	
		String serverPayload = purchase.getDeveloperPayload();
		
		if (serverPayload.equals("c2267234f327d21cad1f8c255f22ead2"))
			result = true;
		
		return result;
	}

	static void savePurchase()
	{	
	}
	
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Destroying helper.");
		// Disposing and nulling the static helper lets pending listeners see the null and stop,
		// and makes the next entry point create a new helper.
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}
	
    void showError(String message) {
    	// When debug mode is off, do not show error message.
    	if(DebugLog.isDebugEnabled()) {
	    	Log.e(TAG, "****  Error: " + message);
	        showAlertDialog("Error: " + message);
    	}
    }
    
    void showAlertDialog(String message){
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
				finish();
			}
		});
        
        // Not cancelable, so the OK button, which finishes the activity, is the only way to close
        // the dialog.
        bld.setCancelable(false);
        
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
	}

}
