package com.tortafen.api.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.NaviSettings;

/**
 * Whether this device holds the registration that the time-limited edition is set up with (the
 * server and expiry times that the registration service returned).
 */
public class ApiConfig {

    public static boolean isConfigured(Context context) {
        return NaviSettings.RegisterState.getRegisterServerTime(context).length() > 0
                && NaviSettings.RegisterState.getRegisterExpiredTime(context).length() > 0;
    }

    /** Tells the user that the device is not registered yet. */
    public static AlertDialog createConfigDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.dlg_title_register)
                .setMessage(R.string.cannot_register)
                .setPositiveButton(R.string.dilog_btn_confirm, null)
                .create();
    }
}
