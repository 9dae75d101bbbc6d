// Stand-in for the cloud speech SDK's voice-activity check result: the voice data it kept.
package com.velvalia.hcicloudsdk.common.asr;

import java.io.ByteArrayOutputStream;

public class VoiceCheckResult {
    final ByteArrayOutputStream voice = new ByteArrayOutputStream();
    int state;

    public byte[] getVoiceData() {
        return voice.toByteArray();
    }

    public int getVoiceCheckState() {
        return state;
    }

    public void append(byte[] data, int flag) {
        voice.write(data, 0, data.length);
        state = flag;
    }
}
