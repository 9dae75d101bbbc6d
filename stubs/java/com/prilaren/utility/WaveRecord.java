// Replacement for the local speech SDK's microphone reader: 16-bit mono PCM from AudioRecord.
package com.prilaren.utility;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class WaveRecord {
    private AudioRecord record;
    private int blockSamples;

    public void initialize(int channels, int bits, int sampleRate, int blockSamples, int blocks) {
        this.blockSamples = blockSamples;
        try {
            int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, blockSamples * 2 * blocks));
        } catch (RuntimeException e) {
            record = null;
        }
    }

    public boolean isInitOK() {
        return record != null && record.getState() == AudioRecord.STATE_INITIALIZED;
    }

    public void start() {
        record.startRecording();
    }

    public int readShortWave(short[] buffer) {
        return record.read(buffer, 0, buffer.length);
    }

    /** One block of samples, or null when none could be read. */
    public short[] getShortWave() {
        short[] block = new short[blockSamples];
        int n = record.read(block, 0, block.length);
        return n > 0 ? block : null;
    }

    public void stop() {
        if (record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) record.stop();
    }

    public void release() {
        if (record != null) record.release();
        record = null;
    }
}
