/*
 * Asks for a 10-character phone number and requests a verification code for it. Menu item 2048 and
 * the ask button both run checkPhoneAndRequestVerifyCode. That method toasts on a wrong length,
 * and otherwise saves the number to the user profile. Only if the network check passes does it set
 * the inherited phoneNumber and call requestVerifyCode.
 */
package com.tortafen.ui.login;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.NaviSettings;

public class UILoginAskVerifyCodeV2 extends LoginBaseActivity
{
    // ----------------------------------
    // Fields
    // ----------------------------------
    protected EditText phoneInput;
    private final int phoneLength = 10;

    // ----------------------------------
    // Main
    // ----------------------------------
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    public void initViews()
    {
        super.initViews();
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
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
        // Returns true for every item after the base class has handled it. Only id 2048 triggers
        // the request.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == 2048)
        {
            checkPhoneAndRequestVerifyCode();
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
            return phoneInput.getText().toString();
        }
        return "";
    }

    private void checkPhoneAndRequestVerifyCode()
    {
        // The length must equal phoneLength exactly. For example, a 9-character entry shows the
        // toast and nothing is saved.
        if (getPhoneNumber().length() != phoneLength)
        {
            Toast.makeText(this, getString(R.string.ui_error_msg_please_check_phone_number), Toast.LENGTH_SHORT).show();
            return;
        }
        else
        {
            // The number is saved to the profile before the network check. It is therefore stored
            // even when ensureNetwork fails and no request is sent.
            NaviSettings.UserProfile.setUserPhone(this, phoneInput.getText().toString());

            if (AppUtils.ensureNetwork(this))
            {
                // phoneNumber is set just before requestVerifyCode is called.
                phoneNumber = getPhoneNumber();
                requestVerifyCode();
            }
        }
    }

    public void Btn_OnAskVerifyCodeClick(View v)
    {
            checkPhoneAndRequestVerifyCode();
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
        return R.layout.login_ask_verify_code_v2;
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
