package com.tortafen.vr;

import android.app.Service;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.tortafen.jni.WavNtvEngine;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.voice.VoiceFilePaths;
import com.tortafen.voice.VoiceResources;
import com.tortafen.voice.VrPrompts;

import java.io.File;

/**
 * Plays the cloud voice service's prompts: the spoken text through the navigation engine's TTS,
 * then the prompt wave from the TalkWavFile.bin pack. When a prompt ends, the listener gets its
 * code and text on the main thread.
 */
public class VrPlayer {

    private static final int SAMPLE_RATE = 16000;
    private static VrPlayer instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayListener listener;
    private AudioTrack track;
    private Runnable pendingEnd;

    private VrPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VrPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new VrPlayer(context);
        }
        return instance;
    }

    public int init(Service service) {
        return VrConstants.PlayStatus.SUCCESS;
    }

    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    /**
     * Queues text (spoken) and wave (a prompt name); either may be empty. With exclusive set only
     * one is played: the wave when prompt files are in use, otherwise the text. beep ends the
     * prompt with the beep that tells the user to speak.
     */
    public void play(final int code, final String text, String wave, boolean exclusive, boolean beep) {
        stop();
        String speak = text;
        if (exclusive) {
            if (VoiceResources.usePromptFiles) speak = "";
            else wave = "";
        }
        short[] pcm = concat(speak == null || speak.isEmpty() ? null
                        : EngineApi.SND_GetTTSBuffer(VoiceResources.digitsToChinese(speak)),
                loadWave(wave));
        if (beep) pcm = concat(pcm, loadWave(VrPrompts.BEEP[0]));
        long millis = 0;
        if (pcm.length > 0) {
            try {
                track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, pcm.length * 2, AudioTrack.MODE_STATIC);
                track.write(pcm, 0, pcm.length);
                track.play();
                millis = pcm.length * 1000L / SAMPLE_RATE;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        pendingEnd = new Runnable() {
            @Override
            public void run() {
                pendingEnd = null;
                if (listener != null) {
                    listener.onPlayStatus(code, text);
                    listener.onPlayFinished(true);
                }
            }
        };
        mainHandler.postDelayed(pendingEnd, millis);
    }

    private short[] loadWave(String wave) {
        if (wave == null || wave.isEmpty()) return null;
        File pack = new File(VoiceFilePaths.getTalkWavPath(context));
        if (!pack.exists()) return null;
        int engine = WavNtvEngine.NewWAVEngine(pack.getAbsolutePath());
        short[] pcm = engine != 0 ? WavNtvEngine.GetWAVResult1(engine, wave.split("\\.")[0].toCharArray()) : null;
        WavNtvEngine.DestroyWAVEngine(engine);
        return pcm;
    }

    private static short[] concat(short[] a, short[] b) {
        int la = a == null ? 0 : a.length, lb = b == null ? 0 : b.length;
        short[] all = new short[la + lb];
        if (la > 0) System.arraycopy(a, 0, all, 0, la);
        if (lb > 0) System.arraycopy(b, 0, all, la, lb);
        return all;
    }

    /** Stops the current prompt; its end is not reported. */
    public void stop() {
        if (pendingEnd != null) {
            mainHandler.removeCallbacks(pendingEnd);
            pendingEnd = null;
        }
        if (track != null) {
            try {
                track.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            track.release();
            track = null;
        }
    }

    public void release() {
        stop();
    }
}
