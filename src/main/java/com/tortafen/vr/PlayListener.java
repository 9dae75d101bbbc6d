package com.tortafen.vr;

/**
 * Prompt playback of the cloud voice service: the prompt code of a finished prompt and its text.
 */
public interface PlayListener {
    void onPlayStatus(int status, String text);

    void onPlayFinished(boolean isCompleted);
}
