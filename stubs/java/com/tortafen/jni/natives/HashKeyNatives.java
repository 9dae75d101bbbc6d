// Stand-in for the native key library "hashkey" (proprietary, not served): refuses every key and reads no map database.
package com.tortafen.jni.natives;

/**
 * No key is ever granted: auth keys are empty, so no entered code matches them, and every
 * activation check fails. The digest hands its input back, which keeps equal inputs equal.
 */
public class HashKeyNatives {
    public static String GetAuthKey(String hwKey, String activeCode) { return ""; }
    public static String GetActiveCode() { return ""; }
    public static boolean CheckVRActiveCode(String activeCode) { return false; }
    public static boolean AuthenticationVR(String activeCode, String verifyCode) { return false; }
    /** 0: the plain edition, with no bundled licence. */
    public static int IsSoftPlaza() { return 0; }
    public static String GenerateHashDigest(String text) { return text; }
    /** None (null, as when the native call fails): no map database is there to read. */
    public static String GetMapVersion(String dbFullPath) { return null; }
    public static String GetVersionInfoInText(String path) { return ""; }
}
