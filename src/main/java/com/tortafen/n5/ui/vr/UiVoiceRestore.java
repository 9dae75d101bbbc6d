/*
 * Shows a screen that asks the user to buy, restore or register the voice feature, with the text
 * and the button action chosen by the restoreVersion extra. onCreate fills in the text, clears the
 * map modes and loads the purchase item. When there is a network and purchasing is enabled, it
 * then starts a price request for 1003 or a market billing query for 1006. A click starts buying,
 * restoring or the register screen, and the billing callbacks put results on the button or open
 * the voice screen. The static billingListener and purchaseDone are set from outside through
 * priceListener and resetState, and are read when the purchase activity returns.
 */
package com.tortafen.n5.ui.vr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.store.ipc.Product;
import app.store.ipc.ProductListener;
import app.store.ipc.PurchaseRecord;

import com.tortafen.ui.BaseActivity;
import com.tortafen.voice.MarketBilling;
import com.tortafen.voice.VoiceResources;
import com.tortafen.n5.vr.HamiAppsActivity;
import com.tortafen.n5.vr.PurchaseItem;
import com.tortafen.n5.vr.PurchaseUtils;
import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.n5.vr.VoiceRestoreHelper;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.MapState;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;

import java.util.Map;

/**
 * UI that asks users to reinstall/restore voice
 */
public class UiVoiceRestore extends BaseActivity {

    /*
     * 參數
     */

    private int restoreVersion = -1;

    /*
     * UI
     */

    private Button actionButton;
    private TextView contentText;
    private TextView noteText;

    /*
     * 變數
     */

    private PurchaseItem purchaseItem;

    /**
     * Static, so the flag outlives this instance; resetState sets it and onPurchaseResult
     * consumes it.
     */
    private static boolean purchaseDone;
    /**
     * Set only through priceListener; onActivityResult passes it to onPurchaseResult when request
     * code 28835 returns.
     */
    private static PurchaseRecord billingListener;

    /**
     * Computed once in initPurchase; startHamiApps does nothing while it is true, so an item
     * already bought never reopens the purchase activity.
     */
    private boolean itemPurchased = false;

