// Stand-in for the speech SDK sample's recognition task listener interface.
package com.velvalia.hcicloudseed.multithread.interfaces;

import com.velvalia.hcicloudseed.multithread.RecogEvent;

public interface RecogTaskListener {
    void onRecogEvent(RecogEvent event);

    void onRecogError(int errorCode, String errorDesc);

    void onRecogReadVoiceData(byte[] waveBuffer, int volume);
}
