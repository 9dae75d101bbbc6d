package com.tortafen.utility;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The companion-app dialogs of DialogUtils under the names the older files use.
 */
public class DialogAgent {

    public static void showDialogNotInstall(Activity activity, DialogInterface.OnClickListener onClickListener) {
        DialogUtils.showNotInstalledDialog(activity, onClickListener);
    }

    public static void showDialogVersionNotSupport(Activity activity) {
        DialogUtils.showVersionNotSupportDialog(activity);
    }
}
