package com.tortafen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
