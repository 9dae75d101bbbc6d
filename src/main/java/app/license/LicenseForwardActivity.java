/*
 * Acts as a gate activity that runs a license check on each resume and only then forwards to the
 * app's real main activity, whose class a subclass supplies. On success, acquireValidLicense
 * broadcasts a launch notice, starts the main activity with the original intent's action, extras
 * and data, and finishes. Each failure kind maps to one reaction: an alert dialog, a request to
 * the store's license screen, or the store's update screen. The license screen's reply arrives in
 * onActivityResult, which finishes this activity unless the reply carries a validly signed
 * license.
 */
package app.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import app.license.core.LicenseInfo;
import app.license.core.LicenseUtility;
import app.license.error.BillingRequestException;
import app.license.error.InvalidLicenseException;
import app.license.error.LicenseCheckException;
import app.license.error.LicenseException;
import app.license.error.LicenseFormatException;
import app.license.error.LicenseQueryException;
import app.license.util.CryptoUtils;
import app.license.util.Logger;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Most lifecycle callbacks are final. Subclasses supply getMainActivityClass and may override
 * requiresStoreLicense and onActivityResult. The only instance state is currentDialog and
 * launchIntent.
 */
public abstract class LicenseForwardActivity extends Activity {

    /** LOG tag name. */
    private static final String FORWARD_TAG = "ForwardActivity";

    /** The main activity class. */
    public abstract Class getMainActivityClass();

    /** Value passed to the environment check. */
    private static final int REQUEST_CODE = 10;

    /** Current dialog. */
    private Dialog currentDialog;

    /** The intent for launching the main activity. */
    private Intent launchIntent;

    /**
     * Broadcasts app launch for logging.
     * @param context The context.
     */
    private static void sendAppLaunchBroadcast(final Activity context) {
        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "feedbackAppLaunch()");

