/*
 * Login screen where the user signs in either with phone number and password or with Facebook.
 * Both paths end in startConfirmVerifyCode, which calls the pass API on a background executor. On
 * status 1 it stores the returned pass, and fetchMemberData then reads that pass back to load and
 * save the member data. After that it hands syncCallback to MemberHelper.downloadUserOptions,
 * whose start and finish callbacks both navigate onward through navigateAfterLogin. loginSource
 * sets the title, whether the register row shows and how back behaves, and it is persisted by
 * saveComeFromWhere. createTargetIntent turns such a source code into the screen to open and the
 * intent flags to use.
 */
package com.tortafen.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.json.WebAgent;
import com.tortafen.model.ErrorResult;
import com.tortafen.model.MemberInfo;
import com.tortafen.model.UserDataResult;
import com.tortafen.request.AccountRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIDBDownloadActivity;
import com.tortafen.ui.UIGoogleStdTrial;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.info.UIInfoFav;
import com.tortafen.ui.info.UIInfoFavManager;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.ui.settings.UiOfficeLicenseTransfer;
import com.tortafen.ui.trip.UITripPreview;
import com.tortafen.ui.trip.UiTripMain;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.FacebookLogin;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.ProgressCallback;
import com.tortafen.utility.ResultCallback;

import java.util.concurrent.Executors;

public class UILoginMain extends LoginBaseActivity
{
    /**
     * Built by initSyncCallback during onCreate, before any login can start, and later passed to
     * downloadUserOptions so download progress and completion come back here.
     */
    ProgressCallback syncCallback;
    /**
     * Only dismissed in this class, after an activity result and when a login response arrives,
     * and only when it is set and showing.
     */
    ProgressDialog progressDialog;
    private int backupOrUploadAction;

