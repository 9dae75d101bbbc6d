/*
 * Asks for a 10-character phone number and sends a verification code to it, or lets the user sign
 * in through Facebook instead. Menu item 2048 and the ask button both run
 * checkPhoneAndSendCaptcha. That method toasts on a wrong length, and otherwise stores the number
 * in the inherited phoneNumber and calls the inherited sendCaptcha. A FacebookLogin helper is
 * created in onCreate. Its result arrives through onActivityResult and opens the settings screen.
 */
package com.tortafen.ui.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tortafen.model.MemberInfo;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.utility.FacebookLogin;
import com.tortafen.utility.ResultCallback;

public class UILoginAskVerifyCode extends LoginBaseActivity
{
    // ----------------------------------
    // Fields
    // ----------------------------------
    protected EditText phoneInput;
    /**
     * The exact length the entered number must have. Shorter and longer inputs are both rejected.
     */
    private final int phoneLength = 10;

    // ----------------------------------
    // Main
    // ----------------------------------
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The id 2048 given here is the one onOptionsItemSelected matches to send the code.
        setupOptionsMenu(2048);
        initFacebookLogin();
    }

    @Override
    public void initViews()
    {
        super.initViews();
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
    }

    private void initFacebookLogin()
    {
        // On a Facebook result, the settings screen opens. This activity is not finished, so it
        // stays on the back stack.
        facebookHelper = new FacebookLogin(this, new ResultCallback()
        {
            @Override
            public void onResult(MemberInfo memberInfo)
            {
                Intent intent = new Intent(UILoginAskVerifyCode.this, UISettingsTotalActivity.class);
                startActivity(intent);
            }
        });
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns true for every item, including ones other than 2048, after the base class has
        // seen it.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == 2048)
        {
            checkPhoneAndSendCaptcha();
        }

        return true;
    }

    // --------------------------------------------------
    // other
    // --------------------------------------------------
    public String getPhoneNumber()
    {
        if (!phoneInput.equals(""))
        {
            // Returns the raw text with no trimming, so spaces count toward the length check.
            return phoneInput.getText().toString();
        }
        return "";
    }

    private void checkPhoneAndSendCaptcha()
    {
        // For example, "0912345678" has 10 characters and passes. A 9- or 11-character input shows
        // the toast and sends nothing.
        if (getPhoneNumber().length() != phoneLength)
        {
            Toast.makeText(this, getString(R.string.ui_error_msg_please_check_phone_number), Toast.LENGTH_SHORT).show();
            return;
        }
        else
        {
            // The inherited phoneNumber is set before sendCaptcha, which receives it along with
            // true and 0.
            phoneNumber = getPhoneNumber();
            sendCaptcha(this, phoneNumber, true, 0);
        }
    }

    /**
     * Takes a View, so it can serve as a click handler. It applies the same validation as the menu
     * item.
     */
    public void Btn_OnAskVerifyCodeClick(View v)
    {
        checkPhoneAndSendCaptcha();
    }


    // -----------------------------------------------------
    // Facebook login
    // -----------------------------------------------------
    public void Btn_OnUseFacebookLogin(View v)
    {
        // When the helper already holds a saved profile id, the Facebook account-info screen is
        // opened.
        if (facebookHelper != null && facebookHelper.getSavedProfile().getIdText() != null)
        {
            startActivity(new Intent(UILoginAskVerifyCode.this, UILoginFBAccountInfo.class));
        }
        else
        {
            facebookHelper.login();
        }

        facebookHelper.login();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Facebook SDK's CallbackManager. Without this, the login
        // result never reaches the ResultCallback set in initFacebookLogin.
        facebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    // ------------------------------------------------------
    // Abstract overrides
    // ------------------------------------------------------
    @Override
    public void bindListeners()
    {
        // Do nothing
    }

    @Override
    public void readIntentExtras(Bundle extras)
    {
        // Do nothing
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.login_ask_verify_code;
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
