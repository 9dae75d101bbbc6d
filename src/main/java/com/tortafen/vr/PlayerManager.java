package com.tortafen.vr;

import android.content.Context;

/**
 * The prompt calls of the cloud voice screens (VoicePrompts). Each prompt carries a code that
 * the screen gets back, with its hint text, when the prompt has been played.
 */
public class PlayerManager {

    private static PlayerManager instance;
    private final VrPlayer player;

    private PlayerManager(Context context) {
        player = VrPlayer.getInstance(context);
    }

    public static synchronized PlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerManager(context);
        }
        return instance;
    }

    /**
     * exclusive: play only one of hint and message (see VrPlayer.play); beep: end with the
     * beep that tells the user to speak.
     */
    public void play(int code, String hint, String message, boolean exclusive, boolean beep) {
        player.play(code, hint, message, exclusive, beep);
    }

    public void play(int code, String hint, String message, boolean beep) {
        play(code, hint, message, false, beep);
    }

    public void play(int code, String hint, String message) {
        play(code, hint, message, false, false);
    }
}
