/*
 * Verifies the 4-character code sent for a forgotten password, then opens the reset-password
 * screen. The phone number arrives as the "phoneNumber" extra. The next button (after a network
 * check), menu item 4096 and Btn_OnNextClick all run submitCaptcha. submitCaptcha checks the code
 * length and starts an AsyncTask that calls checkForgetPasswordCaptcha, and only result code 1
 * moves on to UILoginResetPassword. The resend button starts a separate task through
 * sendForgetPasswordCaptcha, while Btn_OnAskVerifyCodeAgain resends through the inherited
 * sendCaptcha.
 */
package com.tortafen.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortafen.json.WebAgent;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.naviking.std.R;
import com.tortafen.request.AccountRequest;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.NaviSettings;

public class UILoginConfirmForgetPassword extends LoginBaseActivity
{
    // ----------------------------------------------
    // Fields
    // ----------------------------------------------
    private Button resendButton;
    private Button nextButton;
    private EditText captchaInput;
    /**
     * The exact code length submitCaptcha requires before contacting the server.
     */
    private final int codeLength = 4;
    private int retryCount = 0;

    // ----------------------------------------------
    // Main flow
    // ----------------------------------------------
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // setupActionBar sets text on nextButton, so initViews must already have assigned it
        // during super.onCreate.
        setupActionBar();
    }

    @Override
    public void initViews()
    {
        super.initViews();
        resendButton = (Button) findViewById(R.id.button_resend);
        captchaInput = (EditText) findViewById(R.id.edittext_captcha);
        nextButton = (Button) findViewById(R.id.btn_next_confirm);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void readIntentExtras(Bundle extras)
    {
        // Only "phoneNumber" is read. With null or empty extras, or if the read throws,
        // phoneNumber keeps its previous value.
        if (extras != null && !extras.isEmpty())
        {
            try
            {
                phoneNumber = extras.getString("phoneNumber");

            }
            catch (Exception e)
            {

            }
        }
    }

    private void setupActionBar()
    {
        getActionBar().setTitle(R.string.ui_login_btn_login);
        nextButton.setText(R.string.ui_login_btn_verify);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        // Item 4096 submits directly, skipping the network check and the verifying toast that the
        // next button adds.
        if (item.getItemId() == 4096)
            submitCaptcha();

        return true;
    }


    @Override
    public void bindListeners()
    {
        resendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (AppUtils.ensureNetwork(UILoginConfirmForgetPassword.this))
                {
                    sendVerifyCode(UILoginConfirmForgetPassword.this);
                }

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (AppUtils.ensureNetwork(UILoginConfirmForgetPassword.this))
                {
                    AppUtils.showToast(UILoginConfirmForgetPassword.this, getString(R.string.register_verifing));
                    submitCaptcha();
                }
            }
        });
    }

    // ----------------------------------------------
    // Flow control
    // ----------------------------------------------
    public void sendVerifyCode(final Context context)
    {
        new AsyncTask<Void, Void, LoginCodeResult>()
        {
            ProgressDialog progressDialog = null;

            @Override
            protected LoginCodeResult doInBackground(Void... params)
            {
                return requestSendCode(params);
            }

            @Override
            protected void onPostExecute(LoginCodeResult result)
            {
                handleSendResult(result);
            }

            @Override
            protected void onPreExecute()
            {
                progressDialog = AppUtils.createCancellableProgressDialog(context, R.string.ui_dialog_title_start_login, R.string.ui_dialog_body_msg_wait, this);
                progressDialog.show();
            }

            protected LoginCodeResult requestSendCode(Void... params)
            {
                // A one-element array holding only the phone number. It goes into an
                // AccountRequest of type 6 with an empty first argument.
                String[] dummyPassword = {phoneNumber};
                AccountRequest request = new AccountRequest("",
                        6,
                        dummyPassword);
                LoginCodeResult result = WebAgent.AccountApi.sendForgetPasswordCaptcha(
                        UILoginConfirmForgetPassword.this,
                        request);
                return result;
            }

            protected void handleSendResult(LoginCodeResult result)
            {
                if (result == null) return;

                if (progressDialog.isShowing()) progressDialog.dismiss();

                // Code 0 shows the server message only if it is a valid string. Code 1 reports a
                // resend. Any other code shows the server message, or default_error when there is
                // none.
                switch (result.getResultCode())
                {
                    case 0:
                        showResultMessage(result.getLoginMessage());
                        break;
                    case 1:
                        onResendCode();
                        break;
                    default:
                        if (AppUtils.isValidString(result.getLoginMessage()))
                            AppUtils.showToast(UILoginConfirmForgetPassword.this, result.getLoginMessage());
                        else
                            AppUtils.showToast(UILoginConfirmForgetPassword.this, getString(R.string.default_error));
                }
            }

            void showResultMessage(String loginMessage)
            {
                if (AppUtils.isValidString(loginMessage))
                    AppUtils.showToast(UILoginConfirmForgetPassword.this,  loginMessage);
            }

            void onResendCode()
            {
                String msg = getString(R.string.register_resend_verify_code);
                AppUtils.showToast(UILoginConfirmForgetPassword.this, msg);
                // After a resend, the current time string is stored through setSendNewsletters.
                NaviSettings.UserProfile.setSendNewsletters(UILoginConfirmForgetPassword.this, AppUtils.currentTimeString());
            }
        }.execute();
    }

    public void confirmCaptcha(final String phoneNumber, final String verifyCode)
    {
        new AsyncTask<String, Void, LoginCodeResult>()
        {
            ProgressDialog progressDialog = null;

            @Override
            protected LoginCodeResult doInBackground(String... params)
            {
                return requestConfirmCaptcha(params);
            }

            @Override
            protected void onPostExecute(LoginCodeResult result)
            {
                handleConfirmResult(result);
            }

            @Override
            protected void onPreExecute()
            {
                // The dialog helper receives the task itself as its final argument.
                progressDialog = AppUtils.createCancellableProgressDialog(UILoginConfirmForgetPassword.this, R.string.ui_dialog_title_confirm_captcha, R.string.ui_dialog_body_msg_wait, this);
                progressDialog.show();
            }

            protected LoginCodeResult requestConfirmCaptcha(String... params)
            {
                // The request is built from the method's captured parameters, not from the varargs
                // passed to execute. Both hold the same two values.
                String[] codeInput = {phoneNumber, verifyCode};
                AccountRequest request = new AccountRequest("",
                        7,
                        codeInput);
                LoginCodeResult result = WebAgent.AccountApi.checkForgetPasswordCaptcha(
                        UILoginConfirmForgetPassword.this,
                        request);
                return result;
            }

            protected void handleConfirmResult(LoginCodeResult result)
            {
                result.getResultCode();
                if (progressDialog.isShowing()) progressDialog.dismiss();

                // Only result code 1 proceeds to the reset screen. Every other code shows the
                // server message or default_error and stays here.
                if (result.getResultCode() != 1)
                {
                    if (AppUtils.isValidString(result.getLoginMessage()))
                    {
                        String message = result.getLoginMessage();
                        AppUtils.showToast(UILoginConfirmForgetPassword.this, message);
                    }
                    else
                    {
                        AppUtils.showToast(UILoginConfirmForgetPassword.this, getString(R.string.default_error));
                    }
                }
                else
                {
                    goToResetPassword();
                }
            }
        }.execute(new String[]{phoneNumber, verifyCode});
    }

    // ----------------------------------------------
    // UI Events
    // ----------------------------------------------
    public void Btn_OnNextClick(View v)
    {
        submitCaptcha();
    }

    private void goToResetPassword()
    {
        openResetPassword();
    }

    private void openResetPassword()
    {
        Intent intent = new Intent(this, UILoginResetPassword.class);
        intent.putExtra("phoneNumber", phoneNumber);
        // The code is read from the field again when the result arrives, not taken from the value
        // that was submitted.
        intent.putExtra("captcha", captchaInput.getText().toString());
        startActivity(intent);
    }

    private void submitCaptcha()
    {
        // For example, "1234" passes. "123" or "12345" shows the input-hint toast and no request
        // is made.
        if (captchaInput.length() != codeLength)
        {
            Toast.makeText(UILoginConfirmForgetPassword.this, getString(R.string.ui_login_tv_input_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        retryCount = 0;
        confirmCaptcha(phoneNumber, captchaInput.getText().toString());
    }

    public void Btn_OnAskVerifyCodeAgain(View v)
    {
        if (phoneNumber == null)
        {
            return;
        }
        // Resends through the inherited sendCaptcha with false and 0, unlike the resend button,
        // which uses sendVerifyCode.
        sendCaptcha(this, phoneNumber, false, 0);
    }

    // ----------------------------------------
    // Abstract override
    // -----------------------------------------
    @Override
    public int getLayoutId()
    {
        return R.layout.login_confirm_verify_code;
    }

    // ------------------------------------------------------
    // Configuration Change
    // ------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}
