/*
 * Lets the user register with a serial number and activation code while the device code is shown
 * for reference. The menu item added in onCreate calls submit. submit accepts the pair only when
 * LicenseChecker2.checkKey passes, map data is present and the code is still valid for that map
 * version. Acceptance shows a success dialog. The license is granted, the credentials stored and
 * the declare screen launched only when that dialog is confirmed.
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
import com.tortafen.utility.MapState;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.auther.LicenseHelper;

public class UiScratchCardInputActivity extends BaseActivity {

    EditText serialNumberEdit; // 序號
    EditText activeCodeEdit; // 啟動密碼
    TextView deviceIdText; // 裝置識別碼

    // region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same id is matched in onOptionsItemSelected to call submit.
        addMenuItem(8388608);
        showDeviceId();
    }

    /**
     * deviceIdText comes from findViews; a NullPointerException here is printed and the screen
     * carries on without the code. Making the text selectable lets the user copy it.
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
        return R.layout.ui_scratch_card_input;
    }

    @Override
    public void findViews() {
        super.findViews();
        serialNumberEdit = (EditText) findViewById(R.id.editTextSerialNumber);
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

        // Every item is reported as handled, whatever the base class did.
        return true;
    }
    // endregion

    // region Scratch Card functions
    public void activate(final String serialNumber, final String activeCode) {
        // Nothing is stored until the dialog button is pressed. The listener then grants the
        // license before saving the credentials and starting the declare screen.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LicenseHelper.grantLicense();
                NaviSettings.RegistrationCredentials.setScratchCardCredentials(UiScratchCardInputActivity.this, serialNumber, activeCode);

                Intent intent = UIDeclareActivity.getLaunchIntent(UiScratchCardInputActivity.this);


                // setFlags replaces the intent's flags. When the screen has not been seen,
                // NO_HISTORY keeps the declare screen out of the back stack and CLEAR_TOP clears
                // activities above an existing instance of it.
                if (NaviSettings.isDeclareScreenShown(UiScratchCardInputActivity.this)) {
                    // 已看過
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    // 沒看過
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                startActivity(intent);

            }
        };

        DialogUtils.createScratchCardSuccessDialog(this,
                clickListener).show();
    }

    private void showToast(String msg) {
        AppUtils.showToast(this, msg);
    }

    /**
     * The raw field text, untrimmed, is what checkKey receives.
     */
    String getSerialNumber() {
        return serialNumberEdit.getEditableText().toString();
    }

    String getActiveCode() {
        return activeCodeEdit.getEditableText().toString();
    }

    void submit() {
        final String serialNumber = getSerialNumber();
        final String activeCode = getActiveCode();

        if (LicenseChecker2.checkKey(this, serialNumber, activeCode)) {
            String mapVersion = MapState.readMapVersion(this);

            // Without a map version the expiry check cannot run, so the user is asked to download
            // map data first. An expired code gets the same error toast as a bad key.
            if (mapVersion == null) {
                showToast(getString(R.string.no_map_data_please_download_and_try_again));
            } else {
                if (LicenseChecker2.isBeforeExpiry(this, mapVersion, activeCode)) {
                    activate(serialNumber, activeCode);
                } else {
                    showToast(getString(R.string.scratch_card_error));
                }

            }

        } else {
            showToast(getString(R.string.scratch_card_error));
        }

    }
    // endregion
}
