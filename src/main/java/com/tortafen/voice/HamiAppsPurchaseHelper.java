/*
 * Wraps a store client library for product listing, purchase, restore and transaction-state
 * checks. All requests share the static StoreConnection. initHamiApps creates it, and
 * checkHamiAppsState and verifyPurchase create it when it is still null. Each request sends a
 * holder object and gets its answer through a listener. The listener maps numeric codes to Chinese
 * user messages, shows them as toasts on the UI thread, and runs the caller's success, failure or
 * refund Runnable.
 */
package com.tortafen.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import app.license.StoreConnection;
import app.license.error.BillingRequestException;
import app.license.error.LicenseQueryException;
import app.store.ipc.TextArrayHolder;
import app.store.ipc.ProductListener;
import app.store.ipc.PlainTextHolder;
import app.store.ipc.RestoreListener;
import app.store.ipc.PurchaseRecord;
import app.store.ipc.TextPairHolder;
import app.store.ipc.StateListener;

import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.DebugLog;

public class HamiAppsPurchaseHelper {
	

	/* Hamiapps api*/
	public static StoreConnection hamiAppsClient;
	
	private static final boolean debugEnabled = DebugLog.debugEnabled;
	
	public static void initHamiApps(Context context, String requestId, String[] productIdList, ProductListener l)
	{
		// Packs the request id with the product ids for the product query; the answer goes to the
		// caller's ProductListener.
		TextArrayHolder th = new TextArrayHolder(requestId, productIdList);
		hamiAppsClient = new StoreConnection(context); 
		hamiAppsClient.sendProductRequest(th, l);
	}
	
