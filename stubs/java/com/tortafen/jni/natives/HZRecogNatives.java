// Stand-in for the handwriting recognizer in the native library "nuro" (proprietary, not served): it starts nowhere and recognizes nothing.
package com.tortafen.jni.natives;

public class HZRecogNatives {
    public static boolean HZInitCharacterRecognition(String libpath) { return false; }
    public static String HZCharacterRecognize(short[] psPointArray) { return ""; }
    public static int HZGetParam(int iParamType) { return 0; }
    public static void HZSetParam(int iParamType,int iValue) {}
    public static boolean HZExitCharacterRecognition() { return false; }
}
