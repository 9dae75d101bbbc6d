/*
 * Base activity that puts its own handler in front of the process-wide uncaught-exception handler.
 * On a crash it runs the subclass cleanup, may save a crash report to the user data folder, and
 * then passes the crash on to the earlier handler. It also keeps a static inCall flag that a
 * telephony listener updates, and onDestroy unregisters that listener. installCrashHandler has to
 * run before any crash, because crashHandler forwards through the handler it saves.
 */
package com.tortafen;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tortafen.utility.CrashLogHelper;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.auther.SoftMobileHelper;

public abstract class CrashAwareActivity extends android.support.v4.app.FragmentActivity {
    /**
     * Static, so every instance shares it and isInCall works without an activity. The listener,
     * setInCall and resetInCall all write it.
     */
    private static boolean inCall = false;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private PhoneStateListener phoneStateListener;

    public static void setInCall(boolean inCall) {
        CrashAwareActivity.inCall = inCall;
    }

    private final Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Subclass cleanup runs before the permission check, so it happens even when no report
            // is written.
            onCrashCleanup();
            try {
                // Without the permission the method returns early, but the finally block still
                // passes the crash to the saved handler.
                if (!SoftMobileHelper.hasAuthPermission(getApplicationContext()))
                    return;

                String crashReport = CrashLogHelper.buildCrashReport(t, e);
                // A null or empty report is not saved, and the crash is still forwarded.
                if (crashReport == null || crashReport.isEmpty())
                    return;

                CrashLogHelper.saveCrashLog(DataDirectoryHelper.getUserDataFolderPath(CrashAwareActivity.this), crashReport);
            } finally {
                // Pass the crash on to the original handler
                CrashAwareActivity.this.defaultHandler.uncaughtException(t, e);
            }
        }
    };

    public abstract void onCrashCleanup();

    protected void installCrashHandler() {
        // Saves the current default before replacing it; crashHandler forwards every crash to this
        // saved handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    protected void listenPhoneState(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService can return null. Then no listener is registered and phoneStateListener
        // stays null, so onDestroy skips the unregister.
        if (telephonyManager != null) {
            phoneStateListener = createPhoneStateListener();
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onDestroy() {
        // LISTEN_NONE stops callbacks to the listener registered in listenPhoneState.
        if (phoneStateListener != null)
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    private PhoneStateListener createPhoneStateListener() {
        return new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // A ringing state changes nothing: the flag keeps its old value until the call
                // goes offhook or back to idle.
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //not in call
                    inCall = false;
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //A call is dialing, active or on hold
                    inCall = true;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
    }

    public static void resetInCall() {
        inCall = false;
    }

    public static boolean isInCall() {
        return inCall;
    }
}
