package com.tortafen.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tortafen.api.data.SamsungChecker;

/**
 * The companion-app and Samsung dialogs under the names the older files use.
 */
public class DialogAgent {

    public static void showDialogNotInstall(Activity activity, DialogInterface.OnClickListener onClickListener) {
        DialogUtils.showNotInstalledDialog(activity, onClickListener);
    }

    public static void showDialogVersionNotSupport(Activity activity) {
        DialogUtils.showVersionNotSupportDialog(activity);
    }

    public static AlertDialog getSamsungWarnningBuilder(Activity activity) {
        return SamsungChecker.createSamsungAlert(activity);
    }
}
