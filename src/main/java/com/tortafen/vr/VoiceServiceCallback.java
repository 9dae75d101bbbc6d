package com.tortafen.vr;

/**
 * VoiceListener under the outcome names that UINaviMenu implements.
 */
public interface VoiceServiceCallback extends VoiceListener {

    void onInitFailed();

    void onServiceFailed();

    void onServiceReady();

    void onConnectFailed();

    void onMapDataRequired();

    default void onReady() {
        onServiceFailed();
    }

    default void onDisconnected() {
        onStartFailed();
    }

    default void onLaunchNotifier() {
        onServiceReady();
    }

    default void onConnectFail() {
        onConnectFailed();
    }

    default void onShowVoiceMap() {
        onMapDataRequired();
    }
}
