/*
 * Runs the voice purchase flows: server verification of a purchased key, the market billing screen
 * and query, the in-app purchase request, and restoring an earlier purchase from its stored
 * transaction. When verification or restore succeeds, it marks the purchase in NaviSettings, opens
 * the voice screen through VoiceHelper.openVoiceActivity and finishes the calling activity.
 * Failures show a toast or an error dialog.
 */
package com.tortafen.n5.vr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import app.store.ipc.ProductListener;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.api.task.Computation;
import com.tortafen.api.task.ProgressTask;
import com.tortafen.api.task.ResultCallback;
import com.tortafen.json.WebAgent;
import com.tortafen.model.EmptyResult;
import com.tortafen.request.VoiceDeviceRequest;
import com.tortafen.voice.HamiAppsPurchaseHelper;
import com.tortafen.voice.MarketBilling;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.DebugLog;

import java.util.HashMap;

public class VoiceRestoreHelper {

    /**
     * Copied once from DebugLog.flagA when the class loads, so later changes to that flag are not
     * seen.
     */
    public static final boolean debugFlag = DebugLog.flagA;

    public static void verifyVoiceLicense(Context context, String key) {
        // The context must be an Activity, or the cast throws ClassCastException.
        verifyVoiceLicense((Activity) context, key);
    }

