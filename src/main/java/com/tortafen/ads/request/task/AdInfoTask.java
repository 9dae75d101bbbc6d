/*
 * Fetches the video schedule through WebAgent.getVideoSchedule on a background thread and passes
 * the resulting string, unchanged, to the ResultCallback given at construction. doInBackground
 * forwards to executeTask, and onPostExecute forwards to onResult, which notifies the base class
 * before the listener.
 */
package com.tortafen.ads.request.task;

import android.content.Context;

import com.tortafen.ads.request.ProgressDialogTask;
import com.tortafen.ads.request.WebAgent;

public class AdInfoTask extends ProgressDialogTask {
    public final static String TAG = "com.tortafen.ads.h.a.d";
    ResultCallback listener;

    @Override
    protected Object doInBackground(Object... params) {
        return executeTask(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast relies on executeTask returning a String or null.
        onResult((String) result);
    }

    public AdInfoTask(Context context, boolean showDialog, ResultCallback listener) {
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
        return WebAgent.getVideoSchedule(context);
    }

    @Override
    protected void onResult(String result) {
        super.onResult(result);
        listener.onResult(result);
    }
}
