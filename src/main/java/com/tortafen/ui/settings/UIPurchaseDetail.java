/*
 * Shows one purchasable item (icon, name, description) with a price button whose label, visibility
 * and click action depend on the build version from AuthManager and on VRUtils.FLAG_VR_IAP.
 * onEnter first works out whether the item is already bought, then setUIState picks the texts and
 * may start an asynchronous price query whose callback writes the price onto the button. A click
 * sends the user to registration, to the MarketBilling activity or to HamiAppsActivity. When the
 * purchase activity returns, SetPurchaseResultDone must be called before
 * runPurchaseActivityResult, which verifies and records the transaction. mBtnPrice and several
 * flags are static, so every instance and the static helpers share them.
 */
package com.tortafen.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.HamiAppsActivity;
import com.tortafen.MarketBilling;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.PurchaseData;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.HamiPurchaseAgent;
import com.tortafen.utility.PurchaseManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.ClickButton;
import com.tortafen.widget.CompositeButton;

import net.emome.hamiapps.sdk.store.Product;
import net.emome.hamiapps.sdk.store.ProductRequestCallback;
import net.emome.hamiapps.sdk.store.Transaction;

public class UIPurchaseDetail extends UIControl {
	
	/**
	 * Log tag used only by the price-query callback.
	 */
	private static final String TAG = "PurchaseData";

	/** * 返回按鈕 */
	private CompositeButton		mBtnBack;
	/** * 價格按鈕 */
	private static ClickButton 	mBtnPrice;
	
	/**
	 * Set by SetPurchaseResultDone and cleared once verification starts, so each purchase result
	 * is accepted only once.
	 */
	private static boolean			bReviceResult = false;
	/**
	 * Layout that the back button and the Back key return to; it stays 0 until setActiverLayoutID
	 * is called.
	 */
	private static int				mActiveLayoutID = 0;
	/**
	 * Nonce passed to queryItem; the callback does not check it when a result arrives.
	 */
	private		 String				mNonce = "NAVIKING_PURCHASE";
	private ImageView mIcon;
	private TextView  mTxtName;
	private TextView  mTxtDesc;
	private TextView  mTxtTips;
	
	/**
	 * Set through setPurchaseData before the screen is entered; when null, onEnter skips filling
	 * the views and a click starts no purchase flow.
	 */
	private PurchaseData mPurchaseData;
	
	private String mStrPurchase;
	private String mUnknowPrice;
	private String mStrItemCantChange;
	private String mStrSuccess;
	private String mStrWarnning;
	private String mStrRegister;
	private String mStrFail;
	private String mStrReadPriceFail;
	private	String	mStrReDownload;
	private String mStrError;

	private static String mProductPackageID;
	/**
	 * Recomputed on every onEnter; while true, the purchase click and doOnlinePurchase do nothing.
	 */
	private boolean 	   bPurchase = false;	
	private boolean 	   bNeedPurchaseCheck = false;
	Transaction transaction;
	
	/**
	 * The result can arrive off the UI thread, so the button update is posted to the button's
	 * view. The price is cut to an int but kept in a float: 149.5 becomes 149 and shows as
	 * "NT149.0". The same whole value is also stored on the list entry at mPurchaseData's index.
	 */
	ProductRequestCallback mProductQueryCallBack = new ProductRequestCallback() {
		public void onResult(String nonce, Product[] products, String[] invalidIdentifiers, boolean moreFlag) {
			try
			{
				mBtnPrice.post(new Runnable() {
					
					@Override
					public void run() {
						try
						{
							int index = mPurchaseData.getIndex();
							float price = (int)products[0].getPrice();
							
							mBtnPrice.setText( "NT" + price );
							((PurchaseData)PurchaseManager.getPurchaseDatas(activity).get(index)).setPrice((int)(price));
						}
						catch( Exception npe )
						{
							mBtnPrice.setText( mStrReadPriceFail );
						}
					}
				});
			}
			catch( ArrayIndexOutOfBoundsException npe )
			{
				npe.printStackTrace();
				mBtnPrice.setText( mStrReadPriceFail );

				Log.v(TAG, "QueryItem - invalidIdentifiers is null" );
			}
		}

		// On an error the button keeps the unknown-price text that setUIState put there before the
		// query.
		public void onError(String nonce, int errorCode) {
		}
	};	
	
