// Stand-in for the native Facebook id token maker (proprietary, not served): the token is the id itself.
package com.tortafen.jni.natives;

public class FBTokenNatives {
    public static String stringTokenWithFBID(String facebookId) { return facebookId; }
}
