package com.tortafen.vr;

/**
 * Result of CategoryDispatcher: the command code a phrase matched, or onFinished when none did.
 */
public interface PlayCallback {
    void onStatus(int command, String text);

    void onFinished();
}
