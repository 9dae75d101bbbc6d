package com.tortafen.jni;

public class HashKeyLib {
	
	static{
		try {
    		System.loadLibrary("hashkey");

    	} catch (UnsatisfiedLinkError localException) {
			localException.printStackTrace();
    	}
	}
	
	public static native String getAuthKey(String hw_key, String active_code);
	
}
