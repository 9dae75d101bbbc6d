package com.tortafen.jni;

import com.tortafen.jni.natives.GuideBookEngineNatives;

/**
 * JNI binding of the native travel guide book engine (.LYS books: POIs, covers and photos). Its
 * native half is the engine it extends.
 */
public class SPOINtvEngine extends GuideBookEngineNatives {
}