    /**
     * Opens the trial screen without a transition animation and finishes this screen, so back from
     * the trial does not return to login.
     */
    private void openTrialAndFinish()
    {
        Intent intent = new Intent(this, UIGoogleStdTrial.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    private void openHomeAndFinish()
    {
        Intent intent = new Intent(this, UIHome.class);
        startActivity(intent);
        finish();
    }

    private void closeScreen()
    {
        finish();
    }

    /**
     * Shared by the back key and the home button. Source 6 just closes and source 16 goes to the
     * trial screen. A screen opened from UIInfoRegisterMemberRemind opens home before closing, and
     * anything else just closes. The source checks run before the caller check, so a remind caller
     * with source 6 or 16 never reaches home.
     */
    private void handleBack()
    {
        if (loginSource == 6)
        {
            finish();
        } else if (loginSource == 16)
        {
            openTrialAndFinish();
        } else if (needRegisterRemind())
        {
            openHomeAndFinish();
        } else
        {
            closeScreen();
        }
    }

    /**
     * True when the base class's isCalledFrom reports UIInfoRegisterMemberRemind as the caller.
     */
    private boolean needRegisterRemind()
    {
        return isCalledFrom(UIInfoRegisterMemberRemind.class);
    }

    protected EditText phoneNumberInput;
    protected EditText passwordInput;
    protected TextView forgetPasswordLink;
    /**
     * Created afresh in onPreExecute of each login attempt. It is dismissed when the login
     * response arrives and again after member data loads, and the second call does nothing once it
     * is no longer showing.
     */
    ProgressDialog loginProgressDialog = null;
    private LinearLayout registerNewAccountLayout;
    /**
     * Defaults to 1 and is replaced by the saved "loginFromWhere" value in restoreState. Its codes
     * match the switch in createTargetIntent, and here 6 and 16 get special handling.
     */
    private int loginSource = 1;

    /**
     * initSyncCallback must run before any login can reach downloadUserOptions. The title and
     * register row read loginSource, so they reflect whatever value it holds at this point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initSyncCallback();
        initLoginManager();
        fillSavedPhone();
        updateTitle();
        updateRegisterVisibility();
        saveComeFromWhere();
    }

    @Override
    public String getGaEventName()
    {
        return getString(R.string.ga_event_member_page);
    }

    @Override
    public void bindViews()
    {
        super.bindViews();
        phoneNumberInput = (EditText) findViewById(R.id.et_phone_number);
        passwordInput = (EditText) findViewById(R.id.edit_pw);
        forgetPasswordLink = (TextView) findViewById(R.id.tv_forget_pw);
        registerNewAccountLayout = (LinearLayout) findViewById(R.id.layout_register_new_account);
    }

    /**
     * Source 16 hides the register row with INVISIBLE, so it keeps its space in the layout instead
     * of collapsing.
     */
    void updateRegisterVisibility()
    {
        if (loginSource == 16)
        {
            registerNewAccountLayout.setVisibility(View.INVISIBLE);
        } else
        {
            registerNewAccountLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefills the phone field with the number that Btn_OnPhoneClick last saved, when that value
     * is a valid string.
     */
    void fillSavedPhone()
    {
        String savedAccount = NaviSettings.UserProfile.getUserPhone(this);
        if (AppUtils.isValidString(savedAccount))
        {
            phoneNumberInput.setText(savedAccount);
        }
    }

    /**
     * On a first launch the bundle is null and both fields keep their defaults. Missing keys fall
     * back to -1 and 1.
     */
    @Override
    public void restoreState(Bundle savedInstanceState)
    {
        boolean hasSavedValues = savedInstanceState != null;
        if (hasSavedValues)
        {
            backupOrUploadAction = savedInstanceState.getInt("backupOrUploadAfterLogin", -1);
            loginSource = savedInstanceState.getInt("loginFromWhere", 1);
        }
    }

    /**
     * The MemberInfo argument is not read. The Facebook path goes through startConfirmVerifyCode
     * with type 1, which reads the id from the helper's saved profile, and it first checks the
     * network.
     */
    private void initLoginManager()
    {
        facebookHelper = new FacebookLogin(this, new ResultCallback()
        {
            @Override
            public void onResult(MemberInfo memberInfo)
            {
                if (DeviceUtils.isNetworkConnected(UILoginMain.this))
                {
                    startConfirmVerifyCode(1);
                } else
                {
                    DialogUtils.createNoNetworkDialog(UILoginMain.this).show();
                }
            }
        });
    }

    @Override
    public void setListeners()
    {
        forgetPasswordLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openForgetPassword();
            }
        });
    }

    /**
     * With CLEAR_TOP, an existing forget-password screen in the task is brought forward with the
     * activities above it closed, instead of stacking a second copy.
     */
    private void openForgetPassword()
    {
        Intent intent = new Intent(UILoginMain.this, UILoginForgetPassword.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Public View-taking handler with the same effect as the link listener set in setListeners.
     */
    public void Btn_OnForgetPWClick(View v)
    {
        openForgetPassword();
    }

    /**
     * Checks the phone first and the password second, and stops at the first failure with its
     * toast, so only one message shows at a time. A null view counts as invalid input.
     */
    public boolean validateInput()
    {
        if (phoneNumberInput == null
                || !InputValidator.isMobileNumber(phoneNumberInput.getText().toString()))
        {
            Toast.makeText
                    (this, getString(R.string.ui_error_msg_please_check_phone_number), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (passwordInput == null
                || !InputValidator.isValidPassword(passwordInput.getText().toString()))
        {
            Toast.makeText
                    (this, getString(R.string.warning_password_format), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Facebook login starts only when ensureNetwork passes. In debug mode getFacebookHashKey is
     * also called, whether or not the network check passed.
     */
    public void Btn_OnFBClick(View v)
    {
        if (AppUtils.ensureNetwork(this))
        {
            facebookHelper.login();
        }

        if (DebugLog.isDebugEnabled())
        {
            AppUtils.getFacebookHashKey(this);
        }
    }

    /**
     * The phone number is saved before the network check, so it is prefilled next time even when
     * this attempt fails for lack of network.
     */
    public void Btn_OnPhoneClick(View view)
    {
        if (validateInput())
        {
            String phone = phoneNumberInput.getText().toString();
            NaviSettings.UserProfile.setUserPhone(this, phone);
            if (DeviceUtils.isNetworkConnected(this))
            {
                startConfirmVerifyCode(2);
            } else
            {
                DialogUtils.createNoNetworkDialog(UILoginMain.this).show();
            }
        }
    }

    public void Btn_OnRegisterMemberClick(View view)
    {
        Intent intent = new Intent(this, UILoginSelectRegisterType.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Stores loginSource through NaviSettings.RegisterState.
     */
    private void saveComeFromWhere()
    {
        NaviSettings.RegisterState.setRegisterComeFromWhere(this, loginSource);
    }

    /**
     * Puts the source code under "loginFromWhere", the same key that restoreState reads.
     */
    public static Intent createLoginIntent(Activity activity, int from)
    {
        Intent intent = new Intent(activity, UILoginMain.class);
        intent.putExtra("loginFromWhere", from);
        return intent;
    }

    /**
     * Forwards every result to the Facebook callbackManager so the SDK can complete its flow and
     * reach the ResultCallback set in initLoginManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        facebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }


    void dismissLoginDialog()
    {
        if (loginProgressDialog != null && loginProgressDialog.isShowing())
        {
            loginProgressDialog.dismiss();
        }
    }

    void dismissProgressDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    // verifyType 2 logs in with phone number and password, any other value with Facebook
    public void startConfirmVerifyCode(final int verifyType)
    {
        // Each call runs on a new cached thread pool. onPreExecute and onPostExecute run on the UI
        // thread and doInBackground runs the network request, so two quick taps start two
        // independent requests.
        new AsyncTask()
        {
            @Override
            protected void onPreExecute()
            {
                // The task itself is handed to the dialog helper along with the title and message
                // resources.
                loginProgressDialog =
                        AppUtils.createCancellableProgressDialog(UILoginMain.this,
                                R.string.ui_dialog_title_start_login,
                                R.string.ui_dialog_body_msg_wait, this);
                loginProgressDialog.show();
            }

            @Override
            protected Object doInBackground(Object[] params)
            {
                return requestLogin((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result)
            {
                ErrorResult errorResult = (ErrorResult) result;
                handleLoginResult(errorResult);
            }

            // Type 2 sends the phone field and the password field's text to
            // getPassByAccountAndDid. Any other type sends the id text of the saved Facebook
            // profile to getPassByMemberAccount.
            protected ErrorResult requestLogin(Void[] params)
            {
                if (verifyType == 2)
                {
                    String phoneNumber = phoneNumberInput.getText().toString();
                    String did = passwordInput.getText().toString();
                    return WebAgent.PassApi.getPassByAccountAndDid(UILoginMain.this, phoneNumber, did);
                } else
                {
                    String facebookId = facebookHelper.getSavedProfile().getIdText();
                    return WebAgent.PassApi.getPassByMemberAccount(UILoginMain.this, facebookId);
                }
            }

            // Both dialogs are dismissed before any branch, so every outcome, including a null
            // result, clears the spinner.
            protected void handleLoginResult(ErrorResult errorResult)
            {
                dismissLoginDialog();
                dismissProgressDialog();

                // A null result is treated like an unknown status and shows the network-failure
                // toast.
                if (errorResult != null)
                {
                    int statusCode = errorResult.getStatusCode();
                    boolean usePhoneToLogin = (verifyType == 2);
                    switch (statusCode)
                    {
                        // Status -4: on the Facebook path the error code carries a value that the
                        // dialog stores as the pass if the user goes on to register, and an empty
                        // string is used when that code is null. The phone path shows the server's
                        // message instead.
                        case -4:
                            String errorMsg = errorResult.getErrorMessage();
                            if (!usePhoneToLogin)
                            {
                                String facebookId = "";
                                if (errorResult != null
                                        && errorResult.getErrorCode() != null)
                                {
                                    facebookId = errorResult.getErrorCode();
                                }
                                showFacebookNotMemberDialog(facebookId);
                            } else
                            {
                                AppUtils.showToast(UILoginMain.this, errorMsg);
                            }
                            break;
                        // Status 1: the phone path also stores the account and password via
                        // setLocalkingMemberBasic. The error code field holds the pass, and it
                        // must be stored before fetchMemberData, which reads it back from
                        // settings.
                        case 1:
                            String loginMode = "";
                            if (usePhoneToLogin)
                            {
                                String account = phoneNumberInput.getText().toString();
                                String pass = passwordInput.getText().toString();
                                NaviSettings.UserProfile.setLocalkingMemberBasic(UILoginMain.this, account, pass);
                                loginMode = getString(R.string.phone_logined);
                            } else
                            {
                                loginMode = getString(R.string.facebook_logined);
                            }
                            String gainPass = errorResult.getErrorCode();
                            NaviSettings.UserProfile.setGetPass(UILoginMain.this, gainPass);
                            fetchMemberData();
                            AppUtils.showToast(UILoginMain.this, loginMode);
                            break;
                        // Any other status, for example 0 or -1, shows the generic network-failure
                        // toast.
                        default:
                            AppUtils.showToastResource(UILoginMain.this, R.string.all_connect_network_fail);
                    }

                } else
                {
                    AppUtils.showToastResource(UILoginMain.this, R.string.all_connect_network_fail);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Confirm stores the given
     * value as the pass, records the current time as last updated and opens UIRegisterFbProfile.
     * Cancel clears member data, and neither button finishes this screen.
     */
    private void showFacebookNotMemberDialog(final String gainPass)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(R.string.warning_facebook_not_member);
        builder.setPositiveButton(getResources().getString(R.string.dilog_btn_confirm),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        NaviSettings.UserProfile.setGetPass(UILoginMain.this, gainPass);
                        NaviSettings.UserProfile.setUserInfoLastUpdated(UILoginMain.this, AppUtils.currentTimeString());
                        startActivity(new Intent(UILoginMain.this, UIRegisterFbProfile.class));
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.dilog_btn_cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        MemberHelper.clearMemberData(UILoginMain.this);
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Second background step after a successful login. It builds an AccountRequest from the stored
     * pass with code 9 and no extra arguments, and then saves the result.
     */
    public void fetchMemberData()
    {
        new AsyncTask()
        {
            @Override
            protected void onPreExecute()
            {

            }

            @Override
            protected Object doInBackground(Object[] params)
            {
                return loadMemberData((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result)
            {
                UserDataResult dataResult = (UserDataResult) result;
                handleMemberData(dataResult);
            }

            protected UserDataResult loadMemberData(Void[] params)
            {
                String[] args = new String[0];
                AccountRequest accountRequest =
                        new AccountRequest(NaviSettings.UserProfile.getGetPass(UILoginMain.this),
                                9, args);
                return WebAgent.AccountApi.getLkUserData(UILoginMain.this, accountRequest);
            }

            // Only status 1 continues, saving the data and starting the options download. Any
            // other status stops here, with a toast only in debug mode, which leaves the user on
            // the login screen.
            protected void handleMemberData(UserDataResult dataResult)
            {
                int statusCode = dataResult.getResultCode();
                dismissLoginDialog();
                switch (statusCode)
                {
                    case 1:
                        MemberHelper.saveMemberData(UILoginMain.this, dataResult);
                        downloadOptions();
                        break;
                    default:
                        if (DebugLog.isDebugEnabled())
                        {
                            AppUtils.showToastResource(UILoginMain.this, R.string.cannot_get_member_data);
                        }
                        break;
                }
            }

            void downloadOptions()
            {
                // Passes loginSource so the follow-up navigation can pick the screen this login
                // was opened from.
                MemberHelper.downloadUserOptions(UILoginMain.this, loginSource, syncCallback);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    /**
     * onStart and onFinish both call navigateAfterLogin with loginSource. onProgress forwards
     * progress and max, together with this same callback, to FavoriteHelper.reportFavProgress.
     */
    void initSyncCallback()
    {
        syncCallback = new ProgressCallback()
        {

            @Override
            public void onProgress(long progress, int max)
            {
                FavoriteHelper.reportFavProgress(UILoginMain.this, progress, max, syncCallback);
            }

            @Override
            public void onStart()
            {
                MemberHelper.navigateAfterLogin(UILoginMain.this, loginSource);
            }

            @Override
            public void onFinish()
            {
                MemberHelper.navigateAfterLogin(UILoginMain.this, loginSource);
            }
        };
    }

    /**
     * The back key is consumed after handleBack runs. Every other key returns false, so it is not
     * marked as handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        final boolean isBackPressed = keyCode == KeyEvent.KEYCODE_BACK;
        if (isBackPressed)
        {
            handleBack();
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * The home (up) button goes through the same back logic. The method returns true for every
     * item whatever its id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        int menuItemId = item.getItemId();
        if (menuItemId == android.R.id.home)
        {
            handleBack();
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.login_main;
    }

    /**
     * Source 16 uses the member-login title, and every other source uses the plain login title.
     */
    void updateTitle()
    {
        if (loginSource == 16)
        {
            setTitle(R.string.ui_name_login_member);
        } else
        {
            setTitle(R.string.ui_name_login);
        }
    }

    /**
     * Clears member data and then opens the trial screen with CLEAR_TOP.
     */
    DialogInterface.OnClickListener trialConfirmListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            MemberHelper.clearMemberData(UILoginMain.this);
            Intent intent = new Intent(UILoginMain.this, UIGoogleStdTrial.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    /**
     * Starts with UISettingsTotalActivity, so an unknown code keeps that class and shows a toast
     * only in debug mode. For example, 12 maps to UIHome and gets CLEAR_TOP, CLEAR_TASK and
     * SINGLE_TOP, while 4 maps to UIInfoFavManager and gets only CLEAR_TOP and SINGLE_TOP.
     */
    public static Intent createTargetIntent(Context context, int loginFromWhere)
    {
        Class targetClass = UISettingsTotalActivity.class;
        switch (loginFromWhere)
        {
            case 1:
            case 13:
                targetClass = UISettingsTotalActivity.class;
                break;
            case 2:
            case 10:
            case 11:
            case 12:
                targetClass = UIHome.class;
                break;
            case 3:
                targetClass = UiTripMain.class;
                break;
            case 4:
                targetClass = UIInfoFavManager.class;
                break;
            case 5:
                targetClass = UIInfoPOIInfo.class;
                break;
            case 6:
                targetClass = MapViewActivity.class;
                break;
            case 7:
                targetClass =
                        UIInfoFav.class;
                break;
            case 8:
                targetClass =
                        UIInfoFav.class;
                break;
            case 9:
                targetClass =
                        UISettingsTotalActivity.class;
                break;
            case 14:
                targetClass = UITripPreview.class;
                break;
            case 15:
                targetClass = UIDBDownloadActivity.class;
                break;
            case 16:
                targetClass = UIGoogleStdTrial.class;
                break;
            case 17:
                targetClass = UiOfficeLicenseTransfer.class;
                break;
            default:
                if (DebugLog.isDebugEnabled())
                {
                    Toast.makeText(context, "undefine case, comeFromWhere:" + loginFromWhere, Toast.LENGTH_SHORT).show();
                }
        }

        Intent intent = new Intent(context, targetClass);
        if (targetClass == UIHome.class || targetClass == UiTripMain.class)
        {
            // Only code 2 swaps the class for whatever UIHome.getHomeActivityClass returns. Codes
            // 10 to 12 and 3 keep the class chosen above.
            if (loginFromWhere == 2)
            {
                intent.setClass(context, UIHome.getHomeActivityClass(context));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (targetClass == UITripPreview.class)
        {
            String previewsPlanId = NaviSettings.TripPlanState.getTripPreviewsPlanId(context);
            // With no stored preview plan id, the intent is replaced by a plain UiTripMain one
            // without extras. Otherwise it carries the plan id and preview status 1. The flags
            // below apply to whichever intent results.
            if (previewsPlanId.isEmpty())
            {
                intent = new Intent(context, UiTripMain.class);
            } else
            {
                intent.putExtra("trip_plan_id", previewsPlanId);
                intent.putExtra("trip_preview_status", 1);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (targetClass == UIGoogleStdTrial.class)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else
        {
            // Every remaining target gets only CLEAR_TOP and SINGLE_TOP, without CLEAR_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        return intent;
    }

}
