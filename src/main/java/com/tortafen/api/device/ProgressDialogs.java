package com.tortafen.api.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tortafen.api.data.SamsungChecker;
import com.tortafen.naviking.std.R;

/**
 * Plain alert dialogs: a message with a title and an OK button, the "no network" notice, and the
 * notice that the Samsung store is needed (SamsungChecker's).
 */
public class ProgressDialogs {

    public static AlertDialog.Builder createAlertDialogBuilder(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    public static AlertDialog.Builder createOkDialogBuilder(Context context, String title, String message,
                                                 DialogInterface.OnClickListener onOk) {
        return createAlertDialogBuilder(context, title, message).setPositiveButton(R.string.dilog_btn_confirm, onOk);
    }

    public static AlertDialog createAlertDialog(Context context, String title, String message,
                                                DialogInterface.OnClickListener onOk) {
        return createOkDialogBuilder(context, title, message, onOk).create();
    }

    /** The notice shown when a task finds no network. */
    public static AlertDialog.Builder create(Activity activity) {
        return createOkDialogBuilder(activity, activity.getString(R.string.no_network_title),
                activity.getString(R.string.no_network_content), null);
    }

    /** The notice shown when the Samsung edition runs without the Samsung store. */
    public static AlertDialog buildAlertDialog(Activity activity) {
        return SamsungChecker.createSamsungAlert(activity);
    }
}
