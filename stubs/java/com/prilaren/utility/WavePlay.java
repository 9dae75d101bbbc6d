// Replacement for the local speech SDK's PCM player: 16-bit PCM through AudioTrack.
package com.prilaren.utility;

import android.media.AudioFormat;
import android.media.AudioTrack;

public class WavePlay {
    private AudioTrack track;
    private volatile boolean stopFlag;

    public boolean init(int streamType, int channels, int bits, int sampleRate) {
        try {
            int channelMask = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int size = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(streamType, sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(size, 4096), AudioTrack.MODE_STREAM);
            stopFlag = false;
            return track.getState() == AudioTrack.STATE_INITIALIZED;
        } catch (RuntimeException e) {
            track = null;
            return false;
        }
    }

    public void start(short[] buffer, int offset, int length) {
        track.play();
        if (buffer != null) track.write(buffer, offset, length);
    }

    public void write(short[] buffer) {
        if (track != null && !stopFlag) track.write(buffer, 0, buffer.length);
    }

    public void write(byte[] buffer) {
        if (track != null && !stopFlag) track.write(buffer, 0, buffer.length);
    }

    public void waitPlayFinishForBeep() {
    }

    public void setStopFlag(boolean stop) {
        stopFlag = stop;
    }

    public void stop() {
        if (track != null && track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) track.stop();
    }

    public void release() {
        if (track != null) track.release();
        track = null;
    }
}