        Intent intent = new Intent();
        // The explicit component sends the broadcast only to the store's usage receiver. If the
        // store app is not installed, no receiver gets it and sendBroadcast raises no exception.
        intent.setClassName(LicenseConstants.AM_PACKAGE, LicenseConstants.USAGE_RECEIVER);
        intent.setAction(LicenseConstants.ACTION_APP_LAUNCH);
        intent.putExtra(LicenseConstants.EXTRA_PACKAGE_NAME, context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Shows an alert dialog.
     * @param context The context.
     * @param title The title.
     * @param message The message.
     * @param affirmLabel The affirmative listener label.
     * @param denyLabel The negative listener label.
     * @param affirmListener The affirmative listener.
     * @param denyListener The negative listener.
     * @return A dialog.
     */
    private static Dialog showAlertDialog(final Activity context,
            final String title, final String message,
            final String affirmLabel, final String denyLabel,
            final OnClickListener affirmListener,
            final OnClickListener denyListener) {

                if (LicenseConstants.TRACE_ENABLED)
                    Logger.trace(FORWARD_TAG, "showAlertDialog()");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        // A button is added only when both its listener and a non-empty label are given. Passing a
        // null listener, as the software error dialog does, leaves that button out.
        if (affirmListener != null)
            if (affirmLabel != null && affirmLabel.length() > 0)
                builder.setPositiveButton(affirmLabel, affirmListener);

        if (denyListener != null)
            if (denyLabel != null && denyLabel.length() > 0)
                builder.setNegativeButton(denyLabel, denyListener);

        // Cancelling, for example with the back key, finishes the host activity. So backing out of
        // any of these dialogs ends the forwarding screen instead of leaving it empty.
        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                if (LicenseConstants.TRACE_ENABLED)
                    Logger.trace(FORWARD_TAG, "onCancel()");

                 context.finish();
            }
        });

        Dialog dialog = builder.create();
        // The dialog is shown before it is returned. For most failures, acquireValidLicense stores
        // the returned reference in currentDialog so that onPause and onResume can dismiss it.
        dialog.show();

        return dialog;
    }

    /**
     * Shows an alert dialog when the store application is not found.
     * @param context The context.
     * @return A dialog.
     */
    private static Dialog showHamNotFoundDialog(final Activity context) {
        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "showHAMNotFoundAlertDialog()");

        final OnClickListener onClickContinue = new OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // SdkService builds the download URL from device details. The activity finishes
                // right after the viewer starts, so the license check runs again only on a fresh
                // launch.
                Uri downloadURI = Uri.parse(SdkService.getAmDownloadUrl(context));
                Intent intent = new Intent(Intent.ACTION_VIEW, downloadURI);
                context.startActivity(intent);
                context.finish();
            }
        };

        final OnClickListener onClickExit = new OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                context.finish();
            }
        };

        // The texts come from the "ui" resource bundle for the default locale. A missing bundle or
        // key makes ResourceBundle throw MissingResourceException, which this method does not
        // catch.
        ResourceBundle resource = ResourceBundle.getBundle("ui");

        String title = resource.getString("AM_NOT_FOUND_ALERT_TITLE");
        String message = resource.getString("AM_NOT_FOUND_ALERT_MESSAGE");
        String affirm = resource.getString("CONTINUE");
        String deny = resource.getString("EXIT");

        return showAlertDialog(context, title, message,
                    affirm, deny, onClickContinue, onClickExit);
    }

    /**
     * Shows an alert dialog when there is software error.
     * @param context The context.
     * @return A dialog.
     */
    private static Dialog showSoftwareErrorDialog(final Activity context) {
        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "showSoftwareErrorAlertDialog()");

        final OnClickListener onClickExit = new OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                context.finish();
            }
        };

        ResourceBundle resource = ResourceBundle.getBundle("ui");

        String title = resource.getString("SOFTWARE_ERROR_ALERT_TITLE");
        String message = resource.getString("SOFTWARE_ERROR_ALERT_MESSAGE");
        String deny = resource.getString("EXIT");

        // Only the exit button appears, because the null affirmative listener makes
        // showAlertDialog skip the positive button. Exit and cancel both finish the activity.
        return showAlertDialog(context, title, message,
                    null, deny, null, onClickExit);
    }

    /**
     * Shows a dialog when there is no IMEI.
     * @param context The context.
     * @return A dialog.
     */
    private static Dialog showNoImeiDialog(final Activity context) {
        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "showNoIMEIAlertDialog()");

        final OnClickListener onClickWifi = new OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Unlike the other buttons, this one does not finish the activity. When the user
                // returns from the Wi-Fi settings, onResume runs the whole license check again.
                context.startActivity(
                        new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        };

        final OnClickListener onClickExit = new OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                context.finish();
            }
        };

        ResourceBundle resource = ResourceBundle.getBundle("ui");

        String title = resource.getString("NO_UUID_ALERT_TITLE");
        String message = resource.getString("NO_UUID_ALERT_MESSAGE");
        String affirm = resource.getString("TURN_ON_WIFI");
        String deny = resource.getString("EXIT");

        return showAlertDialog(context, title, message,
                    affirm, deny, onClickWifi, onClickExit);
    }

    /**
     * Starts license activity in the store application.
     * @param context The context.
     * @param launchMode The launch mode.
     */
    public static void startLicenseActivity(final Activity context,
            final int launchMode) {

                if (LicenseConstants.TRACE_ENABLED)
                    Logger.trace(FORWARD_TAG, "startAMLicenseActivity()");

        Intent intent = new Intent();
        intent.setClassName(LicenseConstants.AM_PACKAGE, LicenseConstants.LICENSE_ACTIVITY);
        intent.setAction(LicenseConstants.ACTION_CHECK_LICENSE);
        intent.putExtra(LicenseConstants.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(LicenseConstants.EXTRA_SDK_VERSION, LicenseConstants.SDK_VERSION_CODE);
        // The launch mode is sent as the license type extra. When this method is called from
        // acquireValidLicense the value is always 0, because any other mode returns earlier there.
        intent.putExtra(LicenseConstants.EXTRA_LICENSE_TYPE, launchMode);

        try {
            // Request code 1 is the value onActivityResult matches when reading the store's reply.
            // It differs from REQUEST_CODE, which is only passed to the environment check.
            context.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException ex) {
            if (LicenseConstants.LOG_ERRORS)
                Logger.error(FORWARD_TAG, ex.toString());
            // If the store's license screen cannot be resolved, the not-found dialog offers a
            // download link for the store application instead.
            showHamNotFoundDialog(context);
        }
    }

    /**
     * Starts update activity in the store application.
     * @param context The context.
     */
    public static void startUpdateActivity(final Activity context) {

        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "startUpdateAMActivity()");

        Intent intent = new Intent();
        intent.setClassName(LicenseConstants.AM_PACKAGE, LicenseConstants.UPDATE_ACTIVITY);
        intent.setAction(LicenseConstants.ACTION_UPDATE_AM);

        intent.putExtra(LicenseConstants.EXTRA_SDK_VERSION, LicenseConstants.SDK_VERSION_CODE);

        try {
            context.startActivity(intent);
            // This activity finishes right after handing over to the update screen. If
            // startActivity throws, finish is skipped and the not-found dialog is shown instead.
            context.finish();
        } catch (ActivityNotFoundException ex) {
            if (LicenseConstants.LOG_ERRORS)
                Logger.error(FORWARD_TAG, ex.toString());
            showHamNotFoundDialog(context);
        }
    }

    /** Whether this application requires a store license or not. */
    public boolean requiresStoreLicense() {return false;}

    /**
     * Checks if there is a valid license.
     * @param context The context.
     * @param id The launch mode.
     * @throws LicenseQueryException Exception on query.
     * @throws InvalidLicenseException Exception on invalid license.
     * @throws LicenseFormatException Exception on license format.
     */
    public static void checkValidLicense(final Activity context, final int id)
        throws LicenseQueryException, InvalidLicenseException,
               LicenseFormatException {

                if (LicenseConstants.TRACE_ENABLED)
                    Logger.trace(FORWARD_TAG, "checkValidLicense()");

        // isValid changes only in the branch below. An empty license list therefore ends in
        // InvalidLicenseException, the same result as a license that fails verification.
        boolean isValid = false;
        String packageName = context.getPackageName();
        ArrayList<LicenseInfo> infoList =
            LicenseUtility.getLicenseInfo(context, packageName, id);

        if (infoList.size() > 0) {
            String imei = null;
            // currentImei is a static field of LicenseUtility. Reading it under the LicenseUtility
            // class lock orders this read with any code that writes it under that same lock.
            synchronized (LicenseUtility.class) {
                imei = LicenseUtility.currentImei;
            }

            // A null or empty IMEI raises LicenseFormatException, which acquireValidLicense turns
            // into the no-IMEI dialog with its Wi-Fi settings button.
            if (imei != null && imei.length() > 0) {
                isValid = LicenseUtility.verify(packageName, imei, infoList);
            } else {
                throw new LicenseFormatException();
            }
        }

        if (!isValid) {
            throw new InvalidLicenseException();
        }
    }

    /**
     * Obtains a valid license from the store application.
     */
    private void acquireValidLicense() {

        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "acquireValidLicense()");

        // The value stays -1 only if getLaunchMode throws. In that case the catch below returns
        // before launchMode is read again.
        int launchMode = -1;

        // perform launch mode check
        try {
            launchMode = CryptoUtils.getLaunchMode(this);
            // Any mode other than 0 goes through the same catch as a thrown error. The user sees
            // the software error dialog and no license check runs.
            if (launchMode != 0) {
                throw new LicenseException(
                        "LaunchMode=" + launchMode + " is not allowed");
            }
        } catch (Exception ex) {
            if (LicenseConstants.LOG_ERRORS)
                Logger.error(FORWARD_TAG, ex.toString());
            currentDialog = showSoftwareErrorDialog(this);
            return;
        }

        // perform license check
        try {
            // The environment check runs before anything else. Any exception it throws is handled
            // by the catch ladder below before the license list is read.
            CryptoUtils.checkEnvironment(this, REQUEST_CODE);

            if (requiresStoreLicense()) {
                // check if there is data network available
                String network = LicenseUtility.getDataNetwork(this);
                // When the app requires a store license and the reported network is null, empty or
                // "NONE", it goes straight to the main activity and finishes without the license
                // check below. With the default requiresStoreLicense of false, this branch is not
                // taken.
                if (network == null ||
                    network.length() <= 0 || network.equals("NONE")) {
                    startMainActivity();
                    finish();
                    return;
                }
            }

            // check if there is a valid license
            checkValidLicense(this, launchMode);

            // send
            sendAppLaunchBroadcast(this);

            // launch the main activity
            startMainActivity();

            // close the forward activity
            finish();

        } catch (LicenseQueryException ex) {
            // Each specific license exception gets its own reaction here. Anything else, including
            // runtime exceptions, falls through to the final catch and the software error dialog.
            currentDialog = showHamNotFoundDialog(this);

        } catch (InvalidLicenseException ex) {
            // An invalid license and a failed check both lead to the store's license screen with
            // the same launch mode. Its reply comes back through onActivityResult.
            startLicenseActivity(this, launchMode);

        } catch (LicenseCheckException ex) {
            startLicenseActivity(this, launchMode);

        } catch (BillingRequestException ex) {
            // A billing request failure opens the store's update screen, which also finishes this
            // activity.
            startUpdateActivity(this);

        } catch (LicenseFormatException ex) {
            currentDialog = showNoImeiDialog(this);

        } catch (Exception ex) {
            if (LicenseConstants.LOG_ERRORS) {
                Logger.error(FORWARD_TAG, ex.toString());
            }
            currentDialog = showSoftwareErrorDialog(this);
        }
    }

    /**
     * Starts the main activity.
     */
    private void startMainActivity() {
    	if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "startMainActivity()");
        
        Class mainActivityClass = getMainActivityClass();
        Intent mainIntent = new Intent();
        mainIntent.setClass(this, mainActivityClass);

        // When launchIntent is present, its action, extras and data are copied, so the main
        // activity receives the same launch request this activity got, including a newer one
        // delivered through onNewIntent.
        if (launchIntent != null) {
            mainIntent.setAction(launchIntent.getAction());
            mainIntent.putExtras(launchIntent);
            mainIntent.setData(launchIntent.getData());
        }

        // Callers finish this activity right after this call, so the forwarding screen does not
        // stay behind the main activity.
        startActivity(mainIntent);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        // grab the intent
        launchIntent = getIntent();

        // DEBUG_VERBOSE is a constant, so these debug lines are compiled out while it is false.
        if (LicenseConstants.DEBUG_VERBOSE) {
            Logger.debug(FORWARD_TAG, "Action=" + launchIntent.getAction());
            Logger.debug(FORWARD_TAG, "Data=" + launchIntent.getData());
        }
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "onNewIntent()");

        super.onNewIntent(intent);
        // Replacing launchIntent means a later forward to the main activity carries the newest
        // intent. The check itself runs again in the following onResume.
        launchIntent = intent;
    }

    @Override
    public final void onStart() {
        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "onStart()");

        super.onStart();
    }

    @Override
    public final void onRestart() {
        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "onRestart()");

        super.onRestart();
    }

    @Override
    public final void onResume() {
        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "onResume()");

        // close the last dialog on resume
        if (currentDialog != null && currentDialog.isShowing())
            currentDialog.dismiss();
        // The reference is cleared even when the dialog was already gone, so a stale dialog is
        // never carried into the new check.
        currentDialog = null;

        super.onResume();

        // The license check runs on every resume, not only the first. Returning from settings, the
        // store or another app repeats the whole sequence and may show a new dialog.
        acquireValidLicense();
    }

    @Override
    public final void onPause() {
        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "onPause()");

        // close the last dialog on pause
        if (currentDialog != null && currentDialog.isShowing())
            currentDialog.dismiss();
        currentDialog = null;

        super.onPause();
    }

    @Override
    public final void onStop() {
        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "onStop()");

        super.onStop();
    }

    @Override
    public final void onDestroy() {
        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "onDestroy()");

        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        if (LicenseConstants.TRACE_ENABLED)
            Logger.trace(FORWARD_TAG, "onActivityResult()");

        if (requestCode == 1) {
            // The framework calls this before the following onResume. A missing reply, or one
            // without a validly signed license, finishes this activity. A valid reply lets the
            // check in onResume run again and forward to the main activity.
            if (data == null ||
                !LicenseService.hasValidLicense(this, data.getExtras())) {
                finish();
            }
        }
    }
}
