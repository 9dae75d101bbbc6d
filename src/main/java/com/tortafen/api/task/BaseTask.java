/*
 * Runs one Computation on an AsyncTask, checking the network first. onPreExecute shows progress
 * when connected, or calls the offline listener and cancels. doInBackground calls compute.
 * onPostExecute sends a non-null result to onSuccess and a null one to onEmpty. Both completion
 * and cancellation end with onFinish and then dismissProgress. Listeners are set through chained
 * setters before execute.
 */
package com.tortafen.api.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.api.device.DeviceUtils;

public class BaseTask<E> extends AsyncTask<Object, Float, E> {

    /**
     * Each constructor sets only one of context and activity, so the other stays null.
     */
    protected Context context;
    protected Activity activity;
    protected Computation<E> task;
    protected ResultCallback<E> callback;
    protected ProgressListener progressListener;
    protected OfflineListener offlineListener;

    public BaseTask(Context context, Computation<E> task) {
        this.context = context;
        this.task = task;
    }

    public BaseTask(Activity activity, Computation<E> task) {
        this.activity = activity;
        this.task = task;
    }

    public BaseTask<E> setCallback(ResultCallback<E> callback) {
        this.callback = callback;
        return this;
    }

    public BaseTask<E> setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public BaseTask<E> setOfflineListener(OfflineListener listener) {
        this.offlineListener = listener;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
		// The activity is preferred when one was given, and the context is used otherwise.
		boolean isNetworkConnected = activity != null ? DeviceUtils.isNetworkConnected(activity) : DeviceUtils.isNetworkConnected(context);
		if ( isNetworkConnected) {
            if ( progressListener != null ) {
                progressListener.showProgress();
            }
		} else {
            if (offlineListener != null) {
                offlineListener.onNoNetwork();
            }
			// Cancelling here means completion goes through onCancelled, which still calls
			// onFinish and dismisses progress.
			cancel(true);
		}
    }

    @Override
    protected E doInBackground(Object... params) {
        return task.compute();
    }

    @Override
    protected void onPostExecute(E result) {
        super.onPostExecute(result);
        // A null-pointer exception from a callback is printed, and the finally block still
        // finishes the task and dismisses progress.
        try {
            if ( result != null ) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            } else {
                if (callback != null) {
                    callback.onEmpty(result);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // onFinish runs before the progress indicator is dismissed.
            notifyFinished();
            dismissProgress();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        notifyFinished();
        dismissProgress();
    }

    void notifyFinished() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Exceptions from the listener's dismiss are printed, so cleanup never throws.
     */
    void dismissProgress() {
        if (progressListener != null) {
            try {
                progressListener.dismissProgress();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
