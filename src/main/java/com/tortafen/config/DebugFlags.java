/*
 * Holds build-wide boolean switches, and both RELEASE_BUILD and DEBUG are false once the class has
 * loaded.
 */
package com.tortafen.config;

import com.tortafen.utility.DebugHelper;

public class DebugFlags {
    public static final boolean RELEASE_BUILD = false;
    public static final boolean DEBUG;

    static {
        DEBUG = false;

        if (DebugHelper.isDebugEnabled()) {
        }

        if (DebugHelper.isDebugEnabled()) {
        }
    }
}
