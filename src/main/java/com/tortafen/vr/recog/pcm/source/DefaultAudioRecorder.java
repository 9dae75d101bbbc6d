/*
 * Supplies an AsrRecorder built on a new microphone-backed AudioRecordSource.
 */
package com.tortafen.vr.recog.pcm.source;

import com.tortafen.vr.speech.recognizer.AsrRecorder;

public class DefaultAudioRecorder extends AsrRecorder {
    public DefaultAudioRecorder() {
        super(new AudioRecordSource());
    }
}
