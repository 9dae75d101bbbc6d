/*
 * Shows a prompt that lets the user either skip to the home screen or go to registration. onCreate
 * stores false for the show-register-on-first-use setting, hides the action bar, and hides the
 * register button when MemberHelper reports that the user is a member. bindListeners wires both
 * buttons. Each button starts the next activity and then finishes this one.
 */
package com.tortafen.ui.login;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.info.BasePoiInfoActivity;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;

public class UIInfoRegisterMemberRemind extends BasePoiInfoActivity
{
    // ------------------------------------------
    // Fields
    // ------------------------------------------
    Button skipButton;
    Button registerButton;

    // ------------------------------------------
    // Main
    // ------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        applyDisplaySettings();
        hideActionBar();
        // registerButton must already be assigned by initViews before this runs, or the visibility
        // call throws.
        hideRegisterButtonIfNeeded();
    }

    void hideRegisterButtonIfNeeded()
    {
        boolean isMember = MemberHelper.isMember(this);
        if (isMember) registerButton.setVisibility(View.GONE);
    }

    void hideActionBar()
    {
        ActionBar actionBar = getActionBar();
        // getActivity's action bar can be null when the theme has none, hence the guard.
        if (actionBar != null) actionBar.hide();
    }

    @Override
    protected void onInitComplete()
    {
        // Override to do nothing here
    }

    @Override
    public void readIntentExtras(Bundle extras)
    {
        // Do nothing here
    }

    // ---------------------------------------------
    // Views
    // ---------------------------------------------
    @Override
    public void initViews()
    {
        skipButton = (Button) findViewById(R.id.skip);
        registerButton = (Button) findViewById(R.id.register);
    }

    private void applyDisplaySettings()
    {
        // The setting is written as soon as the screen is created, before either button is
        // pressed. It therefore also holds if the user leaves with Back.
        NaviSettings.setShowRegisterFirstUse(this, false);
    }

    @Override
    public void bindListeners()
    {
        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The home activity class is chosen at runtime by UIHome rather than fixed here.
                Class<?> homeActivity = UIHome.getHomeActivityClass(UIInfoRegisterMemberRemind.this);
                Intent intent = new Intent(UIInfoRegisterMemberRemind.this, homeActivity);
                startActivity(intent);
                // Finishing removes this prompt from the back stack, so Back from the home screen
                // does not return to it.
                finish();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the login screen with mode 2 and finishes this one, so the prompt is not
                // revisited.
                Intent registerIntent = UILoginMain.createLoginIntent(UIInfoRegisterMemberRemind.this, 2);
                startActivity(registerIntent);
                finish();
            }
        });
    }

    @Override
    protected void prepareRoute()
    {
        // Override to do nothing here
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.info_register_member_remind;
    }
}
