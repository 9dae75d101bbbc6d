package com.tortafen.widget;

import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;

/**
 * The tap a keyboard key gives when pressed: a short vibration and the click sound.
 */
public class KeyClickFeedback {

    public static void perform(View key) {
        key.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        key.playSoundEffect(SoundEffectConstants.CLICK);
    }
}
