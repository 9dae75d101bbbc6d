// Stand-in for the local speech SDK's text-to-speech stream (native): it synthesises nothing.
package com.prilaren.engine;

public class PlayStreamMgr {
    public interface AudioCallback {
        int audioCallbackMethod(int type, byte[] buffer, int counts);
    }

    public PlayStreamMgr(AudioCallback callback) {
    }

    public boolean init() {
        return true;
    }

    public void setSpeed(int rate, int volume) {
    }

    /** Speaks the queued items: the stand-in produces no audio. */
    public void process(Object[] items) {
    }

    public void stop() {
    }

    public void release() {
    }
}
