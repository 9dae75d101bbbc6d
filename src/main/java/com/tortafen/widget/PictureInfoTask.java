/*
 * Fetches photo results for one query off the UI thread and hands the list to a callback. A long
 * toast is shown as the task starts. The request is built in the background from the stored query
 * and request type, and the callback runs on the UI thread only when the result carries a photo
 * list.
 */
package com.tortafen.widget;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tortafen.json.WebAgent;
import com.tortafen.model.PhotoResult;
import com.tortafen.request.UkPageRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.ListCallback;

public class PictureInfoTask extends AsyncTask<String, Void, PhotoResult> {

    Activity activity;
    String query;
    ListCallback callback;
    int requestType;

    public PictureInfoTask(Activity act, String query, int requestType, ListCallback callback) {
        activity = act;
        this.query = query;
        this.callback = callback;
        this.requestType = requestType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showLoadingToast();
    }

    @Override
    protected PhotoResult doInBackground(String... params) {
        // The arguments passed to execute() are not read; the query comes from the constructor.
        UkPageRequest req = new UkPageRequest("", query, 1, requestType);
        return WebAgent.getPhotos(activity, req);
    }

    @Override
    protected void onPostExecute(PhotoResult result) {
        super.onPostExecute(result);
        // A result without photos triggers no callback, so the caller hears nothing in that case.
        if (result.getPhotos() != null)
            callback.onItemsLoaded(result.getPhotos());
    }

    public void showLoadingToast() {
        Toast.makeText(activity, R.string.fetching_picture_info, Toast.LENGTH_LONG).show();
    }
}