	public static void purchaseItem(final Activity activity, String productId)
	{
		Intent purchase = null;
		String errMsg = null;
		try {
			purchase = StoreConnection.getPurchaseIntent(activity, productId, 1);
		} catch (LicenseQueryException e) {
			Log.v("Purchase", "PurcachseItem - AMNotFoundException");
			e.printStackTrace();
			// Each caught exception sets its own message (store app missing, needs update, general
			// error); if getPurchaseIntent returns null without throwing, errMsg stays null.
			errMsg = "HamiApps沒有安裝。";
		} catch (BillingRequestException e) {
			Log.v("Purchase", "PurcachseItem -AMNeedUpdateException");
			e.printStackTrace();
			errMsg = "HamiApps需要進行更新。";
		} catch (IllegalArgumentException e) {
			Log.v("Purchase", "PurcachseItem -IllegalArgumentException");
			e.printStackTrace();
			errMsg = "HamiApps發生錯誤。";
		}
		
		if(purchase != null)
		{
			// The purchase result comes back to this activity's onActivityResult under this
			// request code.
			activity.startActivityForResult(purchase, 0x70A3);
		}
		else
		{
			final String message = errMsg;
			// Posting to the UI thread lets the toast be made even when purchaseItem is called
			// from a worker thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * Starts a restore request and reacts in two ways. onResult shows a message per error code: 3
	 * means update the store app, 2 means install it, 0 means user login is needed, and anything
	 * else gets a reinstall message. onRestoreRequest runs onSuccess only when needCompleteNow is
	 * false and at least one record came back; otherwise it runs onFailure.
	 */
	public static void checkHamiAppsState(final Context context, String uniqueData, final Runnable onSuccess, final Runnable onFailure)
	{
		RestoreListener listener = new RestoreListener(){
			@Override
			public void onResult(String requestID, int errorCode) 
			{
				String message = null;
				if (errorCode == 3) 
				{
					message = "需更新Hami Apps快捷軟體";
				}
				else if (errorCode == 2) 
				{
					message = "需安裝Hami Apps快捷軟體";
				}
				else if (errorCode == 0) 
				{
					message = "需執行用戶登入的程序";
				}
				else
				{
					Log.v("Purchase", "onError errorCode:"+errorCode);
					DebugLog.toastDebugText(context, debugEnabled, "onError errorCode:"+errorCode);
					message = "取得購買資訊異常，請重新安裝範例導航";
				}
				
				if(message != null && message.length() > 0)
				{
					final String toastText = message;
					((Activity)context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
						}
					});
				}
			}

			@Override
			public void onRestoreRequest(String requestID, PurchaseRecord[] record, boolean needCompleteNow) 
			{
				if(!needCompleteNow)
				{
					if(record != null && record.length > 0)
					{
						for(int i = 0; i < record.length; i++)
						{
							// Only records for "com.tortafen.vr" are saved; with two matching
							// records the second overwrites the first's transaction id and
							// receipt.
							if(record[i].getProductId().equals("com.tortafen.vr"))
							{
								NaviSettings.setPurchaseVrTransactionId(context, record[i].getTransactionId());
								NaviSettings.setPurchaseVrTransactionReceipt(context, record[i].getReceipt());
							}
						}
						// Runs for any non-empty record list, even when no record has the VR
						// product id.
						onSuccess.run();
					}
					else
					{
						onFailure.run();
					}
				}
				else
				{
					onFailure.run();
				}
			}};
			
		if(hamiAppsClient == null)
			hamiAppsClient = new StoreConnection(context);
		
		PlainTextHolder th = new PlainTextHolder(uniqueData);
		hamiAppsClient.sendRestoreRequest(th, listener);
	}

	
	/**
	 * Asks the store for the state of one transaction. onStateChanged runs exactly one Runnable:
	 * state 1 runs onSuccess, 2 runs onRefunded, and any other state runs onFailure. onResult runs
	 * onFailure for every error code. In both cases the code's message is toasted only when
	 * showToast is true.
	 */
	public static void verifyPurchase(final Activity activity,final boolean showToast, String transactionId, String receipt, final Runnable onSuccess, final Runnable onFailure, final Runnable onRefunded)
	{
		StateListener listener = new StateListener() {
			@Override
			public void onStateChanged(String requestID, int transactionState) 
			{
				String hamiAppsMessage = "";
				boolean bIsSuccess = false;
				boolean bIsRefunded = false;
				switch (transactionState) {
					case 0:
						hamiAppsMessage = "結果:交易狀態無效。";
						break;
					case 1:
						bIsSuccess = true;
						hamiAppsMessage = "結果:交易成功。";
						break;
					case 2:
						bIsRefunded = true;
						hamiAppsMessage = "結果:此商品是已退款狀態。";
						break;
					case -1:
						// State -1 sets its text and then falls into default; states not listed
						// keep the empty text.
						hamiAppsMessage = "結果:交易狀態未知。";
					default:
						break;
				}

				// The caller's Runnables run on the listener's thread, before the toast is posted
				// to the UI thread.
				if(bIsSuccess)
					onSuccess.run();
				else if(bIsRefunded)
					onRefunded.run();
				else
					onFailure.run();
				
				final String toastText = hamiAppsMessage;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(showToast)
							Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResult(String requestID, int errorCode) 
			{
				String hamiAppsMessage = "";
				switch (errorCode) {
					case 2:
						hamiAppsMessage = "錯誤 :未安裝Hami Apps軟體。";
						break;
					case 3:
						hamiAppsMessage = "錯誤 :需更新Hami Apps軟體。";
						break;
					case 4:
						hamiAppsMessage = "錯誤 :裝置沒有IMEI資訊。";
						break;
					case 5:
						hamiAppsMessage = "錯誤 :應用程式的權限不足。";
						break;
					case 1:
						hamiAppsMessage = "錯誤 :查詢處理時間過長，超過合理的設定值。";
						break;
					case 7:
						hamiAppsMessage = "錯誤 :沒有可用的網路資料。";
						break;
					case 9:
						hamiAppsMessage = "錯誤 :查詢請求被拒絕。";
						break;
					case 10:
						hamiAppsMessage = "錯誤 :找不到對應的交易紀錄。";
						break;
					case 8:
						hamiAppsMessage = "錯誤 :與Hami Apps軟體商店發生HTTP連線錯誤。";
						break;
					case 0:
						hamiAppsMessage = "錯誤 :未知。";
					default:
						break;
				}
				
				// Every error code ends in failure; codes not listed leave the toast text empty.
				onFailure.run();
				final String toastText = hamiAppsMessage;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(showToast)
							Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
					}
				});
			}};
			
		if(hamiAppsClient == null)
			hamiAppsClient = new StoreConnection(activity);
		
		// Pairs the transaction id and receipt under a fixed label for the state query.
		TextPairHolder th = new TextPairHolder("naviking_nonce", transactionId, receipt);
		hamiAppsClient.sendTransactionStateRequest(th, listener);
	}

}
