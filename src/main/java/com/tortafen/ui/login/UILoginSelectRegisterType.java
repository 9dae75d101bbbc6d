/*
 * Screen where a new user chooses to register by phone number or by Facebook. The phone button
 * opens UILoginAskVerifyCodeV2. The Facebook button starts the FacebookLogin helper created in
 * onCreate. Its callback runs loginWithFacebook only when the network is up. loginWithFacebook
 * asks the server for a pass using the id from the helper's saved profile. The status code then
 * selects one of two dialogs: already a member (go to login) or not a member (store the pass and
 * continue to UIRegisterFbProfile). Cancelling either dialog clears the stored member data.
 */
package com.tortafen.ui.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.tortafen.json.WebAgent;
import com.tortafen.model.ErrorResult;
import com.tortafen.model.MemberInfo;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.FacebookLogin;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.ResultCallback;

public class UILoginSelectRegisterType extends LoginBaseActivity {

    /**
     * Set from the Facebook callback; the pass lookup reads the helper's saved profile, not this
     * field.
     */
    private MemberInfo memberProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is built here so it exists before the Facebook button or onActivityResult
        // dereference it.
        setupFacebookLogin();
    }

    @Override
    public void bindViews() {
        super.bindViews();
    }

    private void setupFacebookLogin() {
        facebookHelper = new FacebookLogin(this, new ResultCallback() {
            @Override
            public void onResult(MemberInfo profile) {
                // Without a network the returned profile is dropped and no lookup starts.
                if (AppUtils.ensureNetwork(UILoginSelectRegisterType.this)) {
                    memberProfile = profile;
                    loginWithFacebook(UILoginSelectRegisterType.this);
                }
            }
        });
    }

    /**
     * Runs the pass lookup in the background behind a cancellable dialog, then chooses which
     * membership dialog to show from the status code.
     */
    public void loginWithFacebook(final Context context) {
        new AsyncTask<Void, Integer, ErrorResult>() {

            Dialog dialog = null;

            @Override
            protected ErrorResult doInBackground(Void... params) {
                return fetchPass(params);
            }

            @Override
            protected void onPostExecute(ErrorResult result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                dialog = AppUtils.createCancellableProgressDialog(context,
                        R.string.ui_dialog_title_start_login,
                        R.string.ui_dialog_body_msg_wait, this);
                dialog.show();
            }

            protected ErrorResult fetchPass(Void... params) {
                // Uses the id text of the profile the helper has saved.
                return WebAgent.PassApi.getPassByMemberAccount(context, facebookHelper.getSavedProfile().getIdText());
            }

            protected void handleResult(ErrorResult result) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A null result is reported as a network failure and no dialog follows.
                if (result == null) {
                    AppUtils.showToastResource(UILoginSelectRegisterType.this, R.string.all_connect_network_fail);
                    return;
                }
                int resultCode = result.getStatusCode();
                String confirm = "";
                // Any status other than 1 means not a member; the error code is carried forward as
                // the pass, or an empty string when absent. A status of 1 means the account
                // already exists.
                if (resultCode != 1) {
                    if (result == null || result.getErrorCode() == null) {
                        confirm = "";
                    } else {
                        confirm = result.getErrorCode();
                    }
                    showNotMemberDialog(confirm);
                } else {
                    showAlreadyMemberDialog();
                }
            }
        }.execute();
    }


    /**
     * The confirm button opens the main login screen and finishes this one. The cancel button
     * clears member data and leaves the user here.
     */
    private void showAlreadyMemberDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("");
        adb.setMessage(getResources().getString(R.string.warning_facebook_already_member));
        adb.setPositiveButton(getResources().getString(R.string.dilog_btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(UILoginSelectRegisterType.this, UILoginMain.class));
                finish();
            }
        });
        adb.setNegativeButton(getResources().getString(R.string.dilog_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MemberHelper.clearMemberData(UILoginSelectRegisterType.this);
            }
        });
        adb.show();

    }

    /**
     * The confirm button saves the pass in the user profile settings before opening the profile
     * form, and this screen stays on the back stack. The cancel button clears member data.
     */
    private void showNotMemberDialog(final String pass) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("");
        adb.setMessage(getResources().getString(R.string.warning_facebook_not_member));
        adb.setPositiveButton(getResources().getString(R.string.dilog_btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NaviSettings.UserProfile.setGetPass(UILoginSelectRegisterType.this, pass);
                startActivity(new Intent(UILoginSelectRegisterType.this, UIRegisterFbProfile.class));
            }
        });
        adb.setNegativeButton(getResources().getString(R.string.dilog_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MemberHelper.clearMemberData(UILoginSelectRegisterType.this);
            }
        });
        adb.show();
    }


    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void setListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_select_register_type;
    }

    /*---------------------------------------- Button Listeners --------------------------------------*/
    public void Btn_OnUsePhoneNumberRegister(View view) {
        // CLEAR_TOP reuses an existing instance of that screen in the task instead of stacking a
        // new one.
        Intent intent = new Intent(this, UILoginAskVerifyCodeV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void Btn_OnUseFacebookRegister(View view) {
        if (AppUtils.ensureNetwork(this)) {
            // The login outcome arrives later through the ResultCallback set in
            // setupFacebookLogin.
            facebookHelper.login();
        }
    }
/*-------------------------------------- End Button Listeners ---------------------------------------*/

    /*-------------------------------------------- Activity's life cycle --------------------------------------------*/
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Every activity result is also handed to the helper's callbackManager, whatever its
        // request code.
        facebookHelper.callbackManager.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
