package com.tortafen.jni;

import com.tortafen.jni.natives.HashKeyNatives;

/**
 * JNI binding of the key library: licence and voice activation keys, hash digests. Its native half
 * is the engine it extends.
 */
public class HashKey extends HashKeyNatives {
}
