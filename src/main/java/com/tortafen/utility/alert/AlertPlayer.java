package com.tortafen.utility.alert;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short alert sounds over the map: a beep when a traffic camera comes up, a chime for a traffic
 * event. The "With" forms stay silent while the media volume is off.
 */
public class AlertPlayer {

    static final int DURATION_MS = 200;

    public static void beep() {
        play(ToneGenerator.TONE_PROP_BEEP);
    }

    public static void chime() {
        play(ToneGenerator.TONE_PROP_ACK);
    }

    public static void beepWith(Context context) {
        if (isAudible(context)) {
            beep();
        }
    }

    public static void chimeWith(Context context) {
        if (isAudible(context)) {
            chime();
        }
    }

    static boolean isAudible(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio == null || audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
    }

    static void play(int tone) {
        try {
            final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            generator.startTone(tone, DURATION_MS);
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    generator.release();
                }
            }, DURATION_MS * 2);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
