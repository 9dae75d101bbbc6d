/*
 * Reports a skip event for one URL. executeTask builds a single AdLogEntry, populated from the
 * context and the url passed to the constructor. It wraps that entry, together with this device's
 * package name, id, model, OS version and resolution, in a LogUploadRequest and posts it with
 * WebAgent.uploadAdSkip. The reply string goes to the ResultCallback on the main thread.
 */
package com.tortafen.ads.request.task;

import android.content.Context;

import com.tortafen.ads.api2.AdLogEntry;
import com.tortafen.ads.api2.LogUploadRequest;
import com.tortafen.ads.request.ProgressDialogTask;
import com.tortafen.ads.request.WebAgent;
import com.tortafen.ads.util.DeviceUtils;

import java.util.ArrayList;

public class AdUrlReportTask extends ProgressDialogTask {
    public final static String TAG = "com.tortafen.ads.h.a.g";
    ResultCallback listener;
    /**
     * The constructor overwrites this with its argument, and the value is passed to populate
     * without a null check.
     */
    String url = "";

    @Override
    protected Object doInBackground(Object... params) {
        return executeTask(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((String) result);
    }

    public AdUrlReportTask(Context context, boolean showDialog, String url, ResultCallback listener) {
        super(context, showDialog);
        this.listener = listener;
        this.url = url;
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
        AdLogEntry entry = new AdLogEntry();
        entry.populate(context, url);
        reportList.add(entry);
        if (reportList != null && reportList.size() > 0) {
            LogUploadRequest uploadRequest = new LogUploadRequest(appPackage, deviceId, deviceName, OS, resolution, reportList);
            // Skip events go to uploadAdSkip, while the other report tasks send the same request
            // shape to uploadAdImpression or uploadAdClick.
            return WebAgent.uploadAdSkip(context, uploadRequest);
        }
        return null;
    }

    @Override
    protected void onResult(String result) {
        super.onResult(result);
        listener.onResult(result);
    }
}
