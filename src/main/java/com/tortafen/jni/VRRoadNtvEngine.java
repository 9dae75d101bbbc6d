package com.tortafen.jni;

import com.tortafen.jni.natives.VoiceDataEngineNatives;

/**
 * JNI binding of the native voice road-name lookup. Its native half is the engine it extends.
 */
public class VRRoadNtvEngine extends VoiceDataEngineNatives {
}
