/*
 * Runs the license transfer request. The button checks network and membership, builds a fresh
 * AsyncTask in licenseTask and hands it to LicenseTransferDialogs.showExecuteTaskDialog. In the
 * background the task picks a registration code by build version, Base64-encodes it and sends it
 * with registerSnMember. On the UI thread it dismisses the shared progressDialog, shows a dialog
 * or toast for the result, logs an analytics event and, on success, disables the button. onDestroy
 * dismisses the dialog and cancels the last task, and setupViews may start the button already
 * disabled.
 */
package com.tortafen.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.json.WebAgent;
import com.tortafen.model.RegisterNfcResultAlt;
import com.tortafen.request.SerialNumberRequest;
import com.tortafen.voice.VersionChecker;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.utility.AnalyticsHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.LicenseTransferDialogs;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.auther.AuthPolicy;
import com.tortafen.utility.auther.OfficialN5Checker;
import com.tortafen.utility.encrypt.CryptoUtil;

public class UiOfficeLicenseTransfer extends BaseActivity {
    ProgressDialog progressDialog;
    /**
     * Holds only the latest task; each request replaces it, so onDestroy can cancel only that one.
     */
    AsyncTask licenseTask;

    Button transferButton;
    TextView explainText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuResId(0);
        // The progress dialog must exist before any task runs, because onPreExecute shows it
        // without a null check; setupViews dereferences explainText, so findViews must already
        // have bound it.
        initProgressDialog();
        setupViews();
    }

    @Override
    public String getGaEventName() {
        return getString(R.string.ga_page_view_license_transfer);
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_official_license_transfer;
    }

    @Override
    public void findViews() {
        transferButton = (Button) findViewById(R.id.btn_request_license_transfer);
        explainText = (TextView) findViewById(R.id.explain_info1);

    }

    @Override
    public void setListeners() {
        // If the layout has no such button, no listener is set and a request can never start.
        if (transferButton == null) {
            return;
        }
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestTransfer();
            }
        });
    }

    private void requestTransfer() {
        if (!AppUtils.checkNetwork((Context) this)) {
            DeviceUtils.showToastRes(this, R.string.ui_download_connect_fail);
            return;
        }
        // Non-members go to login with the fixed argument 17 and no task is created. Members get a
        // new task on each click, so a second click never reuses one that already ran, which
        // AsyncTask would refuse to execute.
        if (MemberHelper.isMember(this)) {
            createTransferTask();
            LicenseTransferDialogs.showExecuteTaskDialog(this, licenseTask);
        } else {
            startActivity(UILoginMain.createLoginIntent(this, 17));
        }
    }

    private void markAlreadyTransferred() {
        // Applied after a successful transfer and at start when setupViews decides so, so the
        // request cannot be sent again from this screen.
        transferButton.setText(R.string.btn_already_transferred);
        transferButton.setEnabled(false);
        transferButton.setBackgroundResource(R.drawable.button_disable);
    }

    @Override
    protected void onLoadState(Bundle state) {

    }

    void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("");
        progressDialog.setMessage(getString(R.string.ui_dialog_body_msg_wait));
        progressDialog.setIndeterminate(false);
    }

    void createTransferTask() {
        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
        // thread, so only loadTransferResult touches the network.
        licenseTask = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return loadTransferResult(objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                showTransferResult((RegisterNfcResultAlt) o);
            }

            protected RegisterNfcResultAlt loadTransferResult(Object... params) {
                // Old 3D builds send the stored official active code; every other build sends the
                // stored auth number passed through toFormattedSerial.
                String officialRegisterCode = VersionChecker.isOldNaviking3d(UiOfficeLicenseTransfer.this)
                        ? NaviSettings.OfficialRegister.getOfficialActiveCode(UiOfficeLicenseTransfer.this)
                        : OfficialN5Checker.SerialFormatter.toFormattedSerial(
                                NaviSettings.RegistrationCredentials.getStrAuthNumber(UiOfficeLicenseTransfer.this));
                String sn = CryptoUtil.base64Encode(officialRegisterCode);
                SerialNumberRequest request = new SerialNumberRequest(sn);
                return WebAgent.ServiceApi.registerSnMember(UiOfficeLicenseTransfer.this, request);
            }

            protected void showTransferResult(RegisterNfcResultAlt result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null result or a status other than 1 gives the generic failure toast and an
                // event without a value. With status 1, result code 6 or 12 shows the transfer
                // dialog and disables the button, 7 gets its own toast, and any other code gets
                // the generic toast. These three branches log the result code as the event value;
                // for example, code 12 logs the success label with value 12.
                if (result != null && result.getStatus() == 1) {
                    if (result.getResultCode() == 6 || result.getResultCode() == 12) { //成功轉移
                        LicenseTransferDialogs.showTransferDialog(UiOfficeLicenseTransfer.this);
                        markAlreadyTransferred();
                        AnalyticsHelper.logEventWithValue(UiOfficeLicenseTransfer.this,
                                getString(R.string.ga_event_category_official_license_transfer),
                                getString(R.string.ga_action_click_immediate_transfer),
                                getString(R.string.ga_label_official_license_transfer_success),
                                Long.valueOf(result.getResultCode()));
                    } else if (result.getResultCode() == 7) { //已用過
                        DeviceUtils.showToastRes(UiOfficeLicenseTransfer.this, R.string.license_transfer_fail_because_had_used_msg);
                        AnalyticsHelper.logEventWithValue(UiOfficeLicenseTransfer.this,
                                getString(R.string.ga_event_category_official_license_transfer),
                                getString(R.string.ga_action_click_immediate_transfer),
                                getString(R.string.ga_label_official_license_transfer_fail),
                                Long.valueOf(result.getResultCode()));
                    } else {
                        DeviceUtils.showToastRes(UiOfficeLicenseTransfer.this, R.string.license_transfer_fail_msg);
                        AnalyticsHelper.logEventWithValue(UiOfficeLicenseTransfer.this,
                                getString(R.string.ga_event_category_official_license_transfer),
                                getString(R.string.ga_action_click_immediate_transfer),
                                getString(R.string.ga_label_official_license_transfer_fail),
                                Long.valueOf(result.getResultCode()));
                    }
                } else {
                    DeviceUtils.showToastRes(UiOfficeLicenseTransfer.this, R.string.license_transfer_fail_msg);
                    AnalyticsHelper.logAnalyticsEvent(UiOfficeLicenseTransfer.this,
                            getString(R.string.ga_event_category_official_license_transfer),
                            getString(R.string.ga_action_click_immediate_transfer),
                            getString(R.string.ga_label_official_license_transfer_fail));
                }
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Dismissing first keeps the dialog window from outliving the activity. cancel(true)
        // interrupts a running request, and a cancelled AsyncTask skips onPostExecute, so no
        // result is applied to the destroyed screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (licenseTask != null) {
            licenseTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, though only the up arrow finishes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    void setupViews() {
        // When isLicenseTransferAvailable returns true, the button starts in its
        // already-transferred, disabled state.
        if (LicenseTransferDialogs.isLicenseTransferAvailable(this)) {
            markAlreadyTransferred();
        }
        // The version label is chosen by AuthPolicy.isEnabled and fills both placeholders of the
        // explanation string.
        String currentVersion = getString(AuthPolicy.isEnabled() ?
                R.string.current_version_3d : R.string.current_version_n5);
        explainText.setText(getString(R.string.official_user_transfer_plan_info_1, currentVersion, currentVersion));
    }
}
