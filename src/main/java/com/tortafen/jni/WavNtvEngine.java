package com.tortafen.jni;

import com.tortafen.jni.natives.VoiceDataEngineNatives;

/**
 * JNI binding of the native wave bundle reader (voice clips in TalkWavFile.bin, TurnWavFile.bin).
 * Its native half is the engine it extends.
 */
public class WavNtvEngine extends VoiceDataEngineNatives {
}
