// Stand-in for the speech SDK sample's recognition service listener interface.
package com.velvalia.hcicloudseed.multithread.interfaces;

import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudseed.multirecogrecorder.ASRCommonRecorder.RecorderEvent;

public interface RecogServiceListener {
    void onRecogSuccess(AsrRecogResult recogResult);

    void onRecogEvent(RecorderEvent event);

    void onRecogError(int errorCode, String details);

    void onRecogReadVoice(byte[] voiceData, int volume);
}
