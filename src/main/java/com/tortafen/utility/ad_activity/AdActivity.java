package com.tortafen.utility.ad_activity;

/**
 * An ad slot of a sponsored activity (for example 102 the navigation voice ad, 104 the voice
 * theme, 105 the ad window), by its code. Its settings are stored under the code.
 */
public class AdActivity {

    private final int code;

    public AdActivity(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getSlotId() {
        return code;
    }

    /** The code as the suffix of the setting keys that belong to this slot. */
    public String getKey() {
        return String.valueOf(code);
    }
}
