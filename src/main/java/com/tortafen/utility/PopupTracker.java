package com.tortafen.utility;

import android.app.Dialog;

/**
 * Remembers the panel last opened over the map, so a touch on the map can close it.
 */
public class PopupTracker {

    private static Dialog current;

    public static void track(Dialog dialog) {
        current = dialog;
    }

    /** The tracked panel while it is showing, else null. */
    public static Dialog current() {
        return current != null && current.isShowing() ? current : null;
    }
}
