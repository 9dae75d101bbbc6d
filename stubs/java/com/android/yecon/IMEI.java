// Stand-in for a car-unit vendor's framework class (only on that maker's devices): elsewhere there is no vendor IMEI, so it answers "".
package com.android.yecon;

public class IMEI {
    public static String get_IMEI() {
        return "";
    }
}