	DialogInterface.OnCancelListener mCancel = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
				}
			});			
		}
	};
	
	ProgressDialog mProgress;
	/**
	 * Indeterminate, cancelable dialog shown while a transaction is being verified; it is kept in
	 * mProgress so that mDismissProgress can close it.
	 */
	Runnable mShowProgress = new Runnable() {
		public void run() {
			mProgress = ProgressDialog.show(activity, null, "HamiApps:交易有效性確認中...", true, true, mCancel);
		}
	};
	/**
	 * The null check and the reset let this run more than once with no further effect, because
	 * every verification outcome posts it.
	 */
	Runnable mDismissProgress = new Runnable() {
		public void run() {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		}
	};	
	
	@Override
	protected void init() {
		
		setHeaderContent(activity.getString(R.string.setting_purchase_detail_title), false);
		
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnPrice = (ClickButton)	view.findViewById(R.id.btn_price);			
		mIcon	  = (ImageView)		view.findViewById(R.id.imageIcon);
		mTxtName  = (TextView)		view.findViewById(R.id.txtName);
		mTxtDesc  = (TextView)		view.findViewById(R.id.txtDesc);
		mTxtTips  = (TextView)		view.findViewById(R.id.txtTips);
		
		mStrPurchase = activity.getString(R.string.purchase_hint);
		mUnknowPrice = activity.getString(R.string.purchase_hint_price_unknow);
		mStrItemCantChange = activity.getString(R.string.purchase_hint_can_not_buy_desc);
		mStrSuccess		   = activity.getString(R.string.purchase_hint_success);
		mStrWarnning	   = activity.getString(R.string.purchase_hint_can_not_buy);
		
		if(VRUtils.FLAG_VR_IAP)
		{	
			mStrRegister       = activity.getString(R.string.purchase_register);
		}
		else
		{
			mStrRegister       = activity.getString(R.string.purchase_register_again);
		}
		mStrFail		   = activity.getString(R.string.purchase_hint_fail);
		mStrReadPriceFail  = activity.getString(R.string.purchase_hint_price_error);		
		mStrReDownload     = activity.getString(R.string.purchase_hint_redownload);
		mStrError		   = activity.getString(R.string.purchase_hint_error);
		
		setLisenter();

		// Larger price text on API 11-13 only
		if( mBtnPrice != null && NaviKing.SDKVersion >= 11 && NaviKing.SDKVersion < 14 )
			mBtnPrice.setTextSize(40);			
	}
	
	/**
	 * Called after the item's own description is set, so in both flag states that description is
	 * replaced by a fixed resource string and its colour.
	 */
	private void updateTextByCheckVRIAP(){
		if(VRUtils.FLAG_VR_IAP){
			mTxtDesc.setTextColor(NaviKing.getInstance().getResources().getColor(R.color.nBlack));
			mTxtDesc.setText(R.string.purchase_my_item_vr_desc);
		}
		else{
			mTxtDesc.setTextColor(NaviKing.getInstance().getResources().getColor(R.color.nOrange));
			mTxtDesc.setText(R.string.restore_my_item_vr_desc);
		}
	}
	
	
	@Override
	protected void onEnter() {
		super.onEnter();		
		
		
		bPurchase = PurchaseManager.checkPurchaseItem(activity, mPurchaseData);
		setUIState();
		
		if(mPurchaseData != null)
		{
			mIcon.setImageDrawable( activity.getResources().getDrawable(mPurchaseData.drawableResID));
			mTxtName.setText(mPurchaseData.name);
			mTxtDesc.setText(mPurchaseData.desc);
		}
		
			updateTextByCheckVRIAP();
		
		if(AuthManager.CheckVoiceNavi(activity)){
			mBtnPrice.setText(NaviKing.getInstance().getString(R.string.purchase_hint_has_purchase));
			mBtnPrice.setDisableState(-1, R.drawable.button_off);
			mBtnPrice.setEnabled(false);	
		}
	}
	
	/**
	 * Returns 1 when the previous view was navi_menu, 3 for navi_main_dialog and 2 for anything
	 * else; the value is the type passed to CheckVREntrance.
	 */
	private int getPrviousViewType(){
		 return ( SceneManager.getPreviousViewId() == R.layout.navi_menu ) ? 
				 1 : 
					( SceneManager.getPreviousViewId() == R.layout.navi_main_dialog ) ?
							3 : 2;
	}
	
	/**
	 * Back goes to mActiveLayoutID. The price button runs the purchase routing, which both
	 * setBtnPricePurchased methods later replace.
	 */
	private void setLisenter()
	{		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (v.equals(mBtnBack)) 
				{
					SceneManager.setUIView(mActiveLayoutID);
				}
			}
		};
		
		View.OnClickListener doPurchaseClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	
				// An unsupported device only gets a message dialog, whatever the version or
				// purchase state.
				if( !PurchaseManager.checkDeviceVRSupported() ){
					UIMessage dialog = new UIMessage(activity , 4);
					dialog.setMessageTitle(activity.getString(R.string.purchase_buy));
					dialog.setMessageBody(activity.getString(R.string.purchase_buy_device_not_support));
					dialog.show();
				}
				else
				{
						
					if (mPurchaseData != null) {				
						if( bPurchase == false ){
							// VER_NORMAL goes on only when registered, and then opens vr_register.
							// VER_MARKET_PRO takes the Google path. Every other version takes the
							// HamiApps path.
							switch (AuthManager.GetVersion()) {
								case AuthManager.VER_NORMAL:
									if (AuthManager.CheckNormalVersionRegister(activity)){
										doRegisterPurchase();
									}		
									break;
								case AuthManager.VER_MARKET_PRO:
									executeGooglePurchaseByCheckVRIAP();
									break;
								default:
									executeHamiPurchaseByCheckVRIAP();
									break;
							}
						}
						
					}
				}
			}
		};
		
		mBtnBack.setOnClickListener(onClickListener);
		mBtnPrice.setOnClickListener(doPurchaseClick);

	}
	
	/**
	 * Without a working network, a connection message is shown instead of the status query.
	 */
	void  queryPurchaseVoiceStatus() 
	{
		if( Utility.isNetworkWorking(activity) )
		{
			MarketBilling.queryPurchaseVoiceStatusAgent(activity);
		}
		else
		{
			UIMessage msgDialog = new UIMessage(activity, 4);
			msgDialog.setMessageTitle(activity.getString(R.string.web_internet_name));
			msgDialog.setMessageBodyText(activity.getString(R.string.web_connecting_title) + "\n" + activity.getString(R.string.web_connecting_des), Gravity.CENTER, 0);
			msgDialog.show();
		}
	}
	
	/**
	 * The item is handed to HamiAppsActivity through its static setter before the start. The
	 * result comes back to the activity's onActivityResult with this request code.
	 */
	private void doOnlinePurchase()
	{
		if( bPurchase == false )
		{
			Intent hamiIntent = new Intent();
			HamiAppsActivity.SetPurchaseData(mPurchaseData);
			hamiIntent.setClass(activity, HamiAppsActivity.class);
			activity.startActivityForResult(hamiIntent, 28835663);
		}		
	}
	
	private void doRegisterPurchase()
	{
		SceneManager.setUIView(R.layout.vr_register);		
	}
	
	public void SetPurchaseResultDone()
	{
		bReviceResult = true;
	}
	
	/**
	 * resultCode -1 is Activity.RESULT_OK, and SetPurchaseResultDone must already have run;
	 * otherwise only the failure toast appears. Verification is asynchronous, and each of the
	 * three outcome runnables closes the progress dialog. The scene switches to setting_main right
	 * away, without waiting for the outcome.
	 */
	public void runPurchaseActivityResult( int resultCode, Transaction transaction )
	{
		if( resultCode == -1 && bReviceResult )
		{		   	   				
			Runnable rPurchaseSaveRunnable = new Runnable()
			{
				public void run()
				{
					// Hops to the UI thread because the toast and the VR entrance refresh touch
					// the UI.
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							// Marks the purchase done, then saves the transaction time, then
							// refreshes the VR entrance with type 2 so it reflects the new state.
							PurchaseManager.SetPurchaseVRDone(activity);
							PurchaseManager.SavePurchaseVRTime( transaction );
							VRUtils.CheckVREntrance(activity, 2, false);
														
							showToast(mStrSuccess, 0);
							
							activity.runOnUiThread(mDismissProgress);		
						}
						
					});
				}
			};
			Runnable rPurchaseFailedRunnable = new Runnable()
			{
				public void run()
				{
					showToast("購買失敗", 0);					
					
					activity.runOnUiThread(mDismissProgress);
				}
			};
			Runnable rRefundRunnable = new Runnable()
			{
				public void run()
				{
					showToast("購買失敗", 0);
					
					activity.runOnUiThread(mDismissProgress);
				}
			};
			activity.runOnUiThread(mShowProgress);
			HamiPurchaseAgent.queryPurchase(activity, true, transaction.getIdentifier(), transaction.getReceipt(), 
					rPurchaseSaveRunnable, rPurchaseFailedRunnable, rRefundRunnable);

			
			// Cleared after the query starts, so a later result without a new
			// SetPurchaseResultDone is treated as a failure.
			bReviceResult = false;
		}
		else
		{
			showToast(mStrFail, 0);
		}
		
		// Runs on both success and failure, so this screen is always left after a purchase result.
		SceneManager.setUIView(R.layout.setting_main);							
	}
	
	
	
	/**
	 * 設定 ProductPackageID
	 * 
	 * @param productID
	 */
	public void setProductPackageID(String productID)
	{
		mProductPackageID = productID;		
	}
	
	
	/**
	 * Starts with the button and tip visible and an empty tip. Versions the switch does not list,
	 * such as VER_TWN_PRO and the Samsung versions, keep these defaults and the button's current
	 * text.
	 */
	private void setUIState()
	{
		String	 strTips	    = "";
		String	 strPrice;
		int	 	 iPriceStatus   = View.VISIBLE;
		int		 iTip1Status	= View.VISIBLE;
		
		int version = AuthManager.GetVersion();
		// Debug builds only: a toast names the active version; VER_NORMAL gets "(Register)" added
		// when registered.
		if (DebugHelper.checkOpen()) {
			String _currentVersion = "";
			switch (version){
				case AuthManager.VER_NORMAL: 
					_currentVersion = "VER_NORMAL_STD";
					if( AuthManager.CheckNormalVersionRegister(activity) )
						_currentVersion += "(Register)";
					break;
				case AuthManager.VER_HAMIAPPS_STD: _currentVersion = "VER_HAMIAPPS_STD"; break;
				case AuthManager.VER_HAMIAPPS_PRO: _currentVersion = "VER_HAMIAPPS_PRO"; break;
				case AuthManager.VER_MARKET_STD:   _currentVersion = "VER_Market_STD";   break;
				case AuthManager.VER_MARKET_PRO:   _currentVersion = "VER_MARKET_PRO";   break;
				case AuthManager.VER_TWN_PRO:      _currentVersion = "VER_TWN_PRO";      break;
				case AuthManager.VER_SAMSUNG_PRO:  _currentVersion = "VER_SAMSUNG_PRO";  break;
				case AuthManager.VER_SAMSUNG_PRO_NO_VR:  _currentVersion = "VER_SAMSUNG_PRO2";  break;
			}
			Toast.makeText(activity, _currentVersion, Toast.LENGTH_SHORT).show();
		}
				
		
		switch (version)
		{			
			case AuthManager.VER_NORMAL:
			case AuthManager.VER_HAMIAPPS_STD:
			case AuthManager.VER_MARKET_STD:
				strTips = activity.getString(R.string.purchase_hint_you_can_not_purchase);
					
				// For unregistered standard builds the price button is hidden and only the tip is
				// shown.
				if(AuthManager.CheckNormalVersionRegister(activity))
				{
					iPriceStatus  = View.VISIBLE;
					iTip1Status   = View.VISIBLE;
					mBtnPrice.setText(mStrRegister);
				}
				else
				{
					iPriceStatus  = View.GONE;
					iTip1Status   = View.VISIBLE;
				}
				break;
			case AuthManager.VER_HAMIAPPS_PRO:
				iPriceStatus  = View.VISIBLE;
				iTip1Status   = View.VISIBLE;
				strTips = activity.getString(R.string.purchase_hint_you_can_not_change);				
				if(mPurchaseData != null)
				{					
					if( VRUtils.FLAG_VR_IAP  ){
						ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();;
						boolean bNetworkAvailable = false;
						if(nwInfo != null && nwInfo.isConnected()){
							bNetworkAvailable = true;
						}
						
						// A price of 0 on an unbought item means the price is not known yet. With
						// a network a query is sent and the unknown-price text stays until the
						// callback replaces it. Without a network the read-failure text is shown
						// at once.
						if( mPurchaseData.price == 0 && bPurchase == false)
						{
							strPrice = mUnknowPrice;					
							
							if( bNetworkAvailable )
							{						 							 
								String[] packages = new String[1];
								packages[0] = PurchaseManager.getProductID( mPurchaseData );
								HamiPurchaseAgent.queryItem(activity, mNonce, packages, mProductQueryCallBack);
								
								mBtnPrice.setText(strPrice);
							}
							else
							{
								strPrice = mStrReadPriceFail;
								mBtnPrice.setText(strPrice);
							}						
						}
						else
						{
							// A known price, for example 90, shows as "NT 90", with a space and no
							// decimals, unlike the callback's "NT90.0".
							strPrice = "NT "+ mPurchaseData.price;
							mBtnPrice.setText(strPrice);
						}
					}
					else{						
						if(VRUtils.FLAG_VR_IAP){
							strPrice = mStrReDownload;
							mBtnPrice.setText(strPrice);		
							iPriceStatus  = View.GONE;
							VRUtils.CheckVRRecept(activity);
						}
						else{
							iPriceStatus  = View.VISIBLE;
							iTip1Status   = View.VISIBLE;
							strTips = activity.getString(R.string.purchase_hint_you_can_not_change);
							mBtnPrice.setText(activity.getString(R.string.purchase_hint_redownload));
						}

					}
					
				}
				break;
			// With the flag set, the voice purchase status is queried right away; otherwise the
			// button offers a redownload.
			case AuthManager.VER_MARKET_PRO:
				iPriceStatus  = View.VISIBLE;
				iTip1Status   = View.VISIBLE;		
				if(VRUtils.FLAG_VR_IAP){
					strTips = activity.getString(R.string.purchase_hint_you_can_not_change);	
					MarketBilling.queryPurchaseVoiceStatusAgent(activity);
				}
				else{
					mBtnPrice.setText(activity.getString(R.string.purchase_hint_redownload));
				}
				break;
		}
		// An owned item overrides the earlier label, but only for the three versions checked here.
		if( bPurchase )
		{
			if(version == AuthManager.VER_NORMAL)
				mBtnPrice.setText(activity.getString(R.string.purchase_hint_has_registe));
			else if(version == AuthManager.VER_HAMIAPPS_PRO)
				mBtnPrice.setText(activity.getString(R.string.purchase_hint_has_purchase));
			else if(version == AuthManager.VER_TWN_PRO)
				mBtnPrice.setText(activity.getString(R.string.purchase_hint_has_purchase));
		}
		// Tips are applied only with the flag set; otherwise mTxtTips keeps its layout state.
		if(VRUtils.FLAG_VR_IAP){
			mTxtTips.setText(strTips);
			mTxtTips.setVisibility(iTip1Status);
		}
		mBtnPrice.setVisibility(iPriceStatus);
	}
	
	private void executeGooglePurchaseByCheckVRIAP() {
		if (VRUtils.FLAG_VR_IAP) {
			startGoogleBilling();
		} else
			queryPurchaseVoiceStatus();
	}

	private void executeHamiPurchaseByCheckVRIAP() {
		if (VRUtils.FLAG_VR_IAP)
			doOnlinePurchase();
		else 
			VRUtils.CheckVRRecept(activity);
	}

	/**
	 * Static and built on the NaviKing singleton, so it does not need this screen's activity; it
	 * opens MarketBilling in a new task.
	 */
	static void startGoogleBilling() {
		Intent intent = new Intent();
		intent.setClass(NaviKing.getInstance(), MarketBilling.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NaviKing.getInstance().startActivity(intent);
	}	

	

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}
	
	/**
	 * Back replays the back button's own listener, so the key and the button navigate the same
	 * way; the key is reported as handled. Other keys are delegated.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) 
	{
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean result = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
			if (ClickListener != null)
				ClickListener.onClick(mBtnBack);
		}
		else {
			result = super.onKeyPressed(keyCode, event);
		}
		
		return result;
	}
	
	public void setPurchaseData(PurchaseData myPurchaseData)
	{
		mPurchaseData = myPurchaseData;
	}
	
	public void setActiverLayoutID(int activerLayoutID)
	{
		mActiveLayoutID = activerLayoutID;
	}
	
	/**
	 * With the flag set, the visibility changes on the caller's thread. Otherwise the change is
	 * posted to the UI thread, the button shows the purchased label, and the VR entrance is
	 * refreshed with type 2.
	 */
	public static void showReDownloadBtn(){
		if( VRUtils.FLAG_VR_IAP ){
			mBtnPrice.setVisibility(View.VISIBLE);
		}
		else{
		NaviKing.getInstance().runOnUiThread(new Runnable() {	
				public void run() {
					mBtnPrice.setVisibility(View.VISIBLE);
					String voicePrice = NaviKing.getInstance().getString(R.string.purchase_hint_has_purchase);
					mBtnPrice.setText(voicePrice);
					VRUtils.CheckVREntrance(NaviKing.getInstance(), 2);
				}
			});
		}
	}
	public ClickButton getBtnPrice(){
		return mBtnPrice;
	}
	
	/**
	 * Replaces the purchase listener, so later clicks open the VR entrance with type 2. This lasts
	 * until init runs setLisenter again.
	 */
	public void setBtnPricePurchased(){
		
		mBtnPrice.setOnClickListener( new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				VRUtils.CheckVREntrance(activity, 2);
			}
		});
	}

	/**
	 * Same as setBtnPricePurchased, but the type is worked out from the previous view when the
	 * click happens.
	 */
	public void setBtnPricePurchasedWithType(){
		mBtnPrice.setOnClickListener( new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				VRUtils.CheckVREntrance(activity, getPrviousViewType());
			}
		});
	}
}
