/*
 * Sends a device check to a web service on a worker thread and stores two fields of the reply.
 * onPreExecute shows an optional progress dialog and counts an attempt when the navi type is 0.
 * doInBackground picks a request endpoint and request code from the navi type. onPostExecute
 * closes the dialog and hands the reply to onAuthResult. A reply with result code 1 and the
 * expected number of comma-separated fields has two of them base64-encoded into RegisterTimes and
 * ends in the listener's onStart; other outcomes end in onStop when a listener is set.
 */
package com.tortafen.utility.auther;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.json.WebAgent;
import com.tortafen.model.LoginCodeResult2;
import com.tortafen.request.DeviceRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.StateListener;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.encrypt.CryptoUtil;
import com.tortafen.utility.NaviSettings.RegisterState.RegisterTimes;

public class SoftMobileAuthTask extends AsyncTask {

    /**
     * Position in the comma-split reply of the field saved as the server time; the value comes
     * from an AuthManager.AuthStatus constant, so changing that constant moves the field read.
     */
    int firstIndex = AuthManager.AuthStatus.STATUS_VALID;
    /**
     * Position of the field saved as the expired time, also taken from an AuthManager.AuthStatus
     * constant.
     */
    int secondIndex = AuthManager.AuthStatus.STATUS_CHECKING;
    ProgressDialog progressDialog;
    Context context;
    StateListener callback;
    /**
     * When false, no dialog is created, shown or dismissed, so the check runs without blocking the
     * screen.
     */
    boolean showProgress;

