/*
 * Refreshes the stored pass code in the background when AdRefresher reports a refresh is due, then
 * notifies the caller's ResultCallback. executeTask fetches through WebAgent.PassCodeProvider, and
 * a response is saved to AdPreferences only when it is non-null and has code 1; the current time
 * is saved with it as its last-updated stamp. executeTask returns null on every path, so the
 * listener receives null whether or not anything was stored.
 */
package com.tortafen.ads.request.task;

import android.content.Context;

import com.tortafen.ads.AdsUtils;
import com.tortafen.ads.request.ProgressDialogTask;
import com.tortafen.ads.request.WebAgent;
import com.tortafen.ads.response.AdResponse;
import com.tortafen.ads.util.AdPreferences;
import com.tortafen.ads.util.AdRefresher;

public class AdConfigTask extends ProgressDialogTask {
    public final static String TAG = "com.tortafen.ads.h.a.a";
    ResultCallback listener;

    @Override
    protected Object doInBackground(Object... params) {
        return executeTask(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((String) result);
    }

    public AdConfigTask(Context context, boolean showDialog, ResultCallback listener) {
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


        //Fetch pass code
        if (AdRefresher.isRefreshDue(context)) {
            AdResponse response = WebAgent.PassCodeProvider.fetchPass(context);
            // A null response or any code other than 1 leaves the previous pass code and its
            // timestamp untouched.
            if (response != null && response.getCode() == 1) {
                String passCode = response.getPassCode();
                AdPreferences.setPassCode(context, passCode);
                AdPreferences.setPassCodeLastUpdated(context, AdsUtils.currentTimeMillisString());
            }
        }
        return null;
    }


    @Override
    protected void onResult(String result) {
        super.onResult(result);
        listener.onResult(result);
    }
}
