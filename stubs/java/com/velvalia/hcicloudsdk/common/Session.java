// Stand-in for the cloud speech SDK's recognition session handle.
package com.velvalia.hcicloudsdk.common;

public class Session {
    private static int nextId = 1;
    private int sessionId;
    /** The text that this session will report (HciCloudAsr stand-in). */
    public String heardText;
    public int chunks;
    public boolean realtime;

    public int getSessionId() {
        return sessionId;
    }

    public void start() {
        synchronized (Session.class) {
            sessionId = nextId++;
        }
        chunks = 0;
    }

    @Override
    public String toString() {
        return String.valueOf(sessionId);
    }
}
