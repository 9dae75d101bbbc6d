/*
 * Shows the trial screen and lets the user verify the remaining trial, enter the app, register or
 * buy, or quit. The stored nav type picks one of seven pairs of UI states: the even member while
 * days remain and the odd one once remainDays is 0. For each state, showStateFor sets the title,
 * body text, button label and explanation visibility. Pressing confirm with a network connection
 * runs an authorisation task whose callback reloads remainDays from preferences and calls
 * refreshUi. refreshUi then shows a one-time dialog with the count that either enters
 * OpeningActivity or keeps the user here. The chosen state is stored so a configuration change can
 * rebuild the layout and reapply it.
 */
package com.tortafen.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortafen.OpeningActivity;
import com.tortafen.api.caller.MarketLauncher;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.model.LoginCodeVerifyResult;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.HamiPassAgent;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.StateListener;
import com.tortafen.utility.auther.AuthManager;
import com.tortafen.utility.auther.FourGPassListener;
import com.tortafen.utility.auther.LicenseHelper;
import com.tortafen.utility.auther.RegisterTaskHelper;
import com.tortafen.utility.auther.SoftMobileAuthTask;
import com.tortafen.widget.ConfirmDialog;

import java.util.concurrent.Executors;

public class UI30DaysTrial extends FragmentActivity implements TrialScreen {
    // UI元件
    TextView titleView;
    TextView versionView;
    TextView contentView;
    TextView explanationView;
    Button registerButton;
    Button confirmButton;
    ProgressDialog progressDialog;
    ConfirmDialog remainDialog;

    // 狀態欄位
    int remainDays = -1;
    /**
     * Last state passed to showStateFor; onConfigurationChanged reapplies it after rebuilding the
     * views.
     */
    int trialState;
    boolean pendingVerify;

    /**
     * Runs when the auth task reports. remainDays stays -1 until then, which suppresses the remain
     * dialog and makes showTrialState pick the running-trial state.
     */
    StateListener verifyCallback = new StateListener() {
        @Override
        public void onStart() {
            remainDays = AuthManager.getRemainingDaysFromPrefs(UI30DaysTrial.this);
            // Negative counts are clamped so an overrun trial reads as 0 and selects the expired
            // states; for example, -3 becomes 0.
            remainDays = remainDays <= 0 ? 0 : remainDays;
            // bindListeners has already run by now. So when days are 0, the leave handler set by
            // setLeaveButton during this refresh replaces the verify handler on the confirm
            // button.
            refreshUi();
        }

        @Override
        public void onStop() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_days_trial);
        BaseActivity.applyScreenSettings(this);

