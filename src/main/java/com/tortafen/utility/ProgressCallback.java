/*
 * Receives notifications when a task starts, reports progress as a count and a percentage, and
 * finishes.
 */
package com.tortafen.utility;

public interface ProgressCallback {
    void onStart();

    void onProgress(long progress, int percent);

    void onFinish();
}
