// Stand-in for the speech SDK sample's recorder listener interface.
package com.velvalia.hcicloudseed.multithread.interfaces;

import com.velvalia.hcicloudseed.multirecogrecorder.ASRCommonRecorder.RecorderEvent;

public interface RecordListener {
    void onRecordError(int errorCode, String detail);

    void onRecordEvent(RecorderEvent event);
}
