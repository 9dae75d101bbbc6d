/*
 * Shown when a BaseTask starts and dismissed when it finishes or is cancelled.
 */
package com.tortafen.api.task;

public interface ProgressListener {
    void showProgress();
    void dismissProgress();
}
