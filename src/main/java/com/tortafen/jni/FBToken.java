package com.tortafen.jni;

import com.tortafen.jni.natives.FBTokenNatives;

/**
 * JNI binding that turns a Facebook id into the token the plan server stores. Its native half is
 * the engine it extends.
 */
public class FBToken extends FBTokenNatives {
}
