/*
 * Static wrappers that pass map-version and version-text queries to HashKeyNatives, after a
 * class-load attempt to load the "hashkey" native library.
 */
package com.tortafen.jni;

import com.tortafen.jni.natives.HashKeyNatives;

public class DBLib {

	static{
		try {
    		System.loadLibrary("hashkey");

    	} catch (UnsatisfiedLinkError localException) {
			// The UnsatisfiedLinkError is printed and swallowed, so class initialization still
			// succeeds when the library is absent.
			localException.printStackTrace();
    	}
	}

	public static String GetMapVersion(String dbFullPath) { return HashKeyNatives.GetMapVersion(dbFullPath); }
	public static String GetVersionInfoInText(String strSpNames) { return HashKeyNatives.GetVersionInfoInText(strSpNames); }
}
