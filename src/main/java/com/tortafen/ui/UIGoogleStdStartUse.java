/*
 * Shows the trial start screen. The welcome title and content depend on the premium check, the
 * remaining trial days come from preferences, and the member status label appears only after a
 * successful member license. The start button ends the process when no days are left; otherwise it
 * marks the app licensed and restarts OpeningActivity. The buy button opens the store page for the
 * matching edition, and the home item opens the trial page. A configuration change inflates the
 * layout again and repeats the same setup steps as onCreate.
 */
package com.tortafen.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.OpeningActivity;
import com.tortafen.api.caller.MarketLauncher;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.auther.AuthManager;
import com.tortafen.utility.auther.LicenseChecker2;
import com.tortafen.utility.auther.LicenseHelper;
import com.tortafen.widget.ConfirmDialog;

public class UIGoogleStdStartUse extends FragmentActivity implements TrialScreen {

    LinearLayout trailLayout;

    TextView titleText;
    TextView remainDaysText;
    TextView memberStatusText;
    TextView contentText;
    TextView explanationText;
    Button startUseButton;
    Button buyButton;

    /**
     * Stays -1 until updateTrialInfo runs; onStartUseClicked treats any value of 0 or less as an
     * expired trial.
     */
    int remainDays = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_google_std_start_use);
        BaseActivity.setupActivity(this);
        // The view fields must be looked up before setListeners and the update methods use them.
        initViews();
        setListeners();

        updateWelcomeTitle();
        updateTrialInfo();
    }

    public void initViews() {
        trailLayout = (LinearLayout) findViewById(R.id.start_trail_layout);
        titleText = (TextView) findViewById(R.id.welcome_title);
        remainDaysText = (TextView) findViewById(R.id.remain_day);
        memberStatusText = (TextView) findViewById(R.id.member_result_status);
        contentText = (TextView) findViewById(R.id.textview_content);
        explanationText = (TextView) findViewById(R.id.textView_explanation);
        startUseButton = (Button) findViewById(R.id.btn_start_use_or_close);
        buyButton = (Button) findViewById(R.id.btn_go_to_buy);
    }

    @Override
    public void setListeners() {
        startUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartUseClicked();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBuyClicked();
            }
        });

        explanationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmDialog(UIGoogleStdStartUse.this, R.string.google_std_trial_explanation_title, R.string.google_std_trial_explanation_content).show();
            }
        });

        memberStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows the device id in its text and the last license status in its
                // title.
                String imei = DeviceUtils.getDeviceId3(UIGoogleStdStartUse.this);
                String contentHint = getResources().getString(R.string.google_std_member_license_imei, imei);

                final int status = LicenseChecker2.getLastStatus(UIGoogleStdStartUse.this);

                // status 6 appends the last license check info in debug builds
                if (DebugLog.flagS) {
                    if (status == 6) {
                        contentHint += "\nDebugInfo\n" + LicenseChecker2.getLastInfo(UIGoogleStdStartUse.this);
                    }
                }

                String title = getResources().getString(R.string.dialog_title_google_std_trial, status);

                new ConfirmDialog(UIGoogleStdStartUse.this, title, contentHint).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                openTrialPage();
                finish();
                break;
            default:
                break;
        }

        return true;
    }

    void openTrialPage() {
        Intent intent = new Intent();
        // Opened in a new task with no history; the home handler then finishes this screen.
        intent.setClass(this, UIGoogleStdTrial.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    void updateWelcomeTitle() {
        if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) { // N5
            titleText.setText(R.string.google_std_trial_title_welcome_n5);
        } else { // KW3
            titleText.setText(R.string.google_std_trial_title_welcome_3d);
        }
    }

    void updateTrialInfo() {
        remainDays = AuthManager.getRemainingDaysFromPrefs(this);

        // Negative day counts are clamped, so for example -3 becomes 0 and takes the expired
        // branch below.
        remainDays = (remainDays <= 0) ? 0 : remainDays;

        if (remainDays == 0) {
            contentText.setText(R.string.google_std_trial_content_expired);
            remainDaysText.setText(R.string.google_std_trial_remain_days_over);
            // In the expired state the start button is labelled as a close action, which matches
            // onStartUseClicked ending the process.
            startUseButton.setText(R.string.google_std_trial_btn_close_app);
        } else {
            String remainText = getString(R.string.google_std_trial_remain_days, remainDays);

            if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
                contentText.setText(R.string.google_std_trial_content_n5);
            } else {
                contentText.setText(R.string.google_std_trial_content_3d);
            }

            remainDaysText.setText(remainText);
        }

        // The member label is refreshed on every update, including calls through showTrialScreen.
        updateMemberButton();
    }

    @Override
    public void showTrialScreen() {
        updateTrialInfo();
    }

    void updateMemberButton() {
        if (NaviSettings.MemberLicense.isMemberSuccess(this)) {
            memberStatusText.setVisibility(View.VISIBLE);
        } else {
            memberStatusText.setVisibility(View.GONE);
        }
    }

    void onBuyClicked() {
        // Non-premium builds open one store page and premium builds open the 3D edition's page.
        if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
            openStore();
        } else {
            openStore3d();
        }
    }

    void openStore3d() {
        MarketLauncher.openMarket(this, "com.tortafen.naviking3d");
    }

    void openStore() {
        MarketLauncher.openMarket(this, "com.tortafen.naviking");
    }

    void onStartUseClicked() {
        // No days left ends the process. Otherwise the license flag is set, OpeningActivity starts
        // with CLEAR_TOP and NEW_TASK, and this screen finishes.
        if (remainDays <= 0) {
            DeviceUtils.killCurrentProcess();
        } else {
            LicenseHelper.setLicensed(true);
            Intent intent = new Intent(this, OpeningActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A new layout replaces the old views, so the view lookup, the listeners and both updates
        // have to run again in the same order as in onCreate.
        setContentView(R.layout.info_google_std_start_use);
        initViews();
        setListeners();
        updateWelcomeTitle();
        updateTrialInfo();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns the activity itself as the retained object; nothing shown here reads it back.
        return this;
    }
}
