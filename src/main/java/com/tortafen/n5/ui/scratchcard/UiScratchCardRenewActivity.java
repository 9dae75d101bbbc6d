/*
 * Renews registration using the serial number already stored in NaviSettings plus a new activation
 * code typed by the user, with the device code shown for reference. The menu item added in
 * onCreate calls submit. submit checks only LicenseChecker2.checkKey, without the map-version
 * expiry check the input screen makes. A passing pair shows the success dialog, and confirming it
 * grants the license, stores the credentials and starts the declare screen in a new task.
 */
package com.tortafen.n5.ui.scratchcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.n5.scratchcard.LicenseChecker2;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIDeclareActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.auther.LicenseHelper;

public class UiScratchCardRenewActivity extends BaseActivity {

    EditText activeCodeEdit; // 啟動密碼
    TextView deviceIdText; // 裝置識別碼

    // region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMenuItem(8388608);
        showDeviceId();
        showRenewTitle();
    }

    /**
     * The renew title is set only when the device counts as registered.
     */
    void showRenewTitle() {
        if (needsRenew()) {
            setTitle(R.string.scratch_card_renew_title);
        }
    }

    boolean needsRenew() {
        return !LicenseChecker2.isUnregistered(this);
    }

    /**
     * Relies on findViews having set deviceIdText; a NullPointerException is printed and the code
     * is not shown.
     */
    void showDeviceId() {
        try {
            String deviceId = LicenseChecker2.getDeviceCode(this);
            deviceIdText.setText(deviceId);
            deviceIdText.setTextIsSelectable(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_scratch_card_renew;
    }

    @Override
    public void findViews() {
        super.findViews();
        activeCodeEdit = (EditText) findViewById(R.id.editTextActiveCode);
        deviceIdText = (TextView) findViewById(R.id.textDeivceId);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == 8388608) {
            submit();
        }

        return true;
    }
    // endregion

    // region Scratch Card Functions
    public void activate(final String deviceId, final String activeCode) {
        // deviceId here holds the stored serial number from getSerialNumber, and it is saved back
        // as the serial half of the credentials.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LicenseHelper.grantLicense();
                NaviSettings.RegistrationCredentials.setScratchCardCredentials(UiScratchCardRenewActivity.this, deviceId, activeCode);

                Intent intent = UIDeclareActivity.getLaunchIntent(UiScratchCardRenewActivity.this);

                // setFlags replaces any flags on the intent, so unlike the input screen no history
                // or clear-top flag is used.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);

            }
        };

        DialogUtils.createScratchCardSuccessDialog(this,
                clickListener).show();
    }

    private void showErrorToast() {
        AppUtils.showToastResource(this, R.string.scratch_card_error);
    }

    /**
     * This screen has no serial field; the value comes from the credentials stored by an earlier
     * activation.
     */
    String getSerialNumber() {
        return NaviSettings.RegistrationCredentials.getScratchCardSeriesNumber(this);
    }

    String getActiveCode() {
        return activeCodeEdit.getEditableText().toString();
    }

    /**
     * A rejected pair shows the scratch_card_error toast and nothing is stored.
     */
    void submit() {
        final String deviceId = getSerialNumber();
        final String activeCode = getActiveCode();

        if (LicenseChecker2.checkKey(this, deviceId, activeCode)) {
            activate(deviceId, activeCode);
        } else {
            showErrorToast();
        }

    }
    // endregion
}
