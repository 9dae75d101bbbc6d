// Stand-in for the local speech SDK's engine tool (native): reports both 8k and 16k engines.
package com.prilaren.engine;

public class CBSDKTool {
    private static int engineSupported = 204;
    private static String libDir, resDir;

    public static int specifyLanguage(byte language, byte subLanguage) {
        return 0;
    }

    public static void setLibResDir(String lib, String res) {
        libDir = lib;
        resDir = res;
    }

    public static int getEngineSupported() {
        return engineSupported;
    }

    public static void setEngineSupported(int supported) {
        engineSupported = supported;
    }
}
