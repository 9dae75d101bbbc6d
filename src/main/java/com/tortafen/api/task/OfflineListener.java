/*
 * Called by BaseTask before running when it finds no network.
 */
package com.tortafen.api.task;

public interface OfflineListener {
    void onNoNetwork();
}
