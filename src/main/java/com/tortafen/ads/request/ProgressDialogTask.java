/*
 * An AsyncTask base class that runs executeTask on a background thread and hands its String result
 * to onResult on the main thread. While the task runs it can show a progress dialog. The dialog is
 * created in onPreExecute when showDialog is true, and dismissed from onResult or onCancelled.
 * Subclasses override executeTask and onResult. An onResult override must call super, or the
 * dialog stays open.
 */
package com.tortafen.ads.request;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;

import com.tortafen.ads.AdResources;

public class ProgressDialogTask extends AsyncTask {

    protected boolean showDialog = false;
    protected Dialog dialog;
    protected boolean cancelable = true;

    protected Context context;

    public ProgressDialogTask(Context context, boolean showDialog) {
        this.context = context;
        this.showDialog = showDialog;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
    }

    /**
     * The default returns null, so a task that does not override this ends with onResult(null).
     */
    protected String executeTask(Object... params) {
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return executeTask(params);
    }

    protected void onResult(String result) {
        super.onPostExecute(result);
        dismissDialog();
    }

    @Override
    protected void onPostExecute(Object res) {
        // The cast requires executeTask to return a String or null.
        onResult((String) res);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (showDialog) {
            showDialog(context);
        }
    }

    public void showDialog(Context context) {
        try {
            dialog = createDialog(context);
            // With the default cancelable of true, the user can close the dialog with the back
            // key. This does not cancel the task itself.
            dialog.setCancelable(cancelable);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context, AdResources.Styles.TransparentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AdResources.Layouts.dialog_progress);

        return dialog;
    }

    /**
     * Dismissing a dialog whose window is no longer attached, for example after its activity is
     * gone, can throw IllegalArgumentException. Here it is only printed.
     */
    void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }
}