        // Views are bound before refreshUi uses them, and listeners are bound after it. At this
        // point remainDays is still -1, so setLeaveButton changes nothing.
        bindViews();
        refreshUi();
        bindListeners();
        restoreState(savedInstanceState);
    }

    public void bindViews() {
        titleView = (TextView) findViewById(R.id.welcome_tilte);
        contentView = (TextView) findViewById(R.id.textview_content);
        explanationView = (TextView) findViewById(R.id.textView_explanation);
        registerButton = (Button) findViewById(R.id.btnRegisterOrBuy);
        confirmButton = (Button) findViewById(R.id.btnConfirmOrLeft);
        versionView = (TextView) findViewById(R.id.cruurent_version_name);
    }

    /**
     * Order matters: updateTitle sets a title that showTrialState overwrites when the nav type
     * matches one of its listed values. For any other nav type, the updateTitle text stays.
     */
    protected void refreshUi() {
        updateTitle();
        showTrialState();
        showRemainDialog();
        setExplanation();
        setLeaveButton();
        showVersionLabel();
    }

    @Override
    public void showTrialScreen() {
        refreshUi();
    }

    /**
     * Only exactly 0 counts as expired; -1 (not yet verified) and any positive count take the
     * running-trial path.
     */
    private void showTrialState() {
        if (remainDays == 0) {
            showExpiredState();
        } else {
            showNormalState();
        }
    }

    /**
     * Maps nav type to an even state: 0→0, 50→2, 120→4, 1000→6, 1002→8, 1005→10, 1013→12. Any
     * other value leaves the texts and trialState unchanged.
     */
    private void showNormalState() {
        int naviType = NaviTypeHelper.getNaviType(this);
        if (naviType != 0) {
            if (naviType != 50) {
                if (naviType != 120) {
                    if (naviType != 1000) {
                        if (naviType != 1002) {
                            if (naviType != 1005) {
                                if (naviType == 1013) {
                                    showStateFor(12);
                                }
                            } else {
                                showStateFor(10);
                            }
                        } else {
                            showStateFor(8);
                        }
                    } else {
                        showStateFor(6);
                    }
                } else {
                    showStateFor(4);
                }
            } else {
                showStateFor(2);
            }
        } else {
            showStateFor(0);
        }
    }

    /**
     * Maps the same nav types to the odd state one above; for example, 1002 gives 9 instead of 8.
     */
    private void showExpiredState() {
        int naviType = NaviTypeHelper.getNaviType(this);
        if (naviType != 0) {
            if (naviType != 50) {
                if (naviType != 120) {
                    if (naviType != 1000) {
                        if (naviType != 1002) {
                            if (naviType != 1005) {
                                if (naviType == 1013) {
                                    showStateFor(13);
                                }
                            } else {
                                showStateFor(11);
                            }
                        } else {
                            showStateFor(9);
                        }
                    } else {
                        showStateFor(7);
                    }
                } else {
                    showStateFor(5);
                }
            } else {
                showStateFor(3);
            }
        } else {
            showStateFor(1);
        }
    }

    /**
     * Acts only on recreation, and only when the object retained by
     * onRetainCustomNonConfigurationInstance is present and of this class. In that case, the QP
     * success dialog is shown again if the Google std QP flag is set.
     */
    private void restoreState(Bundle savedInstanceState) {
        boolean isSameActivity;

        if (savedInstanceState != null) {
            Object obj = getLastCustomNonConfigurationInstance();
            if (obj == null) return;

            try {
                isSameActivity = obj instanceof UI30DaysTrial;
            } catch (ClassCastException e) {
                e.printStackTrace();
                return;
            }

            if (!isSameActivity) return;

            if (NaviSettings.GoogleStdQp.isGoogleStdQpSuccess(this)) {
                showPurchaseRedirect();
            }
        }
    }

    /**
     * Shown only when debug logging is enabled; otherwise the view keeps its layout visibility.
     */
    private void showVersionLabel() {
        if (DebugLog.debugEnabled) {
            String platformText = "[" + AuthManager.getPlatformName(this) + "]";
            versionView.setVisibility(View.VISIBLE);
            versionView.setText(platformText);
        }
    }

    /**
     * Skipped until verification has set remainDays, and built only once per activity instance, so
     * later refreshes, including after rotation, do not repeat it.
     */
    private void showRemainDialog() {
        if (remainDays == -1) return;

        if (remainDialog == null) {
            String message = String.format(getString(R.string.thirty_days_trial_remain_days), remainDays);
            remainDialog = new ConfirmDialog(this, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With days left, the user proceeds into the app. With 0 days, the dialog just
                    // closes and the screen, now in its expired state, stays.
                    if (remainDays > 0) {
                        enterApp();
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            // Not cancelable, so the back key cannot dismiss it; the user must press the button.
            remainDialog.setCancelable(false);
            remainDialog.show();
        }
    }

    private void setExplanation() {
        String explanation = NaviTypeHelper.PremiumCheck.isNotPremium(this) ?
                getString(R.string.n5_trial_explanation) :
                getString(R.string.thirty_days_trial_explanation);

        SpannableString spannableString = new SpannableString(explanation);
        // Underlines the whole text to mark it as tappable; the tap handler is set in
        // bindListeners.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        explanationView.setText(spannableString);
    }

    /**
     * Only the expired case rewires the confirm button to kill the process. With days left, the
     * button keeps whatever listener it already has.
     */
    private void setLeaveButton() {
        if (remainDays == 0) {
            confirmButton.setText(getString(R.string.leave));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceUtils.killCurrentProcess();
                }
            });
        }
    }

    /**
     * Sets the licensed flag and starts OpeningActivity with NEW_TASK and CLEAR_TOP. It then
     * finishes so the back key does not return to this screen.
     */
    private void enterApp() {
        LicenseHelper.setLicensed(true);
        Intent intent = new Intent(this, OpeningActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void bindListeners() {

        explanationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NaviTypeHelper.PremiumCheck.isNotPremium(UI30DaysTrial.this)) {
                    new ConfirmDialog(UI30DaysTrial.this, R.string.dialog_title_n5_trial_explanation, R.string.dialog_n5_trial_explanation_content).show();
                } else {
                    new ConfirmDialog(UI30DaysTrial.this, R.string.thirty_days_trial_explanation, R.string.thirty_days_trial_explanation_content).show();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRegisterClick();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Verification needs a connection. Offline, only a toast is shown and
                // pendingVerify is left as it was.
                if (DeviceUtils.isNetworkConnected((Context) UI30DaysTrial.this)) {
                    pendingVerify = true;
                    verifyTrial();
                    return;
                }
                AppUtils.showToastResource(UI30DaysTrial.this, R.string.not_connect_internet);
            }
        });
    }

    void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Nav type 50 starts the QP registration task, 120 opens the market page for
     * com.tortafen.naviking3d, and 1005 goes through the 4G pass request. Every other type opens
     * the register reminder screen.
     */
    void onRegisterClick() {
        int naviType = NaviTypeHelper.getNaviType(this);
        if (naviType != 50) {
            if (naviType != 120) {
                if (naviType != 1005) {
                    showRegisterRemind();
                } else {
                    showHamiPassRedirect();
                }
            } else {
                MarketLauncher.openMarketApp(this, "com.tortafen.naviking3d");
            }
        } else {
            showPurchaseFlow();
        }
    }

    /**
     * The licence is granted only when the user confirms the dialog; OpeningActivity is then
     * opened.
     */
    void showPurchaseDone() {
        DialogUtils.createHamiPassVersionDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LicenseHelper.setLicensed(true);
                OpeningActivity.startOpeningActivity((Context) UI30DaysTrial.this);
            }
        }).show();
    }

    /**
     * Unlike showPurchaseDone, this does not set the licensed flag; it only opens OpeningActivity
     * on confirm.
     */
    void showPurchaseRedirect() {
        DialogUtils.createQpVersionDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OpeningActivity.startOpeningActivity((Context) UI30DaysTrial.this);
            }
        }).show();
    }

    /**
     * On success, the verify result is stored before the redirect dialog appears. onStart opens
     * the market page, onFail shows the progress dialog and onFinish hides it.
     */
    void showPurchaseFlow() {
        RegisterTaskHelper.executeRegisterQpTask(UI30DaysTrial.this, new RegisterTaskHelper.QpTaskListener() {
            @Override
            public void onSuccess(LoginCodeVerifyResult result) {
                RegisterTaskHelper.markRegisterSuccess(getApplicationContext(), result);
                showPurchaseRedirect();
            }

            @Override
            public void onStart() {
                MarketLauncher.openMarketApp(UI30DaysTrial.this, "com.tortafen.naviking3d");
            }

            @Override
            public void onFail() {
                showProgress();
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    /**
     * A granted pass leads to the licensed dialog, and onTrialOpen sends the user to the market
     * page. onFailed and onCancel show and hide the progress dialog.
     */
    void showHamiPassRedirect() {
        HamiPassAgent.requestFourGPass(UI30DaysTrial.this, new FourGPassListener() {
            @Override
            public void onTrialOpen() {
                MarketLauncher.openMarketApp(UI30DaysTrial.this, "com.tortafen.naviking");
            }

            @Override
            public void onFailed() {
                showProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onGranted() {
                showPurchaseDone();
            }
        });
    }

    void showRegisterRemind() {
        Intent intent = new Intent(this, UIRegisterRemind.class);
        startActivity(intent);
    }

    /**
     * Nav types 0, 50, 120 and 1000 run the auth task on a new cached thread pool, with
     * verifyCallback as its listener. Type 1005 first requests the 4G pass. Every type outside the
     * first group, 1005 included, then gets the debug-only toast.
     */
    void verifyTrial() {
        int naviType = NaviTypeHelper.getNaviType(this);
        String platform = AuthManager.getPlatformName(this);
        if (naviType == 0 || naviType == 50 || naviType == 120 || naviType == 1000) {
            new SoftMobileAuthTask(this, verifyCallback, true).executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            if (naviType == 1005) {
                checkAndVerify();
            }
            AppUtils.showToastIfDebug(this, platform + getString(R.string.current_version_not_trial_version));
        }
    }

    /**
     * Works like showHamiPassRedirect, except that onTrialOpen runs the auth task, which refreshes
     * remainDays through verifyCallback.
     */
    void checkAndVerify() {
        HamiPassAgent.requestFourGPass(UI30DaysTrial.this, new FourGPassListener() {
            @Override
            public void onTrialOpen() {
                new SoftMobileAuthTask(UI30DaysTrial.this, verifyCallback, true).executeOnExecutor(Executors.newCachedThreadPool());
            }

            @Override
            public void onFailed() {
                showProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onGranted() {
                showPurchaseDone();
            }
        });
    }

    /**
     * Sets the title used when showStateFor does not override it. Premium status picks the n5 or
     * thirty-day set, and nav type 1000 (n5) or 0 (thirty-day) picks the official wording.
     */
    private void updateTitle() {
        if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
            if (NaviTypeHelper.getNaviType(this) == 1000) {
                titleView.setText(R.string.n5_trial_title_official);
            } else {
                titleView.setText(R.string.n5_trial_title);
            }
        } else if (NaviTypeHelper.getNaviType(this) == 0) {
            titleView.setText(R.string.thirty_days_trial_title_official);
        } else {
            titleView.setText(R.string.thirty_days_trial_title);
        }
    }

    // even states: trial still running, odd states: trial expired
    public void showStateFor(int state) {
        // These defaults are only partly overridden by the case labels. For example, state 3 keeps
        // the thirty-day title, the Google std expired text and the buy-now label, and only hides
        // the explanation.
        int titleRes = R.string.thirty_days_trial_title;
        boolean hideExplanation = false;
        int contentRes = R.string.thirty_days_trial_google_std_content_expired;
        int buttonRes = R.string.buy_now;

        switch (state) {
            case 0:
                contentRes = R.string.thirty_days_trial_content_expired;
                buttonRes = R.string.thirty_days_trial_register;
                titleRes = R.string.thirty_days_trial_title_official;
                break;
            case 1:
                contentRes = R.string.thirty_days_trial_content_expired;
                buttonRes = R.string.thirty_days_trial_register;
                titleRes = R.string.thirty_days_trial_title_official;
                hideExplanation = true;
                break;
            case 2:
                contentRes = R.string.thirty_days_trial_google_std_content;
                break;
            case 3:
            case 5:
                hideExplanation = true;
                break;
            case 4:
                contentRes = R.string.thirty_days_trial_samsung_std_content;
                break;
            case 6:
                contentRes = R.string.n5_trial_content;
                buttonRes = R.string.thirty_days_trial_register;
                titleRes = R.string.n5_trial_title_official;
                break;
            case 7:
                hideExplanation = true;
                contentRes = R.string.n5_trial_content_expired;
                buttonRes = R.string.thirty_days_trial_register;
                titleRes = R.string.n5_trial_title_official;
                break;
            case 10:
            case 12:
                contentRes = R.string.n5_trial_google_std_content;
                titleRes = R.string.n5_trial_title;
                break;
            case 11:
            case 13:
                hideExplanation = true;
                contentRes = R.string.n5_trial_google_std_content_expired;
                titleRes = R.string.n5_trial_title;
                break;
            // States 8 and 9 have no case and land here. They keep the default title but get the
            // expired content and the register label.
            default:
                contentRes = R.string.thirty_days_trial_content_expired;
                buttonRes = R.string.thirty_days_trial_register;
                break;
        }

        // Stored so onConfigurationChanged can reapply the same state after the layout is rebuilt.
        this.trialState = state;
        setExplanationVisible(hideExplanation);
        setTexts(titleRes, contentRes, buttonRes);
    }

    private void setTexts(int titleRes, int contentRes, int buttonRes) {
        titleView.setText(titleRes);
        contentView.setText(contentRes);
        registerButton.setText(buttonRes);
    }

    /**
     * INVISIBLE keeps the view's space, so the layout does not shift between states.
     */
    private void setExplanationVisible(boolean hideExplanation) {
        if (hideExplanation) {
            explanationView.setVisibility(View.INVISIBLE);
        } else {
            explanationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The layout is re-inflated, so views must be rebound and listeners reattached before
     * refreshUi. The remain dialog already exists and is not shown again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setContentView(R.layout.info_days_trial);
        BaseActivity.applyScreenSettings(this);
        bindViews();
        bindListeners();
        refreshUi();
        // refreshUi recomputes the state from nav type and remainDays; the stored trialState is
        // applied last and wins.
        showStateFor(this.trialState);
    }

    /**
     * Returns the activity itself, which restoreState later checks with instanceof to detect a
     * recreation of this screen.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return this;
    }
}