    /**
     * 發動AI 認證
     */
    public static void verifyVoiceLicense(final Activity activity_context, final String key) {

        // The request carries the stored auth number, the given key as the package name and the
        // device id, and the server's reply becomes the task result.
        ProgressTask<EmptyResult> taskAdapter = new ProgressTask<EmptyResult>(activity_context,
                new Computation<EmptyResult>() {

                    @Override
                    public EmptyResult compute() {
                        EmptyResult result = null;
                        String packageName = key;
                        String iden2 = DeviceUtils.getDeviceId3(activity_context);
                        String authNumber = NaviSettings.RegistrationCredentials.getStrAuthNumber(activity_context);
                        VoiceDeviceRequest reqeuestObject = new VoiceDeviceRequest(authNumber, packageName, iden2);
                        result = WebAgent.checkPurchaseVoiceAi(activity_context, reqeuestObject);
                        return result;
                    }

                });

        ResultCallback callback = new ResultCallback<EmptyResult>() {

            @Override
            public void onEmpty(EmptyResult result) {
                // An empty result is reported to the user as a missing internet connection.
                showConnectFailure(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(EmptyResult result) {
                handleResult(result);
            }

            private void handleResult(EmptyResult result) {
                // Status 1 stores the purchase flag, opens the voice screen with entry page 1 and
                // closes this activity. Any other status only shows the failure toast.
                if (result.getStatus() == 1) {// 授權成功
                    Toast.makeText(activity_context,
                            activity_context.getString(R.string.verify_vr_success),
                            Toast.LENGTH_SHORT).show();
                    NaviSettings.setPurchaseVrHaveBuy(activity_context, true);
                    Intent intent = VoiceHelper.openVoiceActivity(activity_context, 1);
                    activity_context.startActivity(intent);
                    activity_context.finish();
                } else {// 授權失敗
                    Toast.makeText(activity_context,
                            activity_context.getString(R.string.verify_vr_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }

            private void showConnectFailure(EmptyResult result) {
                Toast.makeText(activity_context,
                        activity_context.getString(R.string.not_connect_internet),
                        Toast.LENGTH_SHORT).show();
            }
        };

        taskAdapter.setCallback(callback).execute();
    }

    public static void openMarketBilling(Context context, MarketBilling.PurchaseResultCallback callback) {
        // The callback is stored statically before the activity starts, so it is in place when
        // MarketBilling runs.
        MarketBilling.setPurchaseCallback(callback);
        Intent intent = new Intent();
        intent.setClass(context, MarketBilling.class);
        context.startActivity(intent);
    }

    public static void openMarketBillingWithCallback(Context context, MarketBilling.QueryResultCallback callback) {
        // The query callback is set before the check starts, so it is in place for any result.
        MarketBilling.setQueryCallback(callback);
        MarketBilling.checkVoicePurchase(context);
    }

    public static PurchaseItem getVoiceItem(Context context) {
        PurchaseItem item = null;
        try {
            HashMap<Integer, PurchaseItem> purchaseItems = PurchaseUtils.getPurchaseItems(context);

            // Reads the item that PurchaseUtils stores under product id 0. Returns null if that
            // item is absent or a NullPointerException occurs.
            item = purchaseItems.get(0);
        } catch (NullPointerException e) {
            e.toString();
        }
        return item;
    }

    /**
     * Starts the purchase setup with a one-element key array holding the key for the current
     * version, which can be null or empty as getItemKeyForVersion allows.
     */
    public static void requestVoicePurchase(Context context, PurchaseItem item, ProductListener listener) {

        // 進入HamiAppsPurchaseHelper phase
        HamiAppsPurchaseHelper.initHamiApps(context, "NAVIKING_PURCHASE",
                new String[]{
                        PurchaseUtils.getItemKeyForVersion(context, item)
                }, listener);
    }

    public static void buyVoice(final Context context) {
        // On success, the earlier purchase is restored from its stored transaction. On failure, a
        // debug toast gated by debugFlag and a user toast are shown.
        HamiAppsPurchaseHelper.checkHamiAppsState(context,
                "NAVIKING_VR_BUY",
                new Runnable() {

                    @Override
                    public void run() {
                        // 成功接取款項，進行回復
                        VoiceRestoreHelper.restoreVoice(context);
                    }
                },
                new Runnable() {

                    @Override
                    public void run() {
                        // 接取款項失敗
                        Log.v("VrRestoreHelper", " Check VR Recept fail !!");
                        DebugLog.toastDebugText(context, debugFlag,
                                context.getString(R.string.cannot_download_vr_debug_msg));
                        Toast.makeText(context,
                                R.string.cannot_download_vr_msg,
                                Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Verifies the stored transaction and wires up three outcomes. Success marks the purchase and
     * opens the voice screen. The error and install outcomes both clear the purchase flag and show
     * the install error dialog. With no usable network, nothing is called and no message is shown.
     */
    public static void restoreVoice(final Context context) {

        Runnable selectionListener = new Runnable() {

            @Override
            public void run() {
                // 安裝成功
                NaviSettings.setPurchaseVrHaveBuy(context, true);
                // The context must be an Activity, because it is cast and finished after the voice
                // screen is started.
                Intent intent = VoiceHelper.openVoiceActivity(context, 1);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        };

        Runnable errorListener = new Runnable() {

            @Override
            public void run() {
                DebugLog.logDebug(debugFlag, "VrRestoreHelper", "Check Refund - Fail Runnable");
                NaviSettings.setPurchaseVrHaveBuy(context, false);

                String title = context.getResources().getString(R.string.vr_install_error_title);
                String sessionInstallFailure = context.getResources().getString(R.string.vr_install_error_msg);

                showInstallErrorDialog(context, title, sessionInstallFailure);
            }
        };

        Runnable installListener = new Runnable() {

            @Override
            public void run() {
                NaviSettings.setPurchaseVrHaveBuy(context, false);

                String title = context.getResources().getString(R.string.vr_install_error_title);
                String sessionInstallFailure = context.getResources().getString(R.string.vr_install_error_msg);

                showInstallErrorDialog(context, title, sessionInstallFailure);
            }
        };

        // Check network first
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        boolean connectionEnable = false;
        // A network counts only when an active network exists and reports itself available.
        if (netInfo != null && netInfo.isAvailable()) {
            connectionEnable = true;
        }

        if (connectionEnable) {
            String transactionId = NaviSettings.getPurchaseVrTransactionId(context);
            String transactionReceipt = NaviSettings.getPurchaseVrTransactionReceipt(context);

            // Passes the stored transaction id and receipt, followed by the three outcome
            // runnables in success, error and install order.
            HamiAppsPurchaseHelper.verifyPurchase((Activity) context, true, transactionId, transactionReceipt,
                    selectionListener, errorListener, installListener);
        }

    }

    /**
     * Shows a single-button dialog with the install error title and message resources; pressing
     * confirm cancels it.
     */
    public static void showInstallErrorDialog(Context context, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.vr_install_error_title));
        builder.setMessage(context.getResources().getString(R.string.vr_install_error_msg));
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }
}
