// Stand-in for the proprietary engine's key/value settings access (not served): every key answers its default.
package kr.co.evvovo.engine;

public class ApiProxy {
    public static int getInteger(int key, int defaultValue) {
        return defaultValue;
    }

    public static String getString(int key, String defaultValue) {
        return defaultValue;
    }

    public static float getFloat(int key, float defaultValue) {
        return defaultValue;
    }

    public static void setFloat(int key, float value) {
    }

    public static void execute(int command) {
    }
}
