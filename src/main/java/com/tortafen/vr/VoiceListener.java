package com.tortafen.vr;

/**
 * What VoiceServiceManager.connect reports. The manager calls the first six methods; the screens
 * implement the named outcomes they stand for (UIHome's names here, UINaviMenu's in
 * VoiceServiceCallback).
 */
public interface VoiceListener {

    default void onNetworkUnavailable() {
        onConnectFail();
    }

    default void onVoiceDataMissing() {
        onShowVoiceMap();
    }

    /** The service answered with a binder that is not HciService's. */
    default void onConnected() {
        onReady();
    }

    void onDisconnected();

    default void onInitSucceeded() {
        onLaunchNotifier();
    }

    default void onInitFailed() {
        onStartFailed();
    }

    void onReady();

    void onStartFailed();

    void onLaunchNotifier();

    void onConnectFail();

    void onShowVoiceMap();
}
