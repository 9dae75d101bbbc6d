/*
 * Shows the device identifier and accepts a voice activation code, which it passes to
 * VoiceRestoreHelper.verifyVoiceLicense once the code has the required length and passes
 * HashKey.CheckVRActiveCode. A failed check shows a toast and stops there. showImei runs after
 * super.onCreate and uses imeiView, which bindViews sets.
 */
package com.tortafen.n5.ui.vr;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.jni.HashKey;
import com.tortafen.n5.vr.VoiceRestoreHelper;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;

public class UiVoiceRegister extends BaseActivity {

    TextView imeiView;

    Button registerButton;

    EditText inputField;

    /**
     * The code must have exactly this many characters.
     */
    private final int codeLength = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showImei();
    }

    @Override
    public void bindViews() {
        super.bindViews();

        registerButton = (Button) findViewById(R.id.register_vr);
        imeiView = (TextView) findViewById(R.id.tv_imei);
        inputField = (EditText) findViewById(R.id.editText);
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void readIntentExtras(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_register;
    }

    public void onBtnRegister(View v) {
        // The input is upper-cased before validation, so lowercase entry is accepted if it is
        // otherwise valid.
        String voiceCode = inputField.getText().toString().toUpperCase();
        if (inputField != null && isValidCode(voiceCode)) {
            VoiceRestoreHelper.verifyVoiceLicense((Context) this, voiceCode);
        }
    }

    /**
     * Length is checked before the hash. Example: 9 characters show the length toast without a
     * hash check, and 10 characters that fail the hash show the input toast.
     */
    private boolean isValidCode(String str) {
        boolean success = false;

        // Validate input length
        if (str != null && str.length() == codeLength) {
            // Validate input correction
            if (HashKey.CheckVRActiveCode(str)) {
                success = true;
            } else {
                Toast.makeText(this, R.string.please_check_input,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.please_check_input_length,
                    Toast.LENGTH_LONG).show();
        }

        return success;
    }

    private void showImei() {
        imeiView.setText(DeviceUtils.getDeviceId3(this));
    }

}
