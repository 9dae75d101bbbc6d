/*
 * Requests the current video ad through WebAgent.getVideoAd on a background thread and passes the
 * reply string to the ResultCallback supplied at construction. The flow matches the sibling tasks:
 * onPostExecute routes the result through onResult, which notifies the base class and then the
 * listener.
 */
package com.tortafen.ads.request.task;

import android.content.Context;

import com.tortafen.ads.request.ProgressDialogTask;
import com.tortafen.ads.request.WebAgent;

public class AdStatusTask extends ProgressDialogTask {

    ResultCallback listener;

    @Override
    protected Object doInBackground(Object... params) {
        return executeTask(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((String) result);
    }

    public AdStatusTask(Context context, boolean showDialog, ResultCallback listener) {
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
        return WebAgent.getVideoAd(context);
    }

    @Override
    protected void onResult(String result) {
        super.onResult(result);
        listener.onResult(result);
    }
}
