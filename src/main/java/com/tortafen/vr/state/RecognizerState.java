/*
 * Holds process-wide recognizer flags; isActive reports the static active flag, which starts
 * false.
 */
package com.tortafen.vr.state;

public class RecognizerState {
    public static boolean isActive() {
        return active;
    }

    private static boolean enabled = true;
    private static boolean active = false;
}
