package com.tortafen.config;

/**
 * Build switches read by the developer pages.
 */
public class BuildTypes {
    /** Whether the voice-theme ad uses its test start date; off in a release build. */
    public static final boolean IS_AIRWAVES_TEST_START_DATE = false;
}
