/*
 * Presets BaseTask with an indeterminate progress dialog showing the loading_more text and an
 * offline handler that opens a ProgressDialogs dialog. Both constructors install these defaults,
 * and the with-methods replace or clear them. Each with-method returns this task cast to
 * ProgressTask, so calls can be chained. The dialog is kept in a field so that hiding it can reach
 * the dialog that showing created.
 */
package com.tortafen.api.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.tortafen.naviking.std.R;
import com.tortafen.api.device.ProgressDialogs;

public class ProgressTask<E> extends BaseTask<E> {

    ProgressDialog progressDialog;

    public ProgressTask(Activity activity, Computation<E> task) {
        super(activity, task);
        // Defaults to a dialog the user cannot cancel.
        withProgressDialog(false, activity.getString(R.string.loading_more));
        initOfflineDialog();
    }

    public ProgressTask(Context context, Computation<E> task) {
        super(context, task);
        withProgressDialog(false, context.getString(R.string.loading_more));
        initOfflineDialog();
    }

    /**
     * Replaces any listener set before. The dialog goes on the activity when one is given and not
     * finishing, and otherwise on the context. Failures while showing are printed.
     */
    public ProgressTask<E> withProgressDialog(final boolean cancelable, final String message) {
        return (ProgressTask<E>) super.setProgressListener(new ProgressListener() {

            @Override
            public void showProgress() {
                try {
                    if (activity != null && !activity.isFinishing()) {
                        progressDialog = ProgressDialog.show(activity, null, message, true, cancelable);
                    } else if (context != null) {
                        progressDialog = ProgressDialog.show(context, null, message, true, cancelable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void dismissProgress() {
                // The check covers a show that never created a dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public ProgressTask<E> clearProgressListener() {
        return (ProgressTask<E>) super.setProgressListener(null);
    }

    public ProgressTask<E> withoutOfflineListener() {
        return withOfflineListener(null);
    }

    /**
     * The offline dialog appears only for tasks built with an activity that is not finishing, so
     * context-only tasks get no dialog.
     */
    private void initOfflineDialog() {
        withOfflineListener(new OfflineListener() {
            @Override
            public void onNoNetwork() {
                try {
                    if (activity != null && !activity.isFinishing()) {
                        ProgressDialogs.create(activity)
                                .setCancelable(false)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public ProgressTask<E> withCallback(ResultCallback<E> callback) {
        return (ProgressTask<E>) super.setCallback(callback);
    }

    public ProgressTask<E> withOfflineListener(OfflineListener listener) {
        return (ProgressTask<E>) super.setOfflineListener(listener);
    }
}
