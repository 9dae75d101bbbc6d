/*
 * Runs a Google Play in-app purchase of the "voice" SKU as an Activity, and also offers a static
 * path that queries ownership and updates the price button on the purchase detail screen. Both
 * paths share the static mHelper. It is created lazily by initMarketBillingIabHelper and set up
 * asynchronously. Setup then either launches the purchase flow (onCreate) or queries the inventory
 * (queryPurchaseVoiceStatusAgent). The purchase result comes back through onActivityResult, into
 * handleActivityResult and then mPurchaseFinishedListener. A purchase counts as owned only when
 * its developer payload equals the market_app_encode_string resource. Owned state is saved through
 * PurchaseManager. freeHelper or onDestroy disposes the helper and clears it.
 */
package com.tortafen;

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
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.settings.UIPurchaseDetail;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.PurchaseManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.vr.VRUtils;

import java.util.ArrayList;

public class MarketBilling extends Activity {
    // Debug tag, for logging
    static final String TAG = "MarketBilling";
    static final String VOICE_STATUS = "voice_status";

    // SKUs for our products: the premium upgrade (voice)
    static final String SKU_VOICE = "voice";
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // The helper object
    static IabHelper mHelper;

    // Listener that's called when we finish querying the items and subscriptions we own
    static IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // On a failed query nothing below runs, including freeHelper, so the helper stays
            // alive until it is disposed elsewhere.
            if (!result.isFailure()) {
                // does the user have the premium upgrade?
                Purchase voicePurchase = inventory.getPurchase(SKU_VOICE);
                // Ownership requires both a purchase record and a matching payload, so a purchase
                // made with a different payload counts as not bought.
                Boolean mIsBuy = voicePurchase != null && verifyDeveloperPayload(voicePurchase);
                // A missing or unverified purchase also wipes the locally saved purchase record,
                // so local state follows the store's answer.
                if(voicePurchase == null || !verifyDeveloperPayload(voicePurchase)){
                	inventory.erasePurchase(SKU_VOICE);
                	PurchaseManager.clearPurchaseItem();
                	Log.i(TAG,"verify Payload fail, erase data!");
                }
                Log.d(TAG, "Voice is " + (mIsBuy ? "true" : "false"));
                
                String mBtnText = null;	
                boolean bClickable = false;
                // SKU details exist only because the query asked for them. Without them mBtnText
                // stays null and the else-branch below runs.
                if(inventory.getSkuDetails(SKU_VOICE) != null)
                	mBtnText = inventory.getSkuDetails(SKU_VOICE).getPrice();//web Price detail String
                
                
                // If no controller is returned for the purchase detail layout, only the
                // else-branch runs and no button is touched.
                UIPurchaseDetail ctrl = (UIPurchaseDetail) SceneManager.getController(R.layout.setting_purchase_detail);            	
                if(ctrl != null && mBtnText!= null){
                	if(mIsBuy){//has purchased
                		mBtnText = NaviKing.getInstance().getString(R.string.purchase_hint_has_purchase);
                		// save state;
                		savePurchaseData();
                		// In VR-IAP mode the screen shows a re-download button and the purchased
                		// style. Otherwise it shows the purchased-with-type style with the "has
                		// purchase" text, makes the button clickable, and checks the VR entrance.
                		if(VRUtils.FLAG_VR_IAP){
                			UIPurchaseDetail.showReDownloadBtn();
                			ctrl.setBtnPricePurchased();
                		}
                		else {
                			ctrl.setBtnPricePurchasedWithType();
                			bClickable = true;
                			ctrl.getBtnPrice().setText(mBtnText);
                			VRUtils.CheckVREntrance(NaviKing.getInstance(), 2);
                		}
                		// Reaching this screen from setting_main overrides the click setting, so
                		// the purchased button is disabled there.
                		if (SceneManager.getPreviousViewId() == R.layout.setting_main)  
                			bClickable = false;
                	
                	
                	}else{
                		// In the mode without VR-IAP, a user who has not bought is shown a
                		// redownload hint and the not-bought dialog.
                		if(!VRUtils.FLAG_VR_IAP){
                			mBtnText = NaviKing.getInstance().getString(R.string.purchase_hint_redownload);
                			ctrl.getBtnPrice().setText(mBtnText);
                    		bClickable = true;
                    		Utility.showNotBuyVrDialog();//not buy or uninstall vr show alert dialog
                		}
                		else {//if hasn't purchase, button isClickable
                			ctrl.getBtnPrice().setText(mBtnText);
                    		// mBtnText is already known to be non-null from the outer test, so
                    		// this branch always makes the button clickable.
                    		if (mBtnText != null)	
                    			bClickable = true;
                		}
                	}
                	
                }
                else {
                	// Only VR-IAP mode replaces the text with the unknown-price string, and it is
                	// written below only when a controller exists.
                	if (VRUtils.FLAG_VR_IAP) mBtnText = NaviKing.getInstance().getString(R.string.purchase_hint_price_unknow);
                	bClickable = false;
                }
                if(ctrl!= null ){
                	ctrl.getBtnPrice().setClickable(bClickable);
                	// In VR-IAP mode the text is written once here from mBtnText. The mode without
                	// VR-IAP already set its text inside the branches above.
                	if(VRUtils.FLAG_VR_IAP) ctrl.getBtnPrice().setText(mBtnText);
                }
                // The helper is disposed after every successful query, so the next entry point
                // creates and sets up a new one.
                freeHelper();
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // A disposed helper means the activity or the query path has already torn down
            // billing, so late results are ignored.
            if (mHelper == null) return;

            UIPurchaseDetail ctrl = (UIPurchaseDetail) SceneManager.getController(R.layout.setting_purchase_detail);
            String mBtnText = "";

            if (result.isFailure()) {
                // showMarketBillingMsg shows anything only when debug is open, so in other builds
                // failures are silent.
                showMarketBillingMsg("Error purchasing: " + result);
                
                // response 7: the item is already owned, confirm it through the signed inventory
                if (result.getResponse() == 7){
                	ArrayList<String> skuList = new ArrayList<String>();
                	skuList.add(SKU_VOICE);
                	// The signed inventory is queried to confirm ownership, and the shared query
                	// listener updates the UI. The activity finishes only after that query
                	// completes, which is why the method returns instead of reaching the finish
                	// below.
                	mHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
                		@Override
                		public void onQueryInventoryFinished(IabResult queryResult, Inventory inventory) {
                			mQueryFinishedListener.onQueryInventoryFinished(queryResult, inventory);
                			finish();
                		}
                	});
                	return;
                }
                finish();
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                // Unlike the failure path, this returns without calling finish(); in debug builds
                // the dialog's OK button closes the activity.
                showMarketBillingMsg("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");
            
            
            // Only the voice SKU is persisted and reflected on the button.
            if (purchase.getSku().equals(SKU_VOICE)) {
            	Log.d(TAG, "Purchase is voice. Save data");
            	savePurchaseData();
            	ctrl.setBtnPricePurchased();
            	mBtnText = NaviKing.getInstance().getString(R.string.purchase_hint_has_purchase);
            	ctrl.getBtnPrice().setText(mBtnText);
            }
            
