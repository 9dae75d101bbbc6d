/*
 * Uploads the saved ad schedule entries as impression logs, tagged with this device's package
 * name, id, model, OS version and screen resolution. executeTask reads the device fields from
 * DeviceUtils and loads the entries from AdsManager. It wraps both in a LogUploadRequest, posts it
 * with WebAgent.uploadAdImpression and passes the server reply string to the ResultCallback.
 */
package com.tortafen.ads.request.task;

import android.content.Context;

import com.tortafen.ads.api2.AdLogEntry;
import com.tortafen.ads.api2.LogUploadRequest;
import com.tortafen.ads.media.AdsManager;
import com.tortafen.ads.request.ProgressDialogTask;
import com.tortafen.ads.request.WebAgent;
import com.tortafen.ads.util.DeviceUtils;

import java.util.ArrayList;

public class AdReportTask extends ProgressDialogTask {
    public final static String TAG = "com.tortafen.ads.h.a.f";
    ResultCallback listener;

    @Override
    protected Object doInBackground(Object... params) {
        return executeTask(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // onPostExecute runs on the main thread after executeTask finishes, so the listener is
        // called there.
        onResult((String) result);
    }

    public AdReportTask(Context context, boolean showDialog, ResultCallback listener) {
        super(context, showDialog);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String executeTask(Object... params) {
        super.executeTask(params);

        //Build impression query
        String appPackage = DeviceUtils.AppPackage.getAppPackageName(context);
        String deviceId   = DeviceUtils.getDeviceIdOrDefault(context);
        String deviceName = DeviceUtils.getDeviceModel();
        String OS         = DeviceUtils.getOsVersion();
        String resolution = DeviceUtils.ScreenResolution.getScreenResolution(context);

        ArrayList<AdLogEntry> reportList = AdsManager.loadScheduleEntries(context);
        // When no entries are saved, whether the list is null or empty, nothing is sent and the
        // listener receives null; the device fields have already been read by then.
        if (reportList != null && reportList.size() > 0) {
            LogUploadRequest uploadRequest = new LogUploadRequest(appPackage, deviceId, deviceName, OS, resolution, reportList);
            return WebAgent.uploadAdImpression(context, uploadRequest);
        }
        return null;
    }

    @Override
    protected void onResult(String result) {
        super.onResult(result);
        listener.onResult(result);
    }
}
