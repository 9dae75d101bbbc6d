package com.tortafen;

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

// 判斷若符合google licence 就通過
public class MarketLicenseCheck extends Activity {
    private static final String TAG = "MarketLicenseCheck";
    /**
     * The LicenseChecker uses this key to verify the licensing server's signed response.
     */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    // Generate your own 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private LicenseCheckerCallback myLicenseCheckerCallback;
    private LicenseChecker myChecker;
    private Activity mActivity;
    /**
     * displayResult posts through this handler so its UI work runs on the thread that created the
     * activity, since licensing callbacks may arrive on another thread.
     */
    private Handler mHandler;
    public static boolean bDebug = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // requestWindowFeature has to be called before any content is added, so it runs early in
        // onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        mHandler = new Handler();

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        myLicenseCheckerCallback = new MyLicenseCheckerCallback();
        myChecker = new LicenseChecker(
                this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)),
                BASE64_PUBLIC_KEY);
        doCheck();

    }

    /**
     * The same dialog is built for every id; the callbacks request it with showDialog(0).
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.market_unlicensed_dialog_title)
                .setMessage(R.string.market_unlicensed_dialog_body)
                .setPositiveButton(R.string.market_buy_button, new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
                        // The market link comes from NaviKing, so the Buy button opens the app's
                        // store page and then closes this gate.
                        String marketUrl = NaviKing.GetMarketPackageName(mActivity);
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                        startActivity(marketIntent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.market_quit_button, new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();
    }

    private void doCheck() {
        setProgressBarIndeterminateVisibility(true);
        myChecker.checkAccess(myLicenseCheckerCallback);
    }

    private void displayResult(final String response) {
        mHandler.post(new Runnable() {
            @Override
			public void run() {
                setProgressBarIndeterminateVisibility(true);
                Log.v(TAG, response);
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "Market:onDestory()");
        super.onDestroy();
        // This releases the checker's connection to the licensing service when the activity goes
        // away.
        myChecker.onDestroy();

    }

    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        @Override
		public void allow() {
            Log.v(TAG, "Market:allow()");
            // After finish() has been called, a repeated or late callback must not start another
            // activity or show a dialog.
            if (isFinishing()) {
                // 已經執行完了就不要再input
                return;
            }
                Intent i = new Intent();
                i.setClass(MarketLicenseCheck.this, NaviKing.class);
                // NEW_TASK is added because the start comes from a callback context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                // Finishing keeps the licensing gate out of the back stack.
                finish();
        }

        @Override
		public void dontAllow() {
            Log.v(TAG, "Market:dontAllow()");
            if (isFinishing()) {
                // 已經執行完了就不要再input
                return;
            }
            displayResult(getString(R.string.market_dont_allow));
            // This shows the buy-or-quit dialog built in onCreateDialog.
            showDialog(0);
        }

        @Override
        public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
            Log.v(TAG, "Market:applicationError()");
            if (isFinishing()) {
                // 已經執行完了就不要再input
                return;
            }
            // The error code's string form is inserted into the market_application_error format
            // before it is logged.
            String result = String.format(getString(R.string.market_application_error), errorCode);
            displayResult(result);
            showDialog(0);
        }
    }
}