    /**
     * Receives the price request started by startRestore for version 1003. Each callback posts to
     * actionButton so that the text changes run on the UI thread.
     */
    ProductListener productListener = new ProductListener() {

        @Override
        public void onResult(String requestId, int responseCode) {
            actionButton.post(new Runnable() {

                @Override
                public void run() {
                    actionButton.setText(R.string.loading_price);
                }
            });
        }


        @Override
        public void onProductRequest(String requestId,
                                     Product[] products, String[] results, boolean isInternet) {
            try {
                actionButton.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            int productID = purchaseItem.getProductId();

                            // The price is cut to an int and then widened back, so a price of
                            // 120.5 becomes 120.0 and the button reads "NT120.0".
                            float currentPrice = (int) products[0].getPrice();
                            actionButton.setText("NT" + currentPrice);
                            // An empty products array or a product id missing from the map throws
                            // inside this block. The catch then replaces any price already shown
                            // with the failure text.
                            Map<Integer, PurchaseItem> purchaseItems = PurchaseUtils
                                    .getPurchaseItems(UiVoiceRestore.this);
                            PurchaseItem itemToUpdate = purchaseItems
                                    .get(productID);
                            // The truncated price is stored as the kind of the cached purchase
                            // item for this product id.
                            itemToUpdate.setKind((int) currentPrice);
                        } catch (Exception e) {
                            actionButton.setText(R.string.get_price_fail);
                        }

                    }
                });
            } catch (ArrayIndexOutOfBoundsException aioobex) {
                aioobex.printStackTrace();
                actionButton.setText(R.string.get_price_fail);
            }

        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateContent();
        resetMapState();

        initPurchase();
        startRestore();
    }

    /*
     * 實作基礎方法
     */

    @Override
    public void readIntentExtras(Bundle extras) {
        if (extras == null)
            return;

        // The value picks both the text in updateContent and the click action in bindListeners. A
        // missing key gives 0, which falls into the register branch of both.
        restoreVersion = extras.getInt("getRestoreVersion"); // 1003, 1006 etc

        // The entry page is kept in a shared holder, so that later voice screens such as
        // UiVoiceSelect.createIntent can pass it on.
        VoiceResources.ValueHolder.setValue(extras.getInt("BUNDLE_VOICE_ENTRY_PAGE"));
    }

    private void resetMapState() {
        MapState.resetAllModes();
    }

    private void initPurchase() {
        purchaseItem = VoiceRestoreHelper.getVoiceItem(this);
        // Must run after getVoiceItem, because the purchase check uses the item just loaded.
        itemPurchased = PurchaseUtils.isPurchased(this, purchaseItem);
    }

    @Override
    public void initViews() {
        actionButton = (Button) findViewById(R.id.btn_reinstall_or_register);
        contentText = (TextView) findViewById(R.id.tv_restore_content);
        noteText = (TextView) findViewById(R.id.tv_restore_content_note);
    }

    /**
     * Reads restoreVersion and the view fields, so both must be set before it runs. Versions 1003
     * and 1006 get buy text or install text depending on purchaseEnabled; any other value gets the
     * register text and the register button label.
     */
    public void updateContent() {
        if (restoreVersion == 1003 || restoreVersion == 1006) {
            updateButtonText();
            if(VoiceResources.purchaseEnabled){
                contentText.setText(getResources().getString(
                        R.string.vr_buy_content));
                noteText.setText(getResources()
                        .getString(R.string.vr_buy_content_note));
            } else {
                contentText.setText(getResources().getString(
                        R.string.vr_install_content));
                noteText.setText(getResources()
                        .getString(R.string.vr_install_content_note));
            }

        } else {
            contentText.setText(getResources().getString(
                    R.string.vr_register_content));
            actionButton.setText(getResources().getString(R.string.vr_register));
        }
    }

    @Override
    public void bindListeners() {
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors the branches of updateContent, so the action always matches the text
                // shown.
                switch (restoreVersion) {
                    case 1003:
                        onBuyClick();
                        break;
                    case 1006:
                        onRestoreClick();
                        break;
                    default:
                        // 跳轉到輸入註冊碼畫面
                        Intent intent = new Intent(UiVoiceRestore.this,
                                UiVoiceRegister.class);
                        // NO_HISTORY keeps the register screen out of the back stack once the user
                        // leaves it, and closeScreen removes this screen as well.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        closeScreen();
                        break;
                }
            }

        });
    }

    private void closeScreen() {
        finish();
    }

    private void updateButtonText() {
        // Decided by the navi type, not by restoreVersion. The button shows the load-price text
        // only while purchasing is enabled, and the productListener callback then overwrites it.
        boolean isHamiDownloadedVr = NaviTypeHelper.getNaviType(this) == 1003;
        boolean isGoogleRestoreVr = NaviTypeHelper.getNaviType(this) == 1006;
        if(VoiceResources.purchaseEnabled && (isHamiDownloadedVr || isGoogleRestoreVr) ){
            actionButton.setText(getResources().getString(R.string.vr_load_price));
        } else{
            actionButton.setText(getResources().getString(R.string.vr_install));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_restore;
    }

    public void startRestore() {
        // Returns silently without a network; the click handlers use ensureNetwork instead. When
        // purchasing is disabled, or the version is neither value, no request is made and the
        // button keeps the text set by updateContent.
        if (!AppUtils.checkNetwork(this)) {
            return;
        }

        if(VoiceResources.purchaseEnabled){
            switch (restoreVersion) {
                case 1003:
                    VoiceRestoreHelper.requestVoicePurchase(this, purchaseItem,
                            productListener);
                    break;

                case 1006:
                    VoiceRestoreHelper.openMarketBillingWithCallback(this,
                            createQueryCallback(this));
                    break;
            }
        }
    }

    private void onBuyClick() {
        if (!AppUtils.ensureNetwork(this)){
            return ;
        }

        // The purchase activity is used only when purchasing is enabled and the navi type is 1003;
        // every other case goes straight to buyVoice.
        boolean isHamiDownloadVr = NaviTypeHelper.getNaviType(this) == 1003;
        if(VoiceResources.purchaseEnabled && isHamiDownloadVr){
            startHamiApps();
        } else {
            VoiceRestoreHelper.buyVoice(this);
        }
    }

    private void onRestoreClick() {
        if (!AppUtils.ensureNetwork(this)) {
            return ;
        }

        boolean isThereRestoreVr = NaviTypeHelper.getNaviType(this) == 1006;

        // With purchasing enabled and navi type 1006, a real purchase flow runs; otherwise only
        // the paid state is queried.
        if(VoiceResources.purchaseEnabled && isThereRestoreVr){
            VoiceRestoreHelper.openMarketBilling(this, createPurchaseCallback());
        } else {
            VoiceRestoreHelper.openMarketBillingWithCallback(this,
                    createQueryCallback(this));
        }
    }

    /**
     * On paid, the flag is stored. With purchasing enabled, the button turns into a finish button
     * whose next click opens the voice screen; otherwise that screen opens at once. On unpaid, the
     * flag is cleared, and either the billing info goes on the button or an error dialog is shown.
     */
    private MarketBilling.QueryResultCallback createQueryCallback(final Context context) {
        return new MarketBilling.QueryResultCallback() {

            @Override
            public void onPurchasedState(boolean isPaid, String info) {
                if (isPaid) {
                    NaviSettings.setPurchaseVrHaveBuy(context, true);
                    if(VoiceResources.purchaseEnabled){
                        actionButton.setText(R.string.buy_vr_finish);
                        actionButton.setOnClickListener(clickListener);
                    } else {
                        openVoiceMain();
                    }
                } else {
                    NaviSettings.setPurchaseVrHaveBuy(context, false);
                    boolean isThereRestoreVr =
                              NaviTypeHelper.getNaviType(UiVoiceRestore.this)
                              == 1006;

                    //show error dialog
                    String title = context.getResources().getString(R.string.vr_install_error_title);
                    String content = context.getResources().getString(R.string.vr_install_error_msg);

                    if(VoiceResources.purchaseEnabled && isThereRestoreVr){
                        actionButton.setText(info);
                        return ;
                    } else{
                        VoiceRestoreHelper.showInstallErrorDialog(context, title, content);
                    }
                }
            }

            @Override
            public void onMessage(String message) {
                DebugLog.toastDebugText(context, DebugLog.billingFlag, message);
            }

            // Replaces the listener set in bindListeners, so a click after success opens the voice
            // screen instead of running the version switch again.
            View.OnClickListener clickListener = new View.OnClickListener() {
                public void onClick(View view) {
                    openVoiceMain();
                }
            };

            // Finishes this screen after starting the voice activity, so going back does not
            // return to the restore prompt.
            void openVoiceMain(){
                Intent intent = VoiceHelper.openVoiceActivity(UiVoiceRestore.this, 1);
                UiVoiceRestore.this.startActivity(intent);
                UiVoiceRestore.this.finish();
            }
        };
    }

    private MarketBilling.PurchaseResultCallback createPurchaseCallback() {
        return new MarketBilling.PurchaseResultCallback() {

            @Override
            public void onResult(boolean isSuccess, String info) {
                // On success the voice activity is started but this screen stays open, with its
                // button showing the finish text; on failure the billing info string is shown on
                // the button.
                if(isSuccess){
                    NaviSettings.setPurchaseVrHaveBuy(UiVoiceRestore.this, true);
                    Intent intent = VoiceHelper.openVoiceActivity(UiVoiceRestore.this, 1);
                    UiVoiceRestore.this.startActivity(intent);
                    actionButton.setText(R.string.buy_vr_finish);
                } else {
                    actionButton.setText(info);
                }
            }

            @Override
            public void onFailure() {
            }
        };
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void priceListener(
            PurchaseRecord listener) {
        billingListener = listener;
    }

    public static void resetState() {
        purchaseDone = true;
    }

    /**
     * The item is handed to HamiAppsActivity through its static setter before launch. Request code
     * 28835 is the only one that onActivityResult handles.
     */
    private void startHamiApps() {
        if (!itemPurchased) {
            Intent intent = new Intent();
            HamiAppsActivity.setPurchaseItem(purchaseItem);
            intent.setClass(this, HamiAppsActivity.class);
            startActivityForResult(intent, 28835);
        }
    }

    public void onPurchaseResult(int result, PurchaseRecord record) {
        // Decided only by purchaseDone. If resetState ran before the result came back, buyVoice
        // runs once and the flag is cleared; otherwise a failure toast is shown.
        if (purchaseDone) {
            VoiceRestoreHelper.buyVoice(this);
            purchaseDone = false;
        } else {
            showToast(getString(R.string.purchase_fail),
                    Toast.LENGTH_SHORT);
        }
    }

    public void showToast(final String message, final int type) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Short toasts always show, long ones only in debug builds, and any other type
                // shows nothing.
                switch (type) {
                    case Toast.LENGTH_SHORT:
                        Toast.makeText(UiVoiceRestore.this, message,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case Toast.LENGTH_LONG:
                        if (DebugHelper.isDebugEnabled())
                            Toast.makeText(UiVoiceRestore.this,
                                    message,
                                    Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 28835 reaches onPurchaseResult; any other code shows the
        // purchase-failure toast.
        switch (requestCode) {
            case 28835:
                try {
                    onPurchaseResult(requestCode, billingListener);
                } catch (NullPointerException npe) {
                    npe.toString();
                }
                break;

            default:
                Toast.makeText(this, getString(R.string.purchase_fail),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch(item.getItemId()){
            case android.R.id.home:
                goHome();
                break;
        }
        // Returns true for every item, so every menu selection counts as handled.
        return true;
    }

    private void goHome() {
        Intent intent = new Intent(this, BaseVoiceActivity.getActivityClass());
        // CLEAR_TOP brings back an existing instance of the voice activity class and removes the
        // screens above it, and finish removes this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


}
