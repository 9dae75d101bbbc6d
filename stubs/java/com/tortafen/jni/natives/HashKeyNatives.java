// Stand-in for the native key library "hashkey" (proprietary, not served): refuses every key; a map folder's date is its version.
package com.tortafen.jni.natives;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
    /**
     * No map database can be read here: the date (yyyyMMdd) of the map folder at that path stands for
     * its version, and with no folder there is none (null, as when the native call fails).
     */
    public static String GetMapVersion(String dbFullPath) {
        File map = new File(dbFullPath);
        return map.isDirectory() ? new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(map.lastModified())) : null;
    }
    public static String GetVersionInfoInText(String path) { return ""; }
}
