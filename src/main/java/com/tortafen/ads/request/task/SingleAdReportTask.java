/*
 * Uploads one caller-supplied ad log entry as a click report. executeTask reads the device's
 * package name, id, model, OS version and screen resolution from DeviceUtils, then puts the given
 * AdLogEntry into a new one-element list. It wraps both in a LogUploadRequest, sends it with
 * WebAgent.uploadAdClick and passes the reply string to the ResultCallback.
 */
package com.tortafen.ads.request.task;

import android.content.Context;

import com.tortafen.ads.api2.AdLogEntry;
import com.tortafen.ads.api2.LogUploadRequest;
import com.tortafen.ads.request.ProgressDialogTask;
import com.tortafen.ads.request.WebAgent;
import com.tortafen.ads.util.DeviceUtils;

import java.util.ArrayList;

public class SingleAdReportTask extends ProgressDialogTask {
    public final static String TAG = "com.tortafen.ads.h.a.e";
    ResultCallback listener;
    /**
     * Stored as given and added to the upload list unchanged; if the report is null, the list
     * holds a single null element.
     */
    AdLogEntry report;

    @Override
    protected Object doInBackground(Object... params) {
        return executeTask(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((String) result);
    }

    public SingleAdReportTask(Context context, boolean showDialog, AdLogEntry report, ResultCallback listener) {
        super(context, showDialog);
        this.listener = listener;
        this.report = report;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String executeTask(Object... params) {
        super.executeTask(params);
        //Build upload request
        String appPackage = DeviceUtils.AppPackage.getAppPackageName(context);
        String deviceId   = DeviceUtils.getDeviceIdOrDefault(context);
        String deviceName = DeviceUtils.getDeviceModel();
        String OS         = DeviceUtils.getOsVersion();
        String resolution = DeviceUtils.ScreenResolution.getScreenResolution(context);
        ArrayList<AdLogEntry> reportList = new ArrayList<>();
        reportList.add(report);
        if (reportList != null && reportList.size() > 0) {
            LogUploadRequest uploadRequest = new LogUploadRequest(appPackage, deviceId, deviceName, OS, resolution, reportList);
            // The request carries the same device fields as the impression and skip reports, and
            // only the endpoint differs.
            return WebAgent.uploadAdClick(context, uploadRequest);
        }
        return null;
    }

    @Override
    protected void onResult(String result) {
        super.onResult(result);
        listener.onResult(result);
    }
}