            finish();
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An existing static helper is reused, for example one left by a query that is still
        // pending.
        if(mHelper == null) initMarketBillingIabHelper(this);

        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // When setup fails, the purchase is not launched; the message appears only in
                // debug builds.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    String mTitle = NaviKing.getInstance().getString(R.string.connect_google_play_have_problem); 
                    showMarketBillingMsg("" + mTitle + ", result :"+ result.getMessage() + "");
                    return;
                }
                // IAB is set up, now start the purchase.
                if (mHelper == null)
                    return;
                    
                // The purchase is launched only from inside the setup callback, after setup has
                // succeeded.
                purchaseVoiceAgent();
            }
        });
    }

    public void purchaseVoiceAgent() {
    	// launch the voice purchase UI flow.
    	// We will be notified of completion via mPurchaseFinishedListener
    	Log.d(TAG, "Launching purchase flow for voice.");
    	
    	// This is the same resource that verifyDeveloperPayload compares against, so purchases
    	// made here pass that check.
    	String payload = NaviKing.getInstance().getResources().getString(R.string.market_app_encode_string);
    	mHelper.launchPurchaseFlow(this, SKU_VOICE, RC_REQUEST, mPurchaseFinishedListener, payload);
    }


    /**
     * 透過Market確認voice購買狀態
     * 此function為看onQueryInventoryFinished去取得SKU_VOICE
     */
    public static void queryPurchaseVoiceStatusAgent(Context ctx)
    {
    	// This is a static entry point, so billing can be queried without this activity running;
    	// ctx becomes the helper's context.
    	if(mHelper == null) initMarketBillingIabHelper(ctx);
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                ArrayList<String> additionalSkuList = new ArrayList<String>();
                additionalSkuList.add(SKU_VOICE);
                // The query is issued whatever the setup result was. Passing true also requests
                // SKU details, which supply the price shown on the button.
                mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
            }
        });
    }
    
    
    static void initMarketBillingIabHelper(Context ctx)
    {
    	// Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        // The public key comes from a string resource; IabHelper uses it to verify the signature
        // on purchase data.
        final String base64EncodedPublicKey = ctx.getString(R.string.market_consloe_encode_tring);
        mHelper = new IabHelper(ctx, base64EncodedPublicKey);

        // Verbose helper logging follows the same debug switch as the error dialogs.
        if(DebugHelper.checkOpen()) mHelper.enableDebugLogging(true);
        else mHelper.enableDebugLogging(false);
    }
    
    /**
     * Clearing the static reference makes the next onCreate or query path build a new helper
     * through initMarketBillingIabHelper.
     */
    static void freeHelper()
    {
    	if (mHelper != null){
    		mHelper.dispose();
    		mHelper = null;
    	}
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (mHelper != null) {
            // The helper returns false for results it does not recognise as its purchase request,
            // and those go to the default handling. When mHelper is null, the result is dropped.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * 驗證是否得到正確的billing payload
     */
    static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        String verifyPayload = NaviKing.getInstance().getResources().getString(R.string.market_app_encode_string);
        // This is an exact, case-sensitive match against the resource used when launching the
        // purchase.
        return payload.equals(verifyPayload);
    }

    static void savePurchaseData() {
		// Saves through the application instance rather than this activity, so the record does not
		// depend on the activity's lifecycle.
		PurchaseManager.SetPurchaseVRDone(NaviKing.getInstance());		
	}
   

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroying helper.");
        // mHelper is static, so destroying this activity also disposes a helper that the static
        // query path may be using.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
    
    void showMarketBillingMsg(String message){
		// Errors are shown only when debug is open; otherwise nothing is logged or displayed.
		if(DebugHelper.checkOpen()){
			Log.e(TAG, "****  Error: " + message);
			alertDlg("Error: " + message);
		}
	}
    
    void alertDlg(String message){
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setMessage(message);
		alertDlg.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog cannot be cancelled, so pressing OK is the way it closes, and
				// pressing it also finishes the activity.
				finish();
			}
		});
		alertDlg.setCancelable(false);

		Log.d(TAG, "Showing alert dialog: " + message);
		alertDlg.create().show();
	}


    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
    }
	
}
