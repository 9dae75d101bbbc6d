/*
 * Passes a hardware key and an activation code to the native GetAuthKey, after a static block that
 * tries to load "hashkey" and only prints a failure.
 */
package com.tortafen.jni;

import com.tortafen.jni.natives.HashKeyNatives;

public class HashKeyLib {
	
	static{
		try {
    		System.loadLibrary("hashkey");

    	} catch (UnsatisfiedLinkError localException) {
			localException.printStackTrace();
    	}
	}
	
	public static String getAuthKey(String hw_key, String active_code) { return HashKeyNatives.GetAuthKey(hw_key, active_code); }
	
}
