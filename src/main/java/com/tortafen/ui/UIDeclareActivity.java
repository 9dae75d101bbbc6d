/*
 * Shows a one-time declaration screen before the main NaviKing activity. Agreeing saves a shown
 * flag and starts NaviKing, while leaving only closes this screen. getLaunchIntent reads the same
 * flag, so callers go straight to NaviKing once it is set.
 */
package com.tortafen.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.NaviSettings;

public class UIDeclareActivity extends Activity {
    // UI組件: the layout is shared with the disclaimer scene, whose buttons are CompositeButtons.
    View agreeButton, leaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.declare_info);
        setupActionBar();
        bindViews();
        bindListeners();
    }

    /**
     * The action bar can be absent under some themes, hence the null check; when present, its logo
     * and home icon are hidden.
     */
    void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    public void bindViews() {
        agreeButton = findViewById(R.id.btn_agree);
        leaveButton = findViewById(R.id.btn_leave);
    }

    public void bindListeners() {
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before launching, so getLaunchIntent skips this screen from
                // then on. This activity is finished once NaviKing has been started.
                NaviSettings.setDeclareScreenShown(UIDeclareActivity.this, true);
                Intent intent = new Intent(UIDeclareActivity.this, NaviKing.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                UIDeclareActivity.this.finish();
            }
        });

        // Leaving does not save the flag, so the screen appears again on the next launch.
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIDeclareActivity.this.finish();
            }
        });
    }

    /**
     * Picks the target by the saved flag and gives both targets NO_ANIMATION and CLEAR_TOP. With
     * CLEAR_TOP, an existing instance of the target in the task is brought forward and the
     * activities above it are cleared.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent;
        if (NaviSettings.isDeclareScreenShown(context)) {
            intent = new Intent(context, NaviKing.class);
        } else {
            intent = new Intent(context, UIDeclareActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
