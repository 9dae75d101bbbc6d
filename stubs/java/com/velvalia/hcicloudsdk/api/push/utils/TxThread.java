// Stand-in for the cloud speech SDK's stoppable worker thread.
package com.velvalia.hcicloudsdk.api.push.utils;

public abstract class TxThread extends Thread {
    protected volatile boolean running = true;

    public void stopRunning() {
        running = false;
        interrupt();
    }

    protected void SleepInterval(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            running = false;
        }
    }
}
