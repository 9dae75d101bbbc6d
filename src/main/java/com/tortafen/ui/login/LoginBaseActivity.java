/*
 * Shared base for the phone-number login screens. requestVerifyCode and sendCaptcha each run an
 * AsyncTask. The task shows a cancellable progress dialog, sends an AccountRequest built from the
 * phoneNumber field through WebAgent.AccountApi off the UI thread, and then dismisses the dialog.
 * It then either opens another login screen, passing the number along, or shows a toast.
 * Subclasses must set phoneNumber before calling either method, because the background step reads
 * it when it runs. The number and an entry type are passed to the confirmation screen through
 * startConfirmVerifyCode.
 */
package com.tortafen.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.tortafen.json.WebAgent;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.request.AccountRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.FacebookLogin;

public abstract class LoginBaseActivity extends BaseActivity {

    /**
     * Read by both request tasks at the time they run, and put as the "phoneNumber" extra on every
     * screen started from here.
     */
    protected String phoneNumber;
    /**
     * Not assigned here; subclasses such as UILoginSelectRegisterType create it.
     */
    protected FacebookLogin facebookHelper;


    /**
     * Asks the server to register the phone number and routes the user by the returned output
     * code. A null result only closes the dialog and shows nothing.
     */
    public void requestVerifyCode() {
        new AsyncTask<String, Integer, LoginCodeResult>() {

            ProgressDialog progressDialog = null;

            @Override
            protected LoginCodeResult doInBackground(String... params) {
                return requestCode(params);
            }

            @Override
            protected void onPostExecute(LoginCodeResult result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = AppUtils.createCancellableProgressDialog(LoginBaseActivity.this,
                        R.string.ui_dialog_title_ask_captcha,
                        R.string.ui_dialog_body_msg_wait, this);
                progressDialog.show();
            }

            protected LoginCodeResult requestCode(String... params) {
                // The request carries only the phone number, with type 1 and an empty first
                // argument.
                String[] values = new String[]{phoneNumber};
                int type = 1;
                AccountRequest passReq = new AccountRequest("", type, values);
                return WebAgent.AccountApi.registerPhoneNumber(LoginBaseActivity.this, passReq);
            }

            protected void handleResult(LoginCodeResult result) {
                // The dialog is closed before the null check, so it goes away on every path,
                // including a failed request.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result == null) {
                    return;
                }
                int statusCode = result.getOutputCode();

                // Routing by code: 1 opens the confirmation screen with entry type 0, -4001 routes
                // by message text, -4003 returns to the main login screen, and any other code
                // shows a toast.
                switch (statusCode) {
                    case 1:
                        String confirm = getString(R.string.ui_dialog_body_msg_success);
                        startConfirmVerifyCode(0);
                        break;
                    case -4001:
                        // For -4001 the server message is compared with two localized strings. The
                        // "not checked" text and any unrecognized text both go to code
                        // confirmation. Only the "not registered" text goes to registration.
                        if (result.getLoginMessage().equals(getString(R.string.phone_login_msg_no_check))) {
                            navigateToConfirmCode();
                        } else if (result.getLoginMessage().equals(getString(R.string.phone_login_msg_no_reg))) {
                            navigateToRegister();
                        } else {
                            navigateToConfirmCode();
                        }
                        break;
                    case -4003:
                        navigateToLogin();
                        break;
                    default:
                        // A non-empty server message is shown as it is; otherwise the generic
                        // error text is used.
                        if (AppUtils.isValidString(result.getLoginMessage())) {
                            AppUtils.showToast(LoginBaseActivity.this, result.getLoginMessage());
                        } else {
                            AppUtils.showToast(LoginBaseActivity.this, getString(R.string.default_error));
                        }
                        break;
                }
            }

            void navigateToConfirmCode() {
                AppUtils.showToast(LoginBaseActivity.this, getString(R.string.register_login_error_phone_no_check));
                Intent confirmCode = new Intent(LoginBaseActivity.this, UILoginConfirmVerifyCode.class);
                confirmCode.putExtra("phoneNumber", phoneNumber);
                startActivity(confirmCode);
            }

            void navigateToRegister() {
                AppUtils.showToast(LoginBaseActivity.this, getString(R.string.register_login_error_phone_no_register));
                Intent registerAccount = new Intent(LoginBaseActivity.this, UILoginRegisterNewAccount.class);
                registerAccount.putExtra("phoneNumber", phoneNumber);
                startActivity(registerAccount);
            }

            void navigateToLogin() {
                AppUtils.showToast(LoginBaseActivity.this, getString(R.string.register_login_error_phone_all_done));
                Intent loginAccount = new Intent(LoginBaseActivity.this, UILoginMain.class);
                loginAccount.putExtra("phoneNumber", phoneNumber);
                // With CLEAR_TOP, an existing UILoginMain in the task is brought forward and the
                // screens above it are closed, instead of a second copy being stacked.
                loginAccount.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginAccount);
            }


        }.execute();
    }


    /**
     * Sends a registration captcha for phoneNumber. The dialog and toasts use the given context,
     * which is cast to Activity, so callers must pass an Activity. On success, isAsk decides
     * whether the confirmation screen opens with the caller's entryType.
     */
    public void sendCaptcha(final Context context, String pass, final boolean isAsk,
            final int entryType) {
        new AsyncTask<String, Integer, LoginCodeResult>() {
            ProgressDialog progressDialog = null;

            @Override
            protected LoginCodeResult doInBackground(String... params) {
                return requestCaptcha(params);
            }

            @Override
            protected void onPostExecute(LoginCodeResult result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = AppUtils.createCancellableProgressDialog(context,
                        R.string.ui_dialog_title_ask_captcha,
                        R.string.ui_dialog_body_msg_wait, this);
                progressDialog.show();
            }

            protected LoginCodeResult requestCaptcha(String... param) {
                String[] sendCaptchaReqValues = new String[]{phoneNumber};
                // Type 2 with only the phone number; the value passed to execute is not part of
                // the request.
                AccountRequest sendCaptchaReq = new AccountRequest("", 2, sendCaptchaReqValues);
                return WebAgent.AccountApi.sendRegisterCaptcha(context, sendCaptchaReq);
            }

            protected void handleResult(LoginCodeResult result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result == null) {
                    return;
                }
                // This branch reads the result code, while requestVerifyCode reads the output
                // code.
                int sendCaptchaCode = result.getResultCode();

                if (sendCaptchaCode != 1) { //1 means normal
                    //Handle error message
                    String errorMsg = result.getLoginMessage();
                    // The server's message is shown as it stands, whatever it contains.
                    AppUtils.showToast((Activity) context, errorMsg);
                } else {
                    String normalMsg = getString(R.string.send_captcha_finish);
                    AppUtils.showToast((Activity) context, normalMsg);
                    if (isAsk) {
                        startConfirmVerifyCode(entryType);
                    }
                }
            }
        }.execute(pass);
    }


    @Override
    public void bindViews() {

    }

    /**
     * Opens code confirmation with the number and entry type. requestVerifyCode always passes 0,
     * and sendCaptcha passes its caller's value.
     */
    private void startConfirmVerifyCode(int entryType) {
        Intent intent = new Intent(this, UILoginConfirmVerifyCode.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("entryType", entryType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
