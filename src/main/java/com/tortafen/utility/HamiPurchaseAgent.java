/*
 * Wraps the Hami Apps store SDK for in-app purchases: it queries product information, launches the
 * purchase screen, restores past transactions and checks the state of a stored transaction. One
 * static StoreService is shared by the query, restore and state methods, created lazily with the
 * context of whichever runs first and released by destroy. Results arrive asynchronously through
 * SDK callbacks. These map error codes or states to messages shown as toasts on the UI thread and
 * run Runnables supplied by the caller.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

import net.emome.hamiapps.sdk.StoreService;
import net.emome.hamiapps.sdk.exception.AMNeedUpdateException;
import net.emome.hamiapps.sdk.exception.AMNotFoundException;
import net.emome.hamiapps.sdk.store.ProductRequest;
import net.emome.hamiapps.sdk.store.ProductRequestCallback;
import net.emome.hamiapps.sdk.store.RestoreRequest;
import net.emome.hamiapps.sdk.store.RestoreRequestCallback;
import net.emome.hamiapps.sdk.store.Transaction;
import net.emome.hamiapps.sdk.store.TransactionStateRequest;
import net.emome.hamiapps.sdk.store.TransactionStateRequestCallback;

public class HamiPurchaseAgent {
	
	private static final String TAG = "Purchase";
	
	/**
	 * Nonce sent with every transaction-state request from queryPurchase; queryItem and
	 * resumePurchase take their nonce from the caller instead.
	 */
	public static final String NONCE = "naviking_nonce";
	/**
	 * Each purchase intent asks for exactly one unit of the product.
	 */
	public static final int QUANTITY_NUMBER = 1;
	
	/**
	 * Request code passed to startActivityForResult, so the calling Activity's onActivityResult
	 * must compare against it to recognise the purchase result.
	 */
	public static final int RESULT_HAMI_PURCHASE_REQUEST = 28835663;
	
	/**
	 * Compared against the errorCode passed to SDK onError callbacks; no constant exists for 6,
	 * and queryPurchase also handles code 10 as a bare number.
	 */
	public static final int ERROR_UNKNOWN = 0;
	public static final int ERROR_TIMEOUT = 1;
	public static final int ERROR_NOT_FOUND_AM = 2;
	public static final int ERROR_NEED_UPDATE_AM = 3;
	public static final int ERROR_NO_IMEI = 4;
	public static final int ERROR_MISSING_PERMISSION = 5;
	public static final int ERROR_DATA_NETWORK_NOT_AVALIABLE = 7;
	public static final int ERROR_HTTP_CONNECTION = 8;
	public static final int ERROR_SERVICE_NOT_AVAILABLE = 9;
	
	/**
	 * Public and static, shared by all callers. It is created only if null, so it keeps the
	 * context of the first caller that created it.
	 */
	public static StoreService mStoreService = null;
	
	/**
	 * Sends a product-information request for the given ids; the answer reaches mCallback
	 * asynchronously rather than being returned.
	 */
	public static void queryItem(Context context, String nonce,String[] productIdentifiers,ProductRequestCallback mCallback){
		ProductRequest request = new ProductRequest(nonce, productIdentifiers);
		if(mStoreService == null){
			mStoreService = new StoreService(context);
		}
		mStoreService.sendProductRequest(request, mCallback);
	}
	
	/**
	 * Needs no StoreService instance because the purchase intent comes from a static SDK call.
	 * Exceptions other than the three caught ones propagate to the caller.
	 */
	public static void purcachseItem(final Activity activity, String product_id){
		Intent intent = null;
		String result = null;
		try {
			intent = StoreService.getPurchaseIntent(activity, product_id, QUANTITY_NUMBER);
		} catch (AMNotFoundException e) {
			Log.v(TAG,"PurcachseItem - AMNotFoundException");
			e.printStackTrace();
			result = "HamiApps沒有安裝。";
		} catch (AMNeedUpdateException e) {
			Log.v(TAG,"PurcachseItem -AMNeedUpdateException");
			e.printStackTrace();
			result = "HamiApps需要進行更新。";
		} catch (IllegalArgumentException e) {
			Log.v(TAG,"PurcachseItem -IllegalArgumentException");
			e.printStackTrace();
			result = "HamiApps發生錯誤。";
		}
		final String _result = result;
		// A null intent means one of the catches ran and set result, so the toast always has a
		// message.
		if(intent != null){
			activity.startActivityForResult(intent, RESULT_HAMI_PURCHASE_REQUEST);
			
		}else{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, _result, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * The context must be an Activity, because onError casts it to post its toast. Success or
	 * failure is reported only through the two Runnables.
	 */
	public static void resumePurchase ( final Context context, String nonce ,final Runnable mSaveRunnable, final Runnable mFailRunnable){
		RestoreRequestCallback mCallback = new RestoreRequestCallback() {
			@Override
			public void onError(String nonce, int errorCode) {
				String result = null;
				// Only the update-needed, not-installed and unknown codes produce a toast, and
				// unknown is shown as a request to log in; other codes are only logged. onError
				// runs neither Runnable.
				if (errorCode == ERROR_NEED_UPDATE_AM) {
					result = "需更新Hami Apps快捷軟體";
				} else if (errorCode == ERROR_NOT_FOUND_AM) {
					result = "需安裝Hami Apps快捷軟體";
				} else if (errorCode == ERROR_UNKNOWN) {
					result = "需執行用戶登入的程序";
				} else {
					Log.v(TAG, "onError errorCode:" + errorCode);
				}
				final String _result = result;
				if(_result!=null&&_result.length()>0){
			    	((Activity)context).runOnUiThread(new Runnable() {				
						@Override
						public void run() {
							Toast.makeText(context, _result, Toast.LENGTH_LONG).show();							
						}
					});
			   	}
			}

			@Override
			public void onResult(String nonce, Transaction[] transactions,boolean moreFlag) {
				
				
				// Success needs a final batch (moreFlag false) holding at least one transaction. A
				// non-final batch, or a null or empty array, runs mFailRunnable. A final batch of
				// two transactions where neither matches the product id still runs mSaveRunnable
				// without storing anything.
				if(!moreFlag){
					if(!(transactions==null||transactions.length<=0)){
						for(int i = 0; i < transactions.length; i++)
					  	{
							// When several transactions match, each overwrites the stored id and
							// receipt, so the last match in the array wins.
							if(transactions[i].getProductIdentifier().equals(PurchaseManager.VR_ITEM_HAMI_PRODUCT_ID) )
							{
								SettingsManager.setVRPurchaseTransactionID(transactions[i].getIdentifier());
								SettingsManager.setVRPurchaseTransactionReceipt(transactions[i].getReceipt());
						  	}
					 	}
						mSaveRunnable.run();		
					}else{
						mFailRunnable.run();
					}
				}else{
					mFailRunnable.run();
				}
			}
		};
		if(mStoreService == null){
			mStoreService = new StoreService(context);
		}	
		RestoreRequest request = new RestoreRequest(nonce);
		mStoreService.sendRestoreRequest(request, mCallback);
	}
	
	/**
	 * Checks the stored transaction by id and receipt, always using NONCE. Each callback runs
	 * exactly one of the three Runnables before it posts the optional toast.
	 */
	public static void queryPurchase(final Activity activity,final boolean bShowToast, String transactionID, String transactionReceipt,
									 final Runnable mSaveRunnable,final Runnable mPurchaseFailRunnable, final Runnable mRefundRunnable) {
		TransactionStateRequestCallback mCallback = new TransactionStateRequestCallback() {
			@Override
			public void onResult(String nonce, int state) {
				String result = "";
				boolean bSuccess = false;
				boolean bRefund = false;
				// State 1 runs mSaveRunnable and 2 runs mRefundRunnable. State 0, state -1 and any
				// other value run mPurchaseFailRunnable, and an unlisted state leaves result
				// empty.
				switch (state) {
				case 1:
					bSuccess = true;
					result = "結果:交易成功。";
					break;
				case 2:
					result = "結果:此商品是已退款狀態。";
					bRefund = true;
					break;
				case 0:
					result = "結果:交易狀態無效。";
					break;
				case -1:
					result = "結果:交易狀態未知。";
					break;
				default:
					break;
				}
				// The Runnables run directly inside the callback; only the toast goes through
				// runOnUiThread.
				if(bSuccess)
				{
					mSaveRunnable.run();
				}else if(bRefund)
				{
					mRefundRunnable.run();
				}else
				{
					mPurchaseFailRunnable.run();
				}
				final String _result = result;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(bShowToast)
						Toast.makeText(activity, _result, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onError(String nonce, int errorCode) {
				String result = "";
				// Every error code, listed or not, ends in mPurchaseFailRunnable. Code 10 maps to
				// the no-matching-transaction message, and unlisted codes give an empty toast
				// text.
				switch (errorCode) {
				case ERROR_TIMEOUT:
					result = "錯誤 :查詢處理時間過長，超過合理的設定值。";
					break;
				case ERROR_NOT_FOUND_AM:
					result = "錯誤 :未安裝Hami Apps軟體。";
					break;
				case ERROR_SERVICE_NOT_AVAILABLE:
					result = "錯誤 :查詢請求被拒絕。";
					break;
				case ERROR_NEED_UPDATE_AM:
					result = "錯誤 :需更新Hami Apps軟體。";
					break;
				case ERROR_NO_IMEI:
					result = "錯誤 :裝置沒有IMEI資訊。";
					break;
				case ERROR_MISSING_PERMISSION:
					result = "錯誤 :應用程式的權限不足。";
					break;
				case ERROR_DATA_NETWORK_NOT_AVALIABLE:
					result = "錯誤 :沒有可用的網路資料。";
					break;
				case ERROR_HTTP_CONNECTION:
					result = "錯誤 :與Hami Apps軟體商店發生HTTP連線錯誤。";
					break;
				case ERROR_UNKNOWN:
					result = "錯誤 :未知。";
					break;
				case 10:
					result = "錯誤 :找不到對應的交易紀錄。";
					break;
				default:
					break;
				}
				mPurchaseFailRunnable.run();
				final String _result = result;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(bShowToast){
							Toast.makeText(activity, _result, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
		if(mStoreService == null){
			mStoreService = new StoreService(activity);
		}
		TransactionStateRequest request = new TransactionStateRequest(NONCE, transactionID, transactionReceipt);
		mStoreService.sendTransactionStateRequest(request, mCallback);
	}
	
	/**
	 * Splits text shaped like year-month-day hour:min:sec on '-', ' ' and ':' and returns epoch
	 * milliseconds in the device's default time zone. The month is 1-based in the text and 0-based
	 * in Calendar, so "03" becomes 2. Input with too few parts throws
	 * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
	 */
	public static long GetTimeInMillisFromString(String mTime)
	{
		String[] time1 = mTime.split("\\-");
		int year = Integer.parseInt(time1 [0]);
		int month = Integer.parseInt(time1 [1]) - 1;
		String[] time2 = time1 [2].split(" ");
		int day = Integer.parseInt(time2 [0]);
		String[] time3 = time2 [1].split(":");
		int hour = Integer.parseInt(time3[0]);
		int min = Integer.parseInt(time3[1]);
		int sec = Integer.parseInt(time3[2]);
		Calendar rightNow = Calendar.getInstance();
		rightNow.set(year, month, day, hour, min, sec);
		return rightNow.getTimeInMillis();
		
	}
	
	/**
	 * Releases the shared service only if one was created.
	 */
	public static synchronized void destroy(){
		if(mStoreService != null){
			mStoreService.destroy();
		}
	}
}
