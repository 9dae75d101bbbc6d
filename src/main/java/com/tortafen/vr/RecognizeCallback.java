package com.tortafen.vr;

/**
 * Events of one recognition run of the cloud voice service.
 */
public interface RecognizeCallback {
    void onState(int event);

    void onVolume(int volume);

    void onRecognized(String result, String score, boolean isLocalCmd);

    void onError(int error);
}
