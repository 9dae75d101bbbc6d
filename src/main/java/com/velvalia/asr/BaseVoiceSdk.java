package com.velvalia.asr;

/**
 * What the voice screens ask of a speech engine: prompt playback and command recognition.
 * VrSdk implements it on the local engine.
 */
public abstract class BaseVoiceSdk {

    public abstract void ClearPlay();

    public abstract void AddWaveBufferToPlay(short[] buffer);

    public abstract void StartPlay(boolean waitFinish);

    public abstract void stopPlay();

    public abstract void ReleasePlay();

    public abstract void stopRecog();

    public abstract int addCommand(String command, boolean homonymousWord, int commandID, int category);
}
