package com.tortafen.service;

import android.content.Context;
import android.media.AudioManager;

import kr.co.evvovo.engine.evvovo_listener;

/**
 * The engine's sounds: the listener the engine reports its sound events to, the stream guidance
 * plays on and its volume.
 */
public class SoundHelper {

    public static evvovo_listener createEngineListener(Context context) {
        return new evvovo_listener() {
        };
    }

    /** Stops the guidance sound that is playing. */
    public static void stopAll() {
        com.tortafen.utility.sound.SoundHelper.stopDemo();
    }

    public static class VolumeHelper {
        public static int getStreamType() {
            return AudioManager.STREAM_MUSIC;
        }

        public static int getVolume(Context context) {
            return getAudioManager(context).getStreamVolume(getStreamType());
        }

        public static int getMaxVolume(Context context) {
            return getAudioManager(context).getStreamMaxVolume(getStreamType());
        }

        static AudioManager getAudioManager(Context context) {
            return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }
}
