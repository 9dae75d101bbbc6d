/*
 * Runs a channel request for the fixed typeId on a background thread through
 * WebAgent.getVideoAdRealTime and passes the returned string to the caller's ResultCallback.
 * doInBackground delegates to executeTask, and onPostExecute hands the result to onResult, which
 * notifies the base class before the listener.
 */
package com.tortafen.ads.request.task;

import android.content.Context;

import com.tortafen.ads.api2.ChannelRequest;
import com.tortafen.ads.request.ProgressDialogTask;
import com.tortafen.ads.request.WebAgent;

public class AdCodeTask extends ProgressDialogTask {
    public final static String TAG = "com.tortafen.ads.h.a.b";
    ResultCallback listener;
    String typeId = "23";

    @Override
    protected Object doInBackground(Object... params) {
        return executeTask(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((String) result);
    }

    public AdCodeTask(Context context, boolean showDialog, ResultCallback listener) {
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
        ChannelRequest request = new ChannelRequest(typeId);
        return WebAgent.getVideoAdRealTime(context,request);
    }

    @Override
    protected void onResult(String result) {
        super.onResult(result);
        // The listener is called without a null check, so the constructor must be given a non-null
        // callback.
        listener.onResult(result);
    }
}
