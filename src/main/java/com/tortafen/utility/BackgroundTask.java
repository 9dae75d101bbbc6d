package com.tortafen.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Runs the first runnable given to execute() off the UI thread, then the second on the UI thread.
 * The optional third runs on the UI thread when the task is cancelled, and the fourth each time
 * setPublishProgress() is called.
 */
public class BackgroundTask extends AsyncTask<Runnable, Integer, Void> {

    private final Activity activity;
    private Runnable postExecute;
    private Runnable onCancel;
    private Runnable onProgress;
    private volatile int publishedProgress;
    private String threadName;
    private boolean showProgressDialog;
    private String dialogTitle;
    private String dialogMessage;
    private ProgressDialog progressDialog;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    public void setThreadName(String name) {
        threadName = name;
    }

    public void setProgressDialogParams(boolean show, String title, String message) {
        showProgressDialog = show;
        dialogTitle = title;
        dialogMessage = message;
    }

    public void setPublishProgress(int progress) {
        publishedProgress = progress;
        publishProgress(progress);
    }

    public int getPublishProgress() {
        return publishedProgress;
    }

    @Override
    protected void onPreExecute() {
        if (showProgressDialog && activity != null && !activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, dialogTitle, dialogMessage, true, false);
        }
    }

    @Override
    protected Void doInBackground(Runnable... runnables) {
        postExecute = runnables.length > 1 ? runnables[1] : null;
        onCancel = runnables.length > 2 ? runnables[2] : null;
        onProgress = runnables.length > 3 ? runnables[3] : null;
        if (threadName != null) {
            Thread.currentThread().setName(threadName);
        }
        if (runnables.length > 0 && runnables[0] != null) {
            runnables[0].run();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (onProgress != null) {
            onProgress.run();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        dismissDialog();
        if (postExecute != null) {
            postExecute.run();
        }
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
        if (onCancel != null) {
            onCancel.run();
        }
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
