package com.tortafen.jni;

import com.tortafen.jni.natives.VoiceDataEngineNatives;

/**
 * JNI binding of the native voice keyword lookup (VRMTO.bin: keyword to POI kinds). Its native
 * half is the engine it extends.
 */
public class VRMTONtvEngine extends VoiceDataEngineNatives {
}
