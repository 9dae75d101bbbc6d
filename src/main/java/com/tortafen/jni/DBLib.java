package com.tortafen.jni;

public class DBLib {

	static{
		try {
    		System.loadLibrary("hashkey");

    	} catch (UnsatisfiedLinkError localException) {
			localException.printStackTrace();
    	}
	}

	public static native String GetMapVersion(String dbFullPath);
	public static native String GetVersionInfoInText(String strSpNames);
}