    public SoftMobileAuthTask(Context context, StateListener stateListener, boolean blockUI) {
        this.context = context;
        this.callback = stateListener;
        this.showProgress = blockUI;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress();
        resetIfNoData();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doAuth(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onAuthResult((LoginCodeResult2) result);
    }

    protected void showProgress() {
        if (showProgress) {
            // The dialog is built once per task and reused on later calls.
            if (progressDialog == null) {
                progressDialog = AppUtils.createCancellableProgressDialog(context,
                        R.string.dlg_title_register,
                        R.string.progress_dialog_authing, this);
            }
            // Made non-cancellable after creation so the back key cannot close the dialog while
            // the request is in flight.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * The incoming params are ignored; the device id is the only request argument, except for navi
     * types that build their own argument list in requestByType.
     */
    protected LoginCodeResult2 doAuth(Object... params) {
        String deviceId = DeviceUtils.getDeviceId3(context);
        String[] request = new String[] { deviceId };
        return requestByType(NaviTypeHelper.getNaviType(context), request);
    }

    protected void onAuthResult(LoginCodeResult2 result) {
        super.onPostExecute(result);
        if (showProgress) {
            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached, for example after the activity has gone; it is logged so the result is
            // still handled below.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // No reply or any result code other than 1 is reported as no connection. context must be an
        // Activity for the toast.
        if (result == null || result.getResultCode() != 1) {
            if (callback != null) callback.onStop();
            AppUtils.showToastResource((Activity) context, R.string.not_connect_internet);
        } else {
            applyAuthResult(context, result.getResponseText());
        }
    }

    /**
     * Counts the comma-separated fields and accepts the reply only when the count equals
     * AuthManager.AuthStatus.STATUS_PENDING. String.split drops trailing empty fields, so "a,b,"
     * counts as two fields; null is rejected.
     */
    private boolean isValidResult(String resultMsg) {
        boolean valid = false;
        if (resultMsg != null) {
            String[] res = resultMsg.split(",");
            if (res != null && res.length == AuthManager.AuthStatus.STATUS_PENDING) {
                valid = true;
            }
        }
        return valid;
    }

    private void applyAuthResult(Context context, String resultMsg) {

        if (isValidResult(resultMsg)) {

            String[] res = resultMsg.split(",");
            // Both fields are stored base64-encoded, not as the raw text of the reply.
            RegisterTimes.setRegisterTimesServerTime(context, CryptoUtil.base64Encode(res[firstIndex]));
            RegisterTimes.setRegisterTimesExpiredTime(context, CryptoUtil.base64Encode(res[secondIndex]));
            if (callback != null) {
                callback.onStart();
            }
        } else if (callback != null) {
            callback.onStop();
            DebugLog.toastDebugText(this.context, true, "resultMsg:" + resultMsg);
        }
    }

    /**
     * Maps the navi type to one request; any type not listed, including 0, goes to
     * requestRegister. Types 1000 and 1005 ignore the given parameters and send {deviceId,
     * versionName} instead. A null result from an endpoint reaches onAuthResult and is reported as
     * no connection.
     */
    LoginCodeResult2 requestByType(int naviType, String[] parameters) {

        LoginCodeResult2 loginCodeResult = null;
        switch (naviType) {
            case 120:
                loginCodeResult = requestUnregister(parameters);
                break;
            case 20:
                loginCodeResult = requestAuth(parameters);
                break;
            case 220:
                loginCodeResult = requestVerify(parameters);
                break;
            case 1000:
            case 1005:
                loginCodeResult = requestDevice(buildAuthParams(context));
                break;
            case 1002:
                loginCodeResult = requestUserInfo(parameters);
                break;
            case 1013:
                loginCodeResult = requestCustomerInfo(parameters);
                break;
            default:
                loginCodeResult = requestRegister(parameters);
                break;
        }
        return loginCodeResult;
    }

    /**
     * Runs on the main thread before the request and only raises the AuthManager.SerialAuthChecker
     * attempt count, and only for navi type 0.
     */
    void resetIfNoData() {
        int naviType = NaviTypeHelper.getNaviType(context);

        if (naviType == 0) {
            AuthManager.SerialAuthChecker.increaseAttemptCount();
        }
    }

    /**
     * Builds the two-element argument list for navi types 1000 and 1005: device id first, then the
     * app's version name.
     */
    String[] buildAuthParams(Context context) {
        String deviceId = DeviceUtils.getDeviceId3(context);
        String version = DeviceUtils.AppInfo.getVersionName(context);
        return new String[] { deviceId, version };
    }

    /**
     * Each request helper wraps the parameters in a DeviceRequest with an empty first argument and
     * its own request code. It then calls a different WebAgent endpoint on the worker thread and
     * returns that endpoint's result unchanged.
     */
    LoginCodeResult2 requestRegister(String[] parameters) {
        DeviceRequest deviceRequest = new DeviceRequest(
                "", 4, parameters);
        return WebAgent.ServiceApi.checkService3dLite(context, deviceRequest);
    }

    LoginCodeResult2 requestUnregister(String[] parameters) {
        DeviceRequest deviceRequest = new DeviceRequest(
                "", 5, parameters);
        return WebAgent.ServiceApi.checkServiceSamsung(context, deviceRequest);
    }

    LoginCodeResult2 requestAuth(String[] parameters) {
        DeviceRequest deviceRequest = new DeviceRequest(
                "", 0, parameters);
        return WebAgent.ServiceApi.checkServiceHami3d(context, deviceRequest);
    }

    LoginCodeResult2 requestVerify(String[] parameters) {
        DeviceRequest deviceRequest = new DeviceRequest(
                "", 6, parameters);
        return WebAgent.ServiceApi.checkServiceHami3d60d(context, deviceRequest);
    }

    LoginCodeResult2 requestDevice(String[] parameters) {
        DeviceRequest deviceRequest = new DeviceRequest(
                "", 7, parameters);
        return WebAgent.ServiceApi.ServiceCheckApi.checkServiceN5Lite(context, deviceRequest);
    }

    LoginCodeResult2 requestUserInfo(String[] parameters) {
        DeviceRequest deviceRequest = new DeviceRequest(
                "", 8, parameters);
        return WebAgent.ServiceApi.ServiceCheckApi.checkServiceAndroid(context, deviceRequest);
    }

    LoginCodeResult2 requestCustomerInfo(String[] parameters) {
        DeviceRequest deviceRequest = new DeviceRequest(
                "", 9, parameters);
        return WebAgent.ServiceApi.ServiceCheckApi.checkServiceAndroidMi(context, deviceRequest);
    }
}
