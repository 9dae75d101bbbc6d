/*
 * Receives each task's result string, possibly null, on the main thread.
 */
package com.tortafen.ads.request.task;

public interface ResultCallback {
    void onResult(String result);
}
