package com.tortafen.service;

import android.content.Context;

import com.tortafen.utility.DataDirectoryHelper;

import kr.co.evvovo.engine.evvovo_api;

/**
 * Starts the engine's text-to-speech voice, whose data lie in the engine folder.
 */
public class TtsEngine {
    public static void initialize(Context context) {
        evvovo_api.SND_InitTTS(DataDirectoryHelper.getNaviEnginePath(context));
    }
}
