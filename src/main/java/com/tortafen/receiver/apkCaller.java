package com.tortafen.receiver;

import android.app.Activity;
import android.content.Context;

/**
 * The outside app that handed this app a navigation command. The navigation reports its status
 * to it and can return to it. This build records no such caller, so statuses go nowhere, no
 * caller is installed and there is nothing to return to; the flag that skips the destination
 * dialog for a caller's command stays with the navigation.
 */
public class apkCaller {
    /** Set while a caller's command may replace the destination without asking. */
    public static boolean bPassNaviInsertDialog;

    public static void SendStatusMessage(int status) {
    }

    public static boolean HasInstallCHTCaller(Context context) {
        return false;
    }

    public static void BackToCallerActivity(Activity activity) {
    }
}
